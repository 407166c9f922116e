// Stand-in for the runtime library's pair, the same type as ad1 under its plain name.
package app.core;

public final class ValuePair<A, B> extends ad1<A, B> {
    public ValuePair(A first, B second) {
        super(first, second);
    }
}
