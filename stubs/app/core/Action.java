// Stand-in for the runtime library's function of no arguments under its plain name, typed.
package app.core;

public interface Action<T> extends qf0 {
    @Override
    T invoke();
}
