// Stand-in for the transition library's listener adapter: every event is ignored until overridden.
package app.core;

public class TransitionListenerAdapter implements Transition.TransitionListener {
    @Override
    public void onTransitionEnd(Transition transition) {
    }

    @Override
    public void onTransitionStart(Transition transition) {
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }

    @Override
    public void onTransitionCancel(Transition transition) {
    }
}
