// Stand-in for the coroutine library's scope that FileSystemBridge is handed; it calls no member.
package app.core;

public class oc2 {
}
