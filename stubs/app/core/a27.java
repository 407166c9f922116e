// Stand-in for the media library's NAL unit constants: a is the 4-byte start code.
package app.core;

public final class a27 {
    public static final byte[] a = {0, 0, 0, 1};
}
