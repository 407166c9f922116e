// Stand-in for the runtime library's array-to-list helper under its plain name; xn.I does the work.
package app.core;

import java.util.List;

public final class ArrayUtils {
    public static <T> List<T> asList(T[] values) {
        return xn.I(values);
    }
}
