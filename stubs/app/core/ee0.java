// Stand-in for the fragment library's fragment: its manager and the state saved for it.
package app.core;

import android.os.Bundle;

public final class ee0 {
    public hf0 e0 = new hf0();
    public Bundle s;
}
