// Stand-in for Play services' executors: MAIN runs on the main thread.
package app.core;

public final class UiExecutors {
    public static final UiExecutor MAIN = new UiExecutor();
}
