// Stand-in for the media library's byte buffer: its bytes and how many of them are in use.
package app.core;

public final class k16 {
    public byte[] data;
    public int limit;

    public k16(int size) {
        this(new byte[size]);
    }

    public k16(byte[] data) {
        this.data = data;
        this.limit = data.length;
    }
}
