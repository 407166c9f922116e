/*
 * Immutable holder of one scan's settings; every field is final and set only by the constructor.
 */
package app.core;

/**
 * What a scan looks for: the OR of the wanted format bits (0 for any), whether the person may type
 * the code in, and whether the camera zooms by itself.
 */
public final class ScanOptions {
    public final int format;
    public final boolean manualInput;
    public final boolean autoZoom;

    public ScanOptions(int format, boolean manualInput, boolean autoZoom) {
        this.format = format;
        this.manualInput = manualInput;
        this.autoZoom = autoZoom;
    }
}
