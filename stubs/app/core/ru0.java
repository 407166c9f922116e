// Stand-in for the runtime library's check of a property that was never set: it always throws.
package app.core;

public final class ru0 {
    public static void j(String name) {
        throw new IllegalStateException("lateinit property " + name + " has not been initialized");
    }
}
