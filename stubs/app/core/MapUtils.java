// Stand-in for the runtime library's map builder under its plain name; p21.A does the work.
package app.core;

import java.util.Map;

public final class MapUtils {
    public static <K, V> Map<K, V> mapOf(ValuePair<K, V>[] pairs) {
        return p21.A(pairs);
    }
}
