// Stand-in for the runtime library's unit value: the one result of an action that returns nothing.
package app.core;

public final class UnitValue {
    public static final UnitValue INSTANCE = new UnitValue();

    private UnitValue() {
    }
}
