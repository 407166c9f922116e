// Stand-in for the animation library's frame callback: each frame runs the handler's runner again.
package app.core;

import android.view.Choreographer;

public final class RunnerFrameCallback implements Choreographer.FrameCallback {
    public final TaskRunner runner;

    public RunnerFrameCallback(TaskRunner runner) {
        this.runner = runner;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        runner.run();
    }
}
