// Stand-in for the runtime library's list builder: a read-only list of the values in order.
package app.core;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class xn {
    @SafeVarargs
    public static <T> List<T> I(T... values) {
        return Collections.unmodifiableList(Arrays.asList(values));
    }
}
