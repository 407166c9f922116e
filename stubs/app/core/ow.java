// Stand-in for the credential library's result callback: d receives the error.
package app.core;

public interface ow<R, E> {
    void d(E error);
}
