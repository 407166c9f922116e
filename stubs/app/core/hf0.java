// Stand-in for the fragment library's manager: t restores the child state handed to it.
package app.core;

import android.os.Bundle;

public final class hf0 {
    public static final class a {
        public Bundle restored;

        public void b(Bundle state) {
            restored = state;
        }
    }

    public final a t = new a();
}
