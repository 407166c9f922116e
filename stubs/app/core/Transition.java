// Stand-in for the transition library's base transition. Played on its own it is a leaf that
// starts and ends at once; TransitionSet builds sets of them.
package app.core;

import android.animation.TimeInterpolator;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class Transition implements Cloneable {
    /** Listener of a transition's start, end, cancel, pause and resume. */
    public interface TransitionListener {
        void onTransitionEnd(Transition transition);

        void onTransitionStart(Transition transition);

        void onTransitionPause(Transition transition);

        void onTransitionResume(Transition transition);

        void onTransitionCancel(Transition transition);
    }

    /** Gives the point the transition starts from. */
    public interface EpicenterCallback {
    }

    /** Which listener method an event reaches. */
    public interface TransitionNotification {
        void notifyListener(TransitionListener listener, Transition transition, boolean reverse);

        TransitionNotification ON_START = (listener, transition, reverse) -> listener.onTransitionStart(transition);
        TransitionNotification ON_END = (listener, transition, reverse) -> listener.onTransitionEnd(transition);
        TransitionNotification ON_CANCEL = (listener, transition, reverse) -> listener.onTransitionCancel(transition);
    }

    public ArrayList<TransitionListener> listeners = new ArrayList<>();
    /** Start delay; -1 when unset. */
    public long startDelay = -1;
    /** Duration; -1 when unset. */
    public long duration = -1;
    public TimeInterpolator interpolator;
    public PathMotion pathMotion;
    /** Total length worked out by prepareAnimatorsForSeeking(). */
    public long totalDuration;
    /** Start within the parent sequence, set by the parent's prepareAnimatorsForSeeking(). */
    public long seekOffsetInParent;
    /** True once the transition has ended. */
    public boolean ended;
    /** The set holding this transition, or null at the top. */
    public TransitionSet parent;
    public EpicenterCallback epicenterCallback;
    public boolean propagation;
    public boolean running;
    public boolean paused;

    public Transition addListener(TransitionListener listener) {
        listeners.add(listener);
        return this;
    }

    public Transition removeListener(TransitionListener listener) {
        listeners.remove(listener);
        return this;
    }

    /** Tells every listener of the event, on a copy so a listener may remove itself. */
    public void notifyListeners(Transition transition, TransitionNotification event, boolean reverse) {
        for (TransitionListener listener : new ArrayList<>(listeners)) {
            event.notifyListener(listener, transition, reverse);
        }
    }

    /** Plays the transition. */
    public void runAnimators() {
        start();
        end();
    }

    /** Marks the start and tells the listeners, once per run. */
    public void start() {
        if (!running) {
            running = true;
            ended = false;
            notifyListeners(this, TransitionNotification.ON_START, false);
        }
    }

    /** Marks the end and tells the listeners. */
    public void end() {
        running = false;
        ended = true;
        notifyListeners(this, TransitionNotification.ON_END, false);
    }

    /** Cancels the transition. */
    public void cancel() {
        running = false;
        notifyListeners(this, TransitionNotification.ON_CANCEL, false);
    }

    /** Pauses the transition. */
    public void pause(View view) {
        if (!paused) {
            paused = true;
            for (TransitionListener listener : new ArrayList<>(listeners)) {
                listener.onTransitionPause(this);
            }
        }
    }

    /** Resumes a paused transition. */
    public void resume(View view) {
        if (paused) {
            paused = false;
            for (TransitionListener listener : new ArrayList<>(listeners)) {
                listener.onTransitionResume(this);
            }
        }
    }

    /** Seeks from lastTime to time: entering the range starts it, leaving it past the end ends it. */
    public void setCurrentPlayTimeMillis(long time, long lastTime) {
        if (time >= 0 && lastTime < 0) {
            ended = false;
            notifyListeners(this, TransitionNotification.ON_START, time < lastTime);
        }
        if (time > totalDuration && lastTime <= totalDuration) {
            ended = true;
            notifyListeners(this, TransitionNotification.ON_END, false);
        }
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEpicenterCallback(EpicenterCallback callback) {
        epicenterCallback = callback;
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setPathMotion(PathMotion motion) {
        pathMotion = motion;
    }

    public void setPropagation() {
        propagation = true;
    }

    public void setStartDelay(long delay) {
        startDelay = delay;
    }

    /** Works out the total length: delay plus duration, an unset value counting as zero. */
    public void prepareAnimatorsForSeeking() {
        totalDuration = Math.max(startDelay, 0) + Math.max(duration, 0);
    }

    /** Whether the transition is under way. */
    public boolean hasAnimators() {
        return running;
    }

    /** Whether the view is one this transition acts on; a plain transition acts on every view. */
    public boolean isValidTarget(View view) {
        return true;
    }

    /** Captures end values; a plain transition has none. */
    public void captureEndValues(TransitionValues values) {
    }

    /** Captures propagation values; a plain transition has none. */
    public void capturePropagationValues(TransitionValues values) {
    }

    /** Captures start values; a plain transition has none. */
    public void captureStartValues(TransitionValues values) {
    }

    /** Creates the animators; a plain transition has none. */
    public void createAnimators(ViewGroup root, TransitionValuesMaps startValues, TransitionValuesMaps endValues,
            ArrayList<TransitionValues> startList, ArrayList<TransitionValues> endList) {
    }

    public String toString(String indent) {
        StringBuilder text = new StringBuilder(indent).append(getClass().getSimpleName()).append('@')
                .append(Integer.toHexString(hashCode())).append(": ");
        if (duration != -1) {
            text.append("dur(").append(duration).append(") ");
        }
        if (startDelay != -1) {
            text.append("dly(").append(startDelay).append(") ");
        }
        if (interpolator != null) {
            text.append("interp(").append(interpolator).append(") ");
        }
        return text.toString();
    }

    @Override
    public Transition clone() {
        try {
            Transition copy = (Transition) super.clone();
            copy.listeners = new ArrayList<>();
            copy.running = false;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return toString("");
    }
}
