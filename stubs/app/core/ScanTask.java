// Stand-in for Play services' task: completes once, with a result, an error or a cancel, and
// then calls the matching listeners on the executor each was added with.
package app.core;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public final class ScanTask {
    public interface SuccessListener {
        void onSuccess(Object result);
    }

    public interface FailureListener {
        void onFailure(Exception error);
    }

    public interface CancelListener {
        void onCanceled();
    }

    public interface Continuation {
        ScanTask then(ScanTask previous);
    }

    private boolean complete;
    private boolean cancelled;
    private Object result;
    private Exception error;
    private final ArrayList<Runnable> waiting = new ArrayList<>();

    public boolean setResult(Object value) {
        return finish(value, null, false);
    }

    public boolean setException(Exception value) {
        return finish(null, value, false);
    }

    public boolean cancel() {
        return finish(null, null, true);
    }

    private boolean finish(Object value, Exception failure, boolean cancel) {
        ArrayList<Runnable> due;
        synchronized (this) {
            if (complete) {
                return false;
            }
            complete = true;
            result = value;
            error = failure;
            cancelled = cancel;
            due = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Runnable runnable : due) {
            runnable.run();
        }
        return true;
    }

    private void whenComplete(Runnable runnable) {
        synchronized (this) {
            if (!complete) {
                waiting.add(runnable);
                return;
            }
        }
        runnable.run();
    }

    public boolean isSuccessful() {
        return complete && !cancelled && error == null;
    }

    public Object getResult() {
        return result;
    }

    public ScanTask addSuccessListener(Executor executor, SuccessListener listener) {
        whenComplete(() -> {
            if (isSuccessful()) {
                executor.execute(() -> listener.onSuccess(result));
            }
        });
        return this;
    }

    public ScanTask addFailureListener(Executor executor, FailureListener listener) {
        whenComplete(() -> {
            if (error != null) {
                executor.execute(() -> listener.onFailure(error));
            }
        });
        return this;
    }

    /** The listener runs on the main thread. */
    public ScanTask addCancelListener(CancelListener listener) {
        whenComplete(() -> {
            if (cancelled) {
                UiExecutors.MAIN.execute(listener::onCanceled);
            }
        });
        return this;
    }

    /** A task for the outcome of the continuation, run on the main thread once this one succeeds. */
    public ScanTask then(Continuation continuation) {
        ScanTask next = new ScanTask();
        whenComplete(() -> UiExecutors.MAIN.execute(() -> {
            if (!isSuccessful()) {
                next.finish(null, error, cancelled);
                return;
            }
            ScanTask inner = continuation.then(this);
            inner.whenComplete(() -> next.finish(inner.result, inner.error, inner.cancelled));
        }));
        return next;
    }
}
