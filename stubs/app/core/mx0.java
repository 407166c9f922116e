// Stand-in for the media library's base tag reader: writes what it reads to its output.
package app.core;

public abstract class mx0 {
    public final j33 output;

    public mx0(j33 output) {
        this.output = output;
    }
}
