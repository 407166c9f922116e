package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.animation.LinearInterpolator;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.android.billingclient.api.b;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.firebase.messaging.FirebaseMessaging;
import com.unity3d.services.ads.operation.load.LoadOperationState;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.UninitializedPropertyAccessException;
import kotlin.jvm.functions.Function0;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    /** A leaf that records its events and the seeks it is handed. */
    static final class Leaf extends Transition {
        final List<String> seeks = new ArrayList<>();

        Leaf(long duration, List<String> log, String name) {
            setDuration(duration);
            addListener(new TransitionListenerAdapter() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    log.add("end " + name);
                }

                @Override
                public void onTransitionStart(Transition transition) {
                    log.add("start " + name);
                }
            });
        }

        @Override
        public void setCurrentPlayTimeMillis(long time, long lastTime) {
            seeks.add(time + "/" + lastTime);
        }
    }

    private static TransitionSet set(boolean parallel, List<String> log) {
        TransitionSet set = new TransitionSet();
        set.parallel = parallel;
        for (int i = 0; i < 3; i++) {
            set.addChild(new Leaf(100 + 50 * i, log, "" + i));
        }
        set.addListener(new TransitionListenerAdapter() {
            @Override
            public void onTransitionEnd(Transition transition) {
                log.add("end set");
            }

            @Override
            public void onTransitionStart(Transition transition) {
                log.add("start set");
            }
        });
        return set;
    }

    @Test
    public void transitionSetPlaysInSequenceOrTogether() {
        List<String> log = new ArrayList<>();
        set(false, log).runAnimators();
        assertEquals(List.of("start 0", "start set", "end 0", "start 1", "end 1", "start 2", "end 2", "end set"), log);
        log.clear();
        set(true, log).runAnimators();
        assertEquals(List.of("start 0", "start set", "end 0", "start 1", "end 1", "start 2", "end 2", "end set"), log);
        log.clear();
        new TransitionSet().addListener(set(true, log).listeners.get(0)).runAnimators();
        assertEquals(List.of("start set", "end set"), log);
    }

    @Test
    public void transitionSetHandsOnSettingsSeeksAndClones() {
        TransitionSet set = set(false, new ArrayList<>());
        LinearInterpolator interpolator = new LinearInterpolator();
        PathMotion motion = new PathMotion();
        set.setDuration(300);
        set.setInterpolator(interpolator);
        set.setPathMotion(motion);
        set.setPropagation();
        Transition late = new Transition();
        set.addChild(late);
        assertEquals(300, late.duration);
        assertSame(interpolator, late.interpolator);
        assertSame(motion, late.pathMotion);
        assertTrue(late.propagation);
        assertSame(set, late.parent);

        TransitionSet sequence = set(false, new ArrayList<>());
        sequence.prepareAnimatorsForSeeking();
        assertEquals(450, sequence.totalDuration);
        assertEquals(250, sequence.children.get(2).seekOffsetInParent);
        sequence.setCurrentPlayTimeMillis(120, 0);
        assertEquals(List.of("120/0"), ((Leaf) sequence.children.get(0)).seeks);
        assertEquals(List.of("20/-100"), ((Leaf) sequence.children.get(1)).seeks);
        assertTrue(((Leaf) sequence.children.get(2)).seeks.isEmpty());
        sequence.setCurrentPlayTimeMillis(300, 120);
        assertEquals(List.of("50/-130"), ((Leaf) sequence.children.get(2)).seeks);
        assertTrue(sequence.toString("").contains("\n  Leaf"));

        TransitionSet copy = (TransitionSet) sequence.clone();
        assertEquals(3, copy.children.size());
        for (int i = 0; i < 3; i++) {
            assertNotSame(sequence.children.get(i), copy.children.get(i));
            assertSame(copy, copy.children.get(i).parent);
        }
    }

    @Test
    public void frameRunnerCallsDueCallbacksAndPostsTheNextFrame() {
        AnimationHandler handler = new AnimationHandler();
        List<Long> calls = new ArrayList<>();
        AnimationHandler.AnimationFrameCallback every = calls::add;
        AnimationHandler.AnimationFrameCallback later = time -> calls.add(-1L);
        AnimationHandler.AnimationFrameCallback removed = time -> calls.add(-2L);
        handler.addAnimationFrameCallback(every, 0);
        handler.addAnimationFrameCallback(later, 60_000);
        handler.addAnimationFrameCallback(removed, 0);
        AnimationHandler.AnimationFrameCallback spent = time -> calls.add(-3L);
        handler.addAnimationFrameCallback(spent, 0);
        handler.delayedCallbackStartTime.put(spent, SystemClock.uptimeMillis() - 1);
        handler.remove(removed);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (calls.isEmpty()) {
            looper.runOneTask();
        }
        // The due callbacks get the frame's time; the one delayed a minute waits.
        assertEquals(2, calls.size());
        assertTrue(calls.get(0) > 0 && calls.get(0) <= SystemClock.uptimeMillis());
        assertEquals(-3L, (long) calls.get(1));
        assertFalse(handler.delayedCallbackStartTime.containsKey(spent));
        assertTrue(handler.delayedCallbackStartTime.containsKey(later));
        assertEquals(3, handler.animationCallbacks.size());
        assertFalse(handler.listDirty);
        assertFalse(looper.isIdle());
        handler.remove(every);
        handler.remove(later);
        handler.remove(spent);
        while (!looper.isIdle()) {
            looper.runOneTask();
        }
        assertEquals(2, calls.size());
        assertTrue(handler.animationCallbacks.isEmpty());
        assertNull(handler.durationScaleListener.listener);
    }

    @Test
    public void otherKindsReachTheirTarget() {
        CarouselLayoutManager carousel = new CarouselLayoutManager();
        new TaskRunner(carousel, 1).run();
        assertEquals(1, carousel.keylineRefreshes);

        px selector = new px();
        List<nv> errors = new ArrayList<>();
        selector.f = errors::add;
        new TaskRunner(selector, 2).run();
        assertTrue(errors.get(0) instanceof tv);
        assertThrows(UninitializedPropertyAccessException.class, () -> new TaskRunner(new px(), 2).run());

        FirebaseMessaging messaging = new FirebaseMessaging();
        new TaskRunner(messaging, 3).run();
        messaging.g.enabled = true;
        new TaskRunner(messaging, 3).run();
        assertEquals(1, messaging.syncsStarted);

        ee0 fragment = new ee0();
        Bundle state = new Bundle();
        fragment.s = state;
        new TaskRunner(fragment, 4).run();
        assertSame(state, fragment.e0.t.restored);
        assertNull(fragment.s);

        LoadOperationState load = new LoadOperationState();
        new TaskRunner(load, 5).run();
        assertTrue(load.timedOut);

        List<String> ran = new ArrayList<>();
        new TaskRunner((Function0<Boolean>) () -> ran.add("ran"), 6).run();
        assertEquals(List.of("ran"), ran);
    }

    @Test
    public void billingThreadsAreNamedInCreationOrder() throws Exception {
        BillingThreadFactory factory = new BillingThreadFactory(new b());
        for (int i = 1; i <= 3; i++) {
            assertEquals("PlayBillingLibrary-" + i, factory.newThread(() -> { }).getName());
        }
        BillingThreadFactory shared = new BillingThreadFactory(new b());
        Set<String> names = ConcurrentHashMap.newKeySet();
        List<Thread> makers = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            makers.add(new Thread(() -> names.add(shared.newThread(() -> { }).getName())));
        }
        makers.forEach(Thread::start);
        for (Thread maker : makers) {
            maker.join();
        }
        assertEquals(Set.of("PlayBillingLibrary-1", "PlayBillingLibrary-2", "PlayBillingLibrary-3"), names);
    }

    @Test
    public void freshScrollStateHoldsTheStartCodeAndAScratchBuffer() {
        ScrollState state = new ScrollState(new TrackOutput() { });
        assertArrayEquals(new byte[] {0, 0, 0, 1}, state.prefix.data);
        assertEquals(4, state.scratch.data.length);
        assertEquals(0, state.length + state.type);
        assertFalse(state.initialized || state.started);
    }
}
