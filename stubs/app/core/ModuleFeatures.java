// Stand-in for Play services' optional module features; SCANNER is the code scanner module.
package app.core;

public final class ModuleFeatures {
    public static final ModuleFeatures SCANNER = new ModuleFeatures("barcode_ui");
    public final String name;

    public ModuleFeatures(String name) {
        this.name = name;
    }
}
