// Stand-in for the transition library's captured values of one view.
package app.core;

import android.view.View;

import java.util.ArrayList;

public final class TransitionValues {
    public final View view;
    /** The transitions that captured values of this view. */
    public final ArrayList<Transition> targetedTransitions = new ArrayList<>();

    public TransitionValues(View view) {
        this.view = view;
    }
}
