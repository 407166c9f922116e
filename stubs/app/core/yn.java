// Stand-in for the runtime library's size hint: a collection's size, else the given default of 10.
package app.core;

import java.util.Collection;

public final class yn {
    public static int M(Iterable<?> values) {
        return values instanceof Collection ? ((Collection<?>) values).size() : 10;
    }
}
