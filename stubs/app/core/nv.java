// Stand-in for the credential library's base error of a credential request.
package app.core;

public class nv extends Exception {
    public nv(String message) {
        super(message);
    }
}
