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
public class q42 extends l42 {
    /**
     * Number of children that have not yet ended in the current run; the set ends when this
     * reaches zero.
     */
    public int pendingCount;
    public ArrayList<l42> children = new ArrayList<>();
    // true: children run together, false: one after another
    public boolean parallel = true;
    /**
     * Ensures J() runs only once per run, when the first child starts.
     */
    public boolean started = false;
    /**
     * Bits: 1 = interpolator, 2 = H(), 4 = G(motion), 8 = E().
     */
    public int flags = 0;

    // Starts the next child once the previous one has ended
    public static final class SequenceAdvanceListener extends o42 {
        public final l42 next;

        public SequenceAdvanceListener(l42 nextTransition) {
            this.next = nextTransition;
        }

        @Override
        public final void a(l42 transition) {
            // Starts the following child, then detaches itself so it fires only once.
            this.next.B();
            transition.z(this);
        }
    }

    // Tracks how many children are still running
    public static final class ChildCounterListener extends o42 {

        public q42 owner;

        @Override
        public final void a(l42 transition) {
            q42 set = this.owner;
            int i = set.pendingCount - 1;
            set.pendingCount = i;
            // When the last child ends, the set resets started and ends itself.
            if (i == 0) {
                set.started = false;
                set.n();
            }
            transition.z(this);
        }

        @Override
        public final void b(l42 transition) {
            q42 set = this.owner;
            if (set.started) {
                return;
            }
            set.J();
            this.owner.started = true;
        }
    }

    @Override
    public final l42 z(l42.f listener) {
        super.z(listener);
        return this;
    }

    public q42() {
    }

    @Override
    public final void A(View view) {
        super.A(view);
        int size = this.children.size();
        for (int i = 0; i < size; i++) {
            this.children.get(i).A(view);
        }
    }

    /**
     * Plays the set, either all children at once or each child after the previous one ends.
     */
    @Override
    public final void B() {
        // An empty set still reports start and end straight away.
        if (this.children.isEmpty()) {
            J();
            n();
            return;
        }
        ChildCounterListener childCounterListener = new ChildCounterListener();
        childCounterListener.owner = this;
        ArrayList<l42> list = this.children;
        int count = list.size();
        for (int i = 0; i < count; i++) {
            list.get(i).b(childCounterListener);
        }
        // This is set before any child starts, so a child that ends immediately decrements the
        // right count.
        this.pendingCount = this.children.size();
        if (this.parallel) {
            ArrayList<l42> all = this.children;
            int allCount = all.size();
            for (int i = 0; i < allCount; i++) {
                all.get(i).B();
            }
            return;
        }
        // Each child starts the next one when it ends; only the first is started here.
        for (int i = 1; i < this.children.size(); i++) {
            l42 previous = this.children.get(i - 1);
            previous.b(new SequenceAdvanceListener(this.children.get(i)));
        }
        l42 first = this.children.get(0);
        if (first != null) {
            first.B();
        }
    }

    /**
     * Seeks the set from lastTime to time, in milliseconds from its start.
     */
    @Override
    public final void C(long time, long lastTime) {
        long total = this.L;
        // A nested set only handles moves that touch the range 0 to L.
        if (this.x_3 == null || ((time >= 0 || lastTime >= 0) && (time <= total || lastTime <= total))) {
            boolean reverse = time < lastTime;
            // Crossing into the range from either side fires g.h.
            if ((time >= 0 && lastTime < 0) || (time <= total && lastTime > total)) {
                this.G = false;
                w(this, l42.g.h, reverse);
            }
            if (this.parallel) {
                for (int i = 0; i < this.children.size(); i++) {
                    this.children.get(i).C(time, lastTime);
                }
            } else {
                // First child that starts after the last play time
                int index = 1;
                while (true) {
                    if (index >= this.children.size()) {
                        index = this.children.size();
                        break;
                    } else if (this.children.get(index).M > lastTime) {
                        break;
                    } else {
                        index++;
                    }
                }
                // This is the last child starting at or before lastTime. Example: starts 0, 100,
                // 250 with lastTime 120 gives index 2, so current is 1.
                int current = index - 1;
                if (time >= lastTime) {
                    while (current < this.children.size()) {
                        l42 child = this.children.get(current);
                        long start = child.M;
                        // Children receive times relative to their own start M.
                        long childTime = time - start;
                        if (childTime < 0) {
                            break;
                        }
                        child.C(childTime, lastTime - start);
                        current++;
                    }
                } else {
                    // Going backwards, each child is seeked until reaching one that had already
                    // started by time.
                    while (current >= 0) {
                        l42 child = this.children.get(current);
                        long start = child.M;
                        long childTime = time - start;
                        child.C(childTime, lastTime - start);
                        if (childTime >= 0) {
                            break;
                        } else {
                            current--;
                        }
                    }
                }
            }
            // Only a top-level set reports leaving the range; G is true only when it leaves past
            // the end.
            if (this.x_3 != null && ((time > total && lastTime <= total) || (time < 0 && lastTime >= 0))) {
                if (time > total) {
                    this.G = true;
                }
                w(this, l42.g.i, reverse);
            }
        }
    }

    @Override
    public final void D(long duration) {
        this.r = duration;
        // A negative duration is stored but not passed to children.
        if (duration < 0 || this.children == null) {
            return;
        }
        for (int i = 0; i < this.children.size(); i++) {
            this.children.get(i).D(duration);
        }
    }

    @Override
    public final void E(l42.c callback) {
        this.flags |= 8;
        int size = this.children.size();
        for (int i = 0; i < size; i++) {
            this.children.get(i).E(callback);
        }
    }

    @Override
    public final void F(TimeInterpolator timeInterpolator) {
        this.flags |= 1;
        ArrayList<l42> list = this.children;
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                this.children.get(i).F(timeInterpolator);
            }
        }
        this.s = timeInterpolator;
    }

    @Override
    public final void G(xk motion) {
        super.G(motion);
        this.flags |= 4;
        if (this.children != null) {
            for (int i = 0; i < this.children.size(); i++) {
                this.children.get(i).G(motion);
            }
        }
    }

    @Override
    public final void H() {
        this.flags |= 2;
        int size = this.children.size();
        for (int i = 0; i < size; i++) {
            this.children.get(i).H();
        }
    }

    @Override
    public final void I(long delay) {
        // The set's own delay is applied to its children in m(), not here.
        this.q = delay;
    }

    @Override
    public final String K(String indent) {
        String result = super.K(indent);
        for (int i = 0; i < this.children.size(); i++) {
            result = result + "\n" + this.children.get(i).K(indent + "  ");
        }
        return result;
    }

    /**
     * Reparents the child and replays the current duration and flagged settings onto it. Bit 8
     * replays E with a null argument.
     */
    public final void addChild(l42 child) {
        this.children.add(child);
        child.x_3 = this;
        long duration = this.r;
        if (duration >= 0) {
            child.D(duration);
        }
        if ((this.flags & 1) != 0) {
            child.F(this.s);
        }
        if ((this.flags & 2) != 0) {
            child.H();
        }
        if ((this.flags & 4) != 0) {
            child.G(this.K);
        }
        if ((this.flags & 8) != 0) {
            child.E(null);
        }
    }

    @Override
    public final void d() {
        super.d();
        int size = this.children.size();
        for (int i = 0; i < size; i++) {
            this.children.get(i).d();
        }
    }

    @Override
    public final void e(s42 values) {
        // Only children that accept values.b capture values, and each of them is recorded in
        // values.c.
        if (v(values.b)) {
            ArrayList<l42> list = this.children;
            int size = list.size();
            for (int i = 0; i < size; i++) {
                l42 next = list.get(i);
                if (next.v(values.b)) {
                    next.e(values);
                    values.c.add(next);
                }
            }
        }
    }

    @Override
    public final void g(s42 values) {
        int size = this.children.size();
        for (int i = 0; i < size; i++) {
            this.children.get(i).g(values);
        }
    }

    @Override
    public final void h(s42 values) {
        if (v(values.b)) {
            ArrayList<l42> list = this.children;
            int size = list.size();
            for (int i = 0; i < size; i++) {
                l42 next = list.get(i);
                if (next.v(values.b)) {
                    next.h(values);
                    values.c.add(next);
                }
            }
        }
    }

    @Override
    public final l42 clone() {
        // Children are cloned and reparented, so the copy and the original share no children.
        q42 copy = (q42) super.clone();
        copy.children = new ArrayList<>();
        int size = this.children.size();
        for (int i = 0; i < size; i++) {
            l42 childCopy = this.children.get(i).clone();
            copy.children.add(childCopy);
            childCopy.x_3 = copy;
        }
        return copy;
    }

    @Override
    public final void m(ViewGroup viewGroup, t42 startValues, t42 endValues, ArrayList<s42> startList, ArrayList<s42> endList) {
        long delay = this.q;
        int size = this.children.size();
        for (int i = 0; i < size; i++) {
            l42 child = this.children.get(i);
            // The set's delay is added to a child's own delay. In sequence only the first child
            // gets it, because the others wait for their predecessor. Example: set delay 100 and
            // child delay 50 gives 150; a child delay of 0 gives 100.
            if (delay > 0 && (this.parallel || i == 0)) {
                long childDelay = child.q;
                if (childDelay > 0) {
                    child.I(childDelay + delay);
                } else {
                    child.I(delay);
                }
            }
            child.m(viewGroup, startValues, endValues, startList, endList);
        }
    }

    @Override
    public final boolean t() {
        for (int i = 0; i < this.children.size(); i++) {
            if (this.children.get(i).t()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void x(View view) {
        super.x(view);
        int size = this.children.size();
        for (int i = 0; i < size; i++) {
            this.children.get(i).x(view);
        }
    }

    @Override
    public final void y() {
        this.L = 0L;
        o42 removalListener = new o42() {
            @Override
            public final void e(l42 transition) {
                q42 set = q42.this;
                set.children.remove(transition);
                if (set.t()) {
                    return;
                }
                set.w(set, l42.g.j, false);
                set.G = true;
                set.w(set, l42.g.i, false);
            }
        };
        for (int i = 0; i < this.children.size(); i++) {
            l42 next = this.children.get(i);
            next.b(removalListener);
            next.y();
            long duration = next.L;
            if (this.parallel) {
                this.L = Math.max(this.L, duration);
            } else {
                long start = this.L;
                next.M = start;
                this.L = start + duration;
            }
        }
    }
}
