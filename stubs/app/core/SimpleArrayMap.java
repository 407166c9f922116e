// Stand-in for the collection library's simple map.
package app.core;

import java.util.HashMap;

public final class SimpleArrayMap<K, V> extends HashMap<K, V> {
}
