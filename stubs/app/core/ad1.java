// Stand-in for the runtime library's pair type: two values, first and second.
package app.core;

public class ad1<A, B> {
    public final A p;
    public final B q;

    public ad1(A first, B second) {
        this.p = first;
        this.q = second;
    }
}
