// Stand-in for the credential library's response type.
package app.core;

public final class sv {
}
