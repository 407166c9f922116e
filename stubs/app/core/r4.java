// Stand-in for the animation library's frame handler: callbacks run once a frame by TaskRunner kind
// 0, some after a delay, removed ones left as null slots until the next frame prunes them.
package app.core;

import android.animation.ValueAnimator;
import android.os.Build;
import android.os.SystemClock;
import android.view.Choreographer;

import java.util.ArrayList;

public final class r4 {
    /** A callback that runs on each frame with the frame time. */
    public interface b {
        void a(long frameTime);
    }

    /** Holds the handler and its duration-scale listener. */
    public static final class c {
        public final r4 this$0;
        public ValueAnimator.DurationScaleChangeListener a;

        public c(r4 handler) {
            this.this$0 = handler;
        }
    }

    /** Schedules frames. */
    public static final class d {
        public final Choreographer a = Choreographer.getInstance();
    }

    /** Time before which a delayed callback does not run. */
    public final xu1<b, Long> a = new xu1<>();
    public final ArrayList<b> b = new ArrayList<>();
    public final c c = new c(this);
    public final TaskRunner d = new TaskRunner(this, 0);
    public final d e = new d();
    /** Set when a callback was removed and its null slot waits to be pruned. */
    public boolean f;
    public final c h = new c(this);

    /** Adds a callback, run from the next frame on once delay milliseconds have passed. */
    public void a(b callback, long delay) {
        if (b.isEmpty()) {
            e.a.postFrameCallback(new v4(d));
            if (Build.VERSION.SDK_INT >= 33) {
                h.a = scale -> { };
                ValueAnimator.registerDurationScaleChangeListener(h.a);
            }
        }
        if (!b.contains(callback)) {
            b.add(callback);
        }
        if (delay > 0) {
            a.put(callback, SystemClock.uptimeMillis() + delay);
        }
    }

    /** Removes a callback, leaving its slot null until the next frame. */
    public void remove(b callback) {
        a.remove(callback);
        int index = b.indexOf(callback);
        if (index >= 0) {
            b.set(index, null);
            f = true;
        }
    }
}
