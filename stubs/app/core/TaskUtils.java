// Stand-in for Play services' task helpers: a task already failed with the given error.
package app.core;

public final class TaskUtils {
    public static ScanTask forException(Exception error) {
        ScanTask task = new ScanTask();
        task.setException(error);
        return task;
    }
}
