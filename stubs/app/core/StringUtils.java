// Stand-in for the runtime library's trim: the text without leading and trailing whitespace.
package app.core;

public final class StringUtils {
    public static CharSequence trim(String text) {
        return text.strip();
    }
}
