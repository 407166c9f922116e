// Stand-in for the runtime library's collection helpers: toList (k0), distinct (P) and plus (c0).
package app.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

public final class co {
    public static <T> List<T> k0(Iterable<? extends T> values) {
        return CollectionUtils.drop(0, (Iterable<T>) values);
    }

    public static <T> List<T> P(Iterable<? extends T> values) {
        LinkedHashSet<T> seen = new LinkedHashSet<>();
        for (T value : values) {
            seen.add(value);
        }
        return new ArrayList<>(seen);
    }

    public static <T> List<T> c0(Collection<? extends T> first, Iterable<? extends T> second) {
        return CollectionUtils.plus(first, second);
    }
}
