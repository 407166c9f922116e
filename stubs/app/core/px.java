// Stand-in for the credential library's selector launcher: holds the caller's result callback.
package app.core;

public final class px {
    public ow<sv, nv> f;
}
