// Stand-in for the animation library's frame handler: callbacks run once a frame by TaskRunner kind
// 0, some after a delay, removed ones left as null slots until the next frame prunes them.
package app.core;

import android.animation.ValueAnimator;
import android.os.Build;
import android.os.SystemClock;
import android.view.Choreographer;

import java.util.ArrayList;

public final class AnimationHandler {
    /** A callback that runs on each frame with the frame time. */
    public interface AnimationFrameCallback {
        void doAnimationFrame(long frameTime);
    }

    /** Holds the handler and its duration-scale listener. */
    public static final class c {
        public final AnimationHandler this$0;
        public ValueAnimator.DurationScaleChangeListener listener;

        public c(AnimationHandler handler) {
            this.this$0 = handler;
        }
    }

    /** Schedules frames. */
    public static final class FrameCallbackScheduler {
        public final Choreographer choreographer = Choreographer.getInstance();
    }

    /** Time before which a delayed callback does not run. */
    public final SimpleArrayMap<AnimationFrameCallback, Long> delayedCallbackStartTime = new SimpleArrayMap<>();
    public final ArrayList<AnimationFrameCallback> animationCallbacks = new ArrayList<>();
    public final c callbackDispatcher = new c(this);
    public final TaskRunner frameRunner = new TaskRunner(this, 0);
    public final FrameCallbackScheduler scheduler = new FrameCallbackScheduler();
    /** Set when a callback was removed and its null slot waits to be pruned. */
    public boolean listDirty;
    public final c durationScaleListener = new c(this);

    /** Adds a callback, run from the next frame on once delay milliseconds have passed. */
    public void addAnimationFrameCallback(AnimationFrameCallback callback, long delay) {
        if (animationCallbacks.isEmpty()) {
            scheduler.choreographer.postFrameCallback(new RunnerFrameCallback(frameRunner));
            if (Build.VERSION.SDK_INT >= 33) {
                // The listener registered here drops each new duration scale it is given. The
                // AndroidX handler keeps the new scale for its animations.
                durationScaleListener.listener = scale -> { };
                ValueAnimator.registerDurationScaleChangeListener(durationScaleListener.listener);
            }
        }
        if (!animationCallbacks.contains(callback)) {
            animationCallbacks.add(callback);
        }
        if (delay > 0) {
            delayedCallbackStartTime.put(callback, SystemClock.uptimeMillis() + delay);
        }
    }

    /** Removes a callback, leaving its slot null until the next frame. */
    public void remove(AnimationFrameCallback callback) {
        delayedCallbackStartTime.remove(callback);
        int index = animationCallbacks.indexOf(callback);
        if (index >= 0) {
            animationCallbacks.set(index, null);
            listDirty = true;
        }
    }
}
