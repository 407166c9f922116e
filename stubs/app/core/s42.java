// Stand-in for the transition library's captured values of one view.
package app.core;

import android.view.View;

import java.util.ArrayList;

public final class s42 {
    public final View b;
    /** The transitions that captured values of this view. */
    public final ArrayList<l42> c = new ArrayList<>();

    public s42(View view) {
        this.b = view;
    }
}
