// Stand-in for the credential library's error for a request that failed for an unknown cause.
package app.core;

public final class tv extends nv {
    public tv(String message) {
        super(message);
    }
}
