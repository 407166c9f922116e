// Stand-in for the media library's byte buffer: its bytes and how many of them are in use.
package app.core;

public final class ParsableByteArray {
    public byte[] data;
    public int limit;

    public ParsableByteArray(int size) {
        this(new byte[size]);
    }

    public ParsableByteArray(byte[] data) {
        this.data = data;
        this.limit = data.length;
    }
}
