// Stand-in for the runtime library's map builder: a map from pairs, keeping their order.
package app.core;

import java.util.LinkedHashMap;
import java.util.Map;

public final class p21 {
    @SafeVarargs
    public static <K, V> Map<K, V> A(ad1<? extends K, ? extends V>... pairs) {
        LinkedHashMap<K, V> map = new LinkedHashMap<>();
        for (ad1<? extends K, ? extends V> pair : pairs) {
            map.put(pair.p, pair.q);
        }
        return map;
    }
}
