// Stand-in for the media library's track output that a reader writes to.
package app.core;

public interface TrackOutput {
}
