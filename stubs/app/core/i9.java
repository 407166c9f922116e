// Stand-in for the runtime library's set builder: the values in order, duplicates once.
package app.core;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public final class i9 {
    @SafeVarargs
    public static <T> Set<T> N(T... values) {
        return new LinkedHashSet<>(Arrays.asList(values));
    }
}
