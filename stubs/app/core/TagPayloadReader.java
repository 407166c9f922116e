// Stand-in for the media library's base tag reader: writes what it reads to its output.
package app.core;

public abstract class TagPayloadReader {
    public final TrackOutput output;

    public TagPayloadReader(TrackOutput output) {
        this.output = output;
    }
}
