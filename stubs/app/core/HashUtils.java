// Stand-in for the runtime library's hash step: (hash + the text's hash) times the multiplier.
package app.core;

public final class HashUtils {
    public static int combine(int hash, int multiplier, String text) {
        return (hash + (text == null ? 0 : text.hashCode())) * multiplier;
    }
}
