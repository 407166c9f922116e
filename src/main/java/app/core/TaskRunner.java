/*
 * Dispatches on an integer kind, fixed at construction, to one of several actions, casting the
 * stored target to the type that action expects. A kind paired with the wrong target fails with
 * ClassCastException only when run is called. Kind 0 drives one animation frame. It calls each
 * ready callback with a shared frame time, prunes null slots, and posts the handler's frame runner
 * again while callbacks remain, so the loop stops itself once the list is empty. Kinds 1 to 5 each
 * make a single call on their target.
 */
package app.core;

import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.firebase.messaging.FirebaseMessaging;
import com.unity3d.services.ads.operation.load.LoadModuleDecoratorTimeout;
import com.unity3d.services.ads.operation.load.LoadOperationState;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class TaskRunner implements Runnable {
    public final int kind;
    public final Object target;

    /**
     * The kind value chooses the branch in run, and the target object must be the type that branch
     * casts to.
     */
    public TaskRunner(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                AnimationHandler handler = ((AnimationHandler) this.target).callbackDispatcher.this$0;
                long frameTime = SystemClock.uptimeMillis();
                ArrayList<AnimationHandler.AnimationFrameCallback> callbacks = handler.animationCallbacks;
                // Two clock reads are taken: frameTime is passed to every callback, while
                // currentTime is only compared against the delayed start times.
                long currentTime = SystemClock.uptimeMillis();
                for (int i = 0; i < callbacks.size(); i++) {
                    AnimationHandler.AnimationFrameCallback callback = callbacks.get(i);
                    // Null entries are skipped here and removed in the pruning pass below.
                    if (callback != null) {
                        SimpleArrayMap<AnimationHandler.AnimationFrameCallback, Long> delays = handler.delayedCallbackStartTime;
                        Long startTime = delays.get(callback);
                        // Skip callbacks whose delay has not yet passed
                        if (startTime == null || startTime.longValue() < currentTime) {
                            // The comparison is strict. With a start time of 1000, a callback runs
                            // at 1005 but not at 1000. Its entry is then removed, so later frames
                            // call it with no delay check.
                            if (startTime != null) {
                                delays.remove(callback);
                            }
                            callback.doAnimationFrame(frameTime);
                        }
                    }
                }
                // Null slots are only pruned when listDirty is set; the loop walks backwards so a
                // removal never shifts an index still to be visited.
                if (handler.listDirty) {
                    for (int size = callbacks.size() - 1; size >= 0; size--) {
                        if (callbacks.get(size) == null) {
                            callbacks.remove(size);
                        }
                    }
                    // On API 33 and above, an empty list also unregisters the duration scale
                    // listener and clears the field, so it is not left registered while no
                    // animations run.
                    if (callbacks.size() == 0 && Build.VERSION.SDK_INT >= 33) {
                        AnimationHandler.c scaleListener = handler.durationScaleListener;
                        ValueAnimator.unregisterDurationScaleChangeListener(scaleListener.listener);
                        scaleListener.listener = null;
                    }
                    handler.listDirty = false;
                }
                if (callbacks.size() > 0) {
                    AnimationHandler.FrameCallbackScheduler scheduler = handler.scheduler;
                    TaskRunner taskRunner = handler.frameRunner;
                    // The frame runner is wrapped in a RunnerFrameCallback so the choreographer
                    // can call it on the next frame.
                    scheduler.choreographer.postFrameCallback(new RunnerFrameCallback(taskRunner));
                    return;
                }
                return;
            case 1:
                ((CarouselLayoutManager) this.target).W0();
                return;
            case 2:
                // An unset field is treated as an uninitialized property. Intrinsics throws an
                // exception naming "callback" instead of returning.
                ow<sv, nv> resultCallback = ((px) this.target).f;
                if (resultCallback != null) {
                    resultCallback.d(new tv("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context."));
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("callback");
                    // This statement is never reached because the call above always throws. It
                    // only satisfies Java's rule that the case cannot fall through.
                    throw null;
                }
            case 3:
                FirebaseMessaging firebaseMessaging = (FirebaseMessaging) this.target;
                if (firebaseMessaging.g.a()) {
                    firebaseMessaging.e();
                    return;
                }
                return;
            case 4:
                ee0 owner = (ee0) this.target;
                hf0 ownerManager = owner.e0;
                Bundle bundle = owner.s;
                ownerManager.t.b(bundle);
                // The Bundle is handed on once and then cleared, so running this task a second
                // time would pass null.
                owner.s = null;
                return;
            case 5:
                LoadModuleDecoratorTimeout.a((LoadOperationState) this.target);
                return;
            // Any kind other than 0 to 5 treats the target as a Function0.
            default:
                ((Function0) this.target).invoke();
                return;
        }
    }
}
