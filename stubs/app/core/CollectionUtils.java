// Stand-in for the runtime library's collection helpers: plus, drop and toIntArray.
package app.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class CollectionUtils {
    public static <T> ArrayList<T> plus(Collection<? extends T> first, Iterable<? extends T> second) {
        ArrayList<T> result = new ArrayList<>(first);
        for (T value : second) {
            result.add(value);
        }
        return result;
    }

    public static <T> List<T> drop(int count, Iterable<T> values) {
        ArrayList<T> result = new ArrayList<>();
        int index = 0;
        for (T value : values) {
            if (index++ >= count) {
                result.add(value);
            }
        }
        return result;
    }

    public static int[] toIntArray(Collection<Integer> values) {
        int[] result = new int[values.size()];
        int index = 0;
        for (Integer value : values) {
            result[index++] = value;
        }
        return result;
    }
}
