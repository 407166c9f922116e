// Stand-in for the transition library's path motion; handed through as is.
package app.core;

public class PathMotion {
}
