// Stand-in for the transition library's captured values of a whole scene; handed through as is.
package app.core;

public final class TransitionValuesMaps {
}
