// Stand-in for the runtime library's function of no arguments.
package app.core;

public interface qf0 {
    Object invoke();
}
