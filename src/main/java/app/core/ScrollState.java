package app.core;

/**
 * Apart from the two buffers, every field starts at zero or false.
 */
public final class ScrollState extends mx0 {

    public int length;

    public boolean initialized;

    public boolean started;

    public int type;

    public final k16 prefix = new k16(a27.a);

    public final k16 scratch = new k16(4);

    public ScrollState(j33 output) {
        super(output);
    }
}
