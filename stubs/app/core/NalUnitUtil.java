// Stand-in for the media library's NAL unit constants: the 4-byte start code.
package app.core;

public final class NalUnitUtil {
    public static final byte[] NAL_START_CODE = {0, 0, 0, 1};
}
