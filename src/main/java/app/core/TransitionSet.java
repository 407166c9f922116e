/*
 * Extends Transition so that each lifecycle call on the set (capture, create, pause, resume,
 * cancel, seek) is forwarded to the children in list order. When played, runAnimators attaches a
 * ChildCounterListener to every child, which counts them down and fires the set's own start and
 * end. In sequence mode it also chains SequenceAdvanceListeners so that each child starts the
 * next. Seeking needs prepareAnimatorsForSeeking to run first: it computes totalDuration and each
 * child's seekOffsetInParent, which setCurrentPlayTimeMillis then uses to pick the children to
 * move. Settings applied to the set are pushed to the current children and recorded in flags for
 * addChild.
 */
package app.core;

import android.animation.TimeInterpolator;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A transition made of child transitions that play either together or one after another. flags
 * records which settings were applied to the set, so that addChild can replay them on children
 * added later.
 */
public class TransitionSet extends Transition {
    /**
     * Number of children that have not yet ended in the current run; the set ends when this
     * reaches zero.
     */
    public int pendingCount;
    /**
     * Children in play order, which is also the order in which settings and captures are
     * forwarded. Entries added through addChild get their parent set and settings replayed;
     * entries put straight into the list get neither.
     */
    public ArrayList<Transition> children = new ArrayList<>();
    // true: children run together, false: one after another
    public boolean parallel = true;
    /**
     * Ensures start() runs only once per run, when the first child starts.
     */
    public boolean started = false;
    /**
     * Bits: 1 = interpolator, 2 = setPropagation(), 4 = setPathMotion(motion),
     * 8 = setEpicenterCallback().
     */
    public int flags = 0;

    // Starts the next child once the previous one has ended
    public static final class SequenceAdvanceListener extends TransitionListenerAdapter {
        /**
         * The child to start when the listened-to child ends.
         */
        public final Transition next;

        public SequenceAdvanceListener(Transition nextTransition) {
            this.next = nextTransition;
        }

        @Override
        public final void onTransitionEnd(Transition transition) {
            // Starts the following child, then detaches itself so it fires only once.
            this.next.runAnimators();
            transition.removeListener(this);
        }
    }

    // Tracks how many children are still running
    public static final class ChildCounterListener extends TransitionListenerAdapter {

        /**
         * Set by runAnimators right after construction; every callback reaches the set through it.
         */
        public TransitionSet owner;

        @Override
        public final void onTransitionEnd(Transition transition) {
            TransitionSet set = this.owner;
            // One listener instance is shared by all children of a run, so each child's end
            // decrements the same count.
            int i = set.pendingCount - 1;
            set.pendingCount = i;
            // When the last child ends, the set resets started and ends itself.
            if (i == 0) {
                set.started = false;
                set.end();
            }
            transition.removeListener(this);
        }

        @Override
        public final void onTransitionStart(Transition transition) {
            TransitionSet set = this.owner;
            if (set.started) {
                return;
            }
            set.start();
            this.owner.started = true;
        }
    }

    @Override
    public final Transition removeListener(Transition.TransitionListener listener) {
        // The superclass result is ignored and the set itself is returned.
        super.removeListener(listener);
        return this;
    }

    public TransitionSet() {
    }

    @Override
    public final void resume(View view) {
        super.resume(view);
        // The set resumes itself first, then each child in list order; pause and cancel follow the
        // same order.
        int size = this.children.size();
        for (int i = 0; i < size; i++) {
            this.children.get(i).resume(view);
        }
    }

    /**
     * Plays the set, either all children at once or each child after the previous one ends.
     */
    @Override
    public final void runAnimators() {
        // An empty set still reports start and end straight away.
        if (this.children.isEmpty()) {
            start();
            end();
            return;
        }
        // A new counter listener is made on each run, so counts from earlier runs do not mix with
        // this one.
        ChildCounterListener childCounterListener = new ChildCounterListener();
        childCounterListener.owner = this;
        ArrayList<Transition> list = this.children;
        int count = list.size();
        for (int i = 0; i < count; i++) {
            list.get(i).addListener(childCounterListener);
        }
        // This is set before any child starts, so a child that ends immediately decrements the
        // right count.
        this.pendingCount = this.children.size();
        if (this.parallel) {
            ArrayList<Transition> all = this.children;
            int allCount = all.size();
            for (int i = 0; i < allCount; i++) {
                // All children start in one pass; in parallel mode only the counter decides when
                // the set ends.
                all.get(i).runAnimators();
            }
            return;
        }
        // Each child starts the next one when it ends; only the first is started here.
        for (int i = 1; i < this.children.size(); i++) {
            // SequenceAdvanceListener removes itself after firing, so these links last for one run
            // only and are rebuilt on every call.
            Transition previous = this.children.get(i - 1);
            previous.addListener(new SequenceAdvanceListener(this.children.get(i)));
        }
        Transition first = this.children.get(0);
        if (first != null) {
            first.runAnimators();
        }
    }

    /**
     * Seeks the set from lastTime to time, in milliseconds from its start.
     */
    @Override
    public final void setCurrentPlayTimeMillis(long time, long lastTime) {
        // totalDuration comes from prepareAnimatorsForSeeking, which must have run for the current
        // children.
        long total = this.totalDuration;
        // A nested set only handles moves that touch the range 0 to totalDuration.
        if (this.parent == null || ((time >= 0 || lastTime >= 0) && (time <= total || lastTime <= total))) {
            // reverse is true when seeking backwards and is passed to both the start and end
            // notifications.
            boolean reverse = time < lastTime;
            // Crossing into the range from either side fires ON_START.
            if ((time >= 0 && lastTime < 0) || (time <= total && lastTime > total)) {
                // Being back inside the range clears ended. Example with totalDuration 300: moving
                // from 350 to 250 enters over the end and fires ON_START with reverse true; moving
                // from -10 to 5 enters going forward.
                this.ended = false;
                notifyListeners(this, Transition.TransitionNotification.ON_START, reverse);
            }
            if (this.parallel) {
                for (int i = 0; i < this.children.size(); i++) {
                    // In parallel mode every child gets the set's times unchanged, since all
                    // children start at offset 0.
                    this.children.get(i).setCurrentPlayTimeMillis(time, lastTime);
                }
            } else {
                // First child that starts after the last play time
                int index = 1;
                // The search starts at index 1 because the first child in sequence always has
                // offset 0.
                while (true) {
                    if (index >= this.children.size()) {
                        index = this.children.size();
                        break;
                    } else if (this.children.get(index).seekOffsetInParent > lastTime) {
                        break;
                    } else {
                        index++;
                    }
                }
                // This is the last child starting at or before lastTime. Example: starts 0, 100,
                // 250 with lastTime 120 gives index 2, so current is 1.
                int current = index - 1;
                if (time >= lastTime) {
                    // Example with starts 0, 100, 250, seeking from 120 to 260: child 1 gets 160
                    // from 20, child 2 gets 10 from -130, then the list ends. A child whose start
                    // is still ahead of time stops the loop.
                    while (current < this.children.size()) {
                        Transition child = this.children.get(current);
                        long start = child.seekOffsetInParent;
                        // Children receive times relative to their own seekOffsetInParent.
                        long childTime = time - start;
                        if (childTime < 0) {
                            break;
                        }
                        child.setCurrentPlayTimeMillis(childTime, lastTime - start);
                        current++;
                    }
                } else {
                    // Going backwards, each child is seeked until reaching one that had already
                    // started by time.
                    while (current >= 0) {
                        Transition child = this.children.get(current);
                        long start = child.seekOffsetInParent;
                        long childTime = time - start;
                        // Each child is moved before the check, so the child that stops the loop
                        // is still seeked. Example with starts 0, 100, 250, seeking from 260 to
                        // 50: child 2 gets -200, child 1 gets -50, and child 0 gets 50 and stops
                        // the loop.
                        child.setCurrentPlayTimeMillis(childTime, lastTime - start);
                        if (childTime >= 0) {
                            break;
                        } else {
                            current--;
                        }
                    }
                }
            }
            // Only a nested set reports leaving the range; ended is true only when it leaves past
            // the end.
            if (this.parent != null && ((time > total && lastTime <= total) || (time < 0 && lastTime >= 0))) {
                if (time > total) {
                    this.ended = true;
                }
                notifyListeners(this, Transition.TransitionNotification.ON_END, reverse);
            }
        }
    }

    @Override
    public final void setDuration(long duration) {
        this.duration = duration;
        // A negative duration is stored but not passed to children.
        if (duration < 0 || this.children == null) {
            return;
        }
        for (int i = 0; i < this.children.size(); i++) {
            this.children.get(i).setDuration(duration);
        }
    }

    @Override
    public final void setEpicenterCallback(Transition.EpicenterCallback callback) {
        // Only the bit is kept on the set; the callback itself goes to the current children and is
        // not stored here.
        this.flags |= 8;
        int size = this.children.size();
        for (int i = 0; i < size; i++) {
            this.children.get(i).setEpicenterCallback(callback);
        }
    }

    @Override
    public final void setInterpolator(TimeInterpolator timeInterpolator) {
        // The bit and the stored interpolator together let addChild replay the interpolator on
        // later children.
        this.flags |= 1;
        ArrayList<Transition> list = this.children;
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                this.children.get(i).setInterpolator(timeInterpolator);
            }
        }
        this.interpolator = timeInterpolator;
    }

    @Override
    public final void setPathMotion(PathMotion motion) {
        super.setPathMotion(motion);
        // addChild replays this.pathMotion on new children when bit 4 is set.
        this.flags |= 4;
        if (this.children != null) {
            for (int i = 0; i < this.children.size(); i++) {
                this.children.get(i).setPathMotion(motion);
            }
        }
    }

    @Override
    public final void setPropagation() {
        // This call takes no argument, so the bit alone is enough to replay it.
        this.flags |= 2;
        int size = this.children.size();
        for (int i = 0; i < size; i++) {
            this.children.get(i).setPropagation();
        }
    }

    @Override
    public final void setStartDelay(long delay) {
        // The set's own delay is applied to its children in createAnimators(), not here.
        this.startDelay = delay;
    }

    @Override
    public final String toString(String indent) {
        // Each nesting level adds two spaces of indent, so nested sets print as a tree.
        String result = super.toString(indent);
        for (int i = 0; i < this.children.size(); i++) {
            result = result + "\n" + this.children.get(i).toString(indent + "  ");
        }
        return result;
    }

    /**
     * Reparents the child and replays the current duration and flagged settings onto it. Bit 8
     * replays setEpicenterCallback with a null argument.
     */
    public final void addChild(Transition child) {
        // The child is added and reparented before its settings are replayed; its duration is
        // copied only when non-negative, matching setDuration.
        this.children.add(child);
        child.parent = this;
        long duration = this.duration;
        if (duration >= 0) {
            child.setDuration(duration);
        }
        if ((this.flags & 1) != 0) {
            child.setInterpolator(this.interpolator);
        }
        if ((this.flags & 2) != 0) {
            child.setPropagation();
        }
        if ((this.flags & 4) != 0) {
            child.setPathMotion(this.pathMotion);
        }
        if ((this.flags & 8) != 0) {
            child.setEpicenterCallback(null);
        }
    }

    @Override
    public final void cancel() {
        super.cancel();
        int size = this.children.size();
        for (int i = 0; i < size; i++) {
            this.children.get(i).cancel();
        }
    }

    @Override
    public final void captureEndValues(TransitionValues values) {
        // Only children that accept values.view capture values, and each of them is recorded in
        // values.targetedTransitions.
        if (isValidTarget(values.view)) {
            ArrayList<Transition> list = this.children;
            int size = list.size();
            for (int i = 0; i < size; i++) {
                Transition next = list.get(i);
                if (next.isValidTarget(values.view)) {
                    next.captureEndValues(values);
                    values.targetedTransitions.add(next);
                }
            }
        }
    }

    @Override
    public final void capturePropagationValues(TransitionValues values) {
        int size = this.children.size();
        for (int i = 0; i < size; i++) {
            this.children.get(i).capturePropagationValues(values);
        }
    }

    @Override
    public final void captureStartValues(TransitionValues values) {
        // Same filtering and recording as captureEndValues, applied to start values.
        if (isValidTarget(values.view)) {
            ArrayList<Transition> list = this.children;
            int size = list.size();
            for (int i = 0; i < size; i++) {
                Transition next = list.get(i);
                if (next.isValidTarget(values.view)) {
                    next.captureStartValues(values);
                    values.targetedTransitions.add(next);
                }
            }
        }
    }

    @Override
    public final Transition clone() {
        // Children are cloned and reparented, so the copy and the original share no children.
        TransitionSet copy = (TransitionSet) super.clone();
        copy.children = new ArrayList<>();
        int size = this.children.size();
        for (int i = 0; i < size; i++) {
            Transition childCopy = this.children.get(i).clone();
            copy.children.add(childCopy);
            childCopy.parent = copy;
        }
        return copy;
    }

    @Override
    public final void createAnimators(ViewGroup viewGroup, TransitionValuesMaps startValues, TransitionValuesMaps endValues, ArrayList<TransitionValues> startList, ArrayList<TransitionValues> endList) {
        long delay = this.startDelay;
        int size = this.children.size();
        for (int i = 0; i < size; i++) {
            Transition child = this.children.get(i);
            // The set's delay is added to a child's own delay. In sequence only the first child
            // gets it, because the others wait for their predecessor. Example: set delay 100 and
            // child delay 50 gives 150; a child delay of 0 gives 100.
            if (delay > 0 && (this.parallel || i == 0)) {
                long childDelay = child.startDelay;
                if (childDelay > 0) {
                    child.setStartDelay(childDelay + delay);
                } else {
                    child.setStartDelay(delay);
                }
            }
            child.createAnimators(viewGroup, startValues, endValues, startList, endList);
        }
    }

    @Override
    public final boolean hasAnimators() {
        // True as soon as any child, nested sets included, reports animators; an empty set reports
        // none.
        for (int i = 0; i < this.children.size(); i++) {
            if (this.children.get(i).hasAnimators()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void pause(View view) {
        super.pause(view);
        int size = this.children.size();
        for (int i = 0; i < size; i++) {
            this.children.get(i).pause(view);
        }
    }

    @Override
    public final void prepareAnimatorsForSeeking() {
        // totalDuration is rebuilt from zero on every call.
        this.totalDuration = 0L;
        // One listener shared by all children: a cancelled child is dropped from children, and
        // once no remaining child has animators the set reports cancel, then end with ended true.
        TransitionListenerAdapter removalListener = new TransitionListenerAdapter() {
            @Override
            public final void onTransitionCancel(Transition transition) {
                TransitionSet set = TransitionSet.this;
                set.children.remove(transition);
                if (set.hasAnimators()) {
                    return;
                }
                set.notifyListeners(set, Transition.TransitionNotification.ON_CANCEL, false);
                set.ended = true;
                set.notifyListeners(set, Transition.TransitionNotification.ON_END, false);
            }
        };
        for (int i = 0; i < this.children.size(); i++) {
            Transition next = this.children.get(i);
            next.addListener(removalListener);
            // Each child prepares first, so a nested set has its own totalDuration before it is
            // read here.
            next.prepareAnimatorsForSeeking();
            long duration = next.totalDuration;
            // Example with durations 100, 150 and 50: parallel mode gives totalDuration 150; in
            // sequence the offsets are 0, 100 and 250, and totalDuration is 300.
            if (this.parallel) {
                this.totalDuration = Math.max(this.totalDuration, duration);
            } else {
                long start = this.totalDuration;
                next.seekOffsetInParent = start;
                this.totalDuration = start + duration;
            }
        }
    }
}
