/*
 * Extends a tag payload reader with reader state: a length, two flags, a type value, a buffer
 * built from the NAL start code, and a four-byte scratch buffer.
 */
package app.core;

public final class ScrollState extends TagPayloadReader {

    public int length;

    public boolean initialized;

    public boolean started;

    public int type;

    public final ParsableByteArray prefix = new ParsableByteArray(NalUnitUtil.NAL_START_CODE);

    public final ParsableByteArray scratch = new ParsableByteArray(4);

    public ScrollState(TrackOutput output) {
        super(output);
    }
}
