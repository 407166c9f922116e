// Stand-in for the runtime library's string helpers: isBlank (Y), contains (Q), removePrefix (d0)
// and substringAfterLast (l0).
package app.core;

public final class qy1 {
    public static boolean Y(CharSequence text) {
        return text.toString().isBlank();
    }

    public static boolean Q(CharSequence text, char c) {
        return text.toString().indexOf(c) >= 0;
    }

    public static String d0(String text, CharSequence prefix) {
        return text.startsWith(prefix.toString()) ? text.substring(prefix.length()) : text;
    }

    public static String l0(String text, char delimiter, String missing) {
        int index = text.lastIndexOf(delimiter);
        return index < 0 ? missing : text.substring(index + 1);
    }
}
