// Stand-in for the transition library's base transition. Played on its own it is a leaf that
// starts and ends at once; q42 builds sets of them.
package app.core;

import android.animation.TimeInterpolator;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class l42 implements Cloneable {
    /** Listener of a transition's start (b), end (a), cancel (e), pause (c) and resume (d). */
    public interface f {
        void a(l42 transition);

        void b(l42 transition);

        void c(l42 transition);

        void d(l42 transition);

        void e(l42 transition);
    }

    /** Gives the point the transition starts from. */
    public interface c {
    }

    /** Which listener method an event reaches: h start, i end, j cancel. */
    public interface g {
        void tell(f listener, l42 transition, boolean reverse);

        g h = (listener, transition, reverse) -> listener.b(transition);
        g i = (listener, transition, reverse) -> listener.a(transition);
        g j = (listener, transition, reverse) -> listener.e(transition);
    }

    public ArrayList<f> listeners = new ArrayList<>();
    /** Start delay; -1 when unset. */
    public long q = -1;
    /** Duration; -1 when unset. */
    public long r = -1;
    public TimeInterpolator s;
    public xk K;
    /** Total length worked out by y(). */
    public long L;
    /** Start within the parent sequence, set by the parent's y(). */
    public long M;
    /** True once the transition has ended. */
    public boolean G;
    /** The set holding this transition, or null at the top. */
    public q42 x_3;
    public c epicenterCallback;
    public boolean propagation;
    public boolean running;
    public boolean paused;

    public l42 b(f listener) {
        listeners.add(listener);
        return this;
    }

    public l42 z(f listener) {
        listeners.remove(listener);
        return this;
    }

    /** Tells every listener of the event, on a copy so a listener may remove itself. */
    public void w(l42 transition, g event, boolean reverse) {
        for (f listener : new ArrayList<>(listeners)) {
            event.tell(listener, transition, reverse);
        }
    }

    /** Plays the transition. */
    public void B() {
        J();
        n();
    }

    /** Marks the start and tells the listeners, once per run. */
    public void J() {
        if (!running) {
            running = true;
            G = false;
            w(this, g.h, false);
        }
    }

    /** Marks the end and tells the listeners. */
    public void n() {
        running = false;
        G = true;
        w(this, g.i, false);
    }

    /** Cancels the transition. */
    public void d() {
        running = false;
        w(this, g.j, false);
    }

    /** Pauses the transition. */
    public void x(View view) {
        if (!paused) {
            paused = true;
            for (f listener : new ArrayList<>(listeners)) {
                listener.c(this);
            }
        }
    }

    /** Resumes a paused transition. */
    public void A(View view) {
        if (paused) {
            paused = false;
            for (f listener : new ArrayList<>(listeners)) {
                listener.d(this);
            }
        }
    }

    /** Seeks from lastTime to time: entering the range starts it, leaving past L ends it. */
    public void C(long time, long lastTime) {
        if (time >= 0 && lastTime < 0) {
            G = false;
            w(this, g.h, time < lastTime);
        }
        if (time > L && lastTime <= L) {
            G = true;
            w(this, g.i, false);
        }
    }

    public void D(long duration) {
        r = duration;
    }

    public void E(c callback) {
        epicenterCallback = callback;
    }

    public void F(TimeInterpolator interpolator) {
        s = interpolator;
    }

    public void G(xk motion) {
        K = motion;
    }

    public void H() {
        propagation = true;
    }

    public void I(long delay) {
        q = delay;
    }

    /** Works out the total length: delay plus duration, an unset value counting as zero. */
    public void y() {
        L = Math.max(q, 0) + Math.max(r, 0);
    }

    /** Whether the transition is under way. */
    public boolean t() {
        return running;
    }

    /** Whether the view is one this transition acts on; a plain transition acts on every view. */
    public boolean v(View view) {
        return true;
    }

    /** Captures start values; a plain transition has none. */
    public void e(s42 values) {
    }

    /** Captures propagation values; a plain transition has none. */
    public void g(s42 values) {
    }

    /** Captures end values; a plain transition has none. */
    public void h(s42 values) {
    }

    /** Creates the animators; a plain transition has none. */
    public void m(ViewGroup root, t42 startValues, t42 endValues, ArrayList<s42> startList,
            ArrayList<s42> endList) {
    }

    public String K(String indent) {
        StringBuilder text = new StringBuilder(indent).append(getClass().getSimpleName()).append('@')
                .append(Integer.toHexString(hashCode())).append(": ");
        if (r != -1) {
            text.append("dur(").append(r).append(") ");
        }
        if (q != -1) {
            text.append("dly(").append(q).append(") ");
        }
        if (s != null) {
            text.append("interp(").append(s).append(") ");
        }
        return text.toString();
    }

    @Override
    public l42 clone() {
        try {
            l42 copy = (l42) super.clone();
            copy.listeners = new ArrayList<>();
            copy.running = false;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return K("");
    }
}
