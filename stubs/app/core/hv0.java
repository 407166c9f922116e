// Stand-in for the activity-result library's launcher: starts the given intent for a result.
package app.core;

import android.content.Intent;

public interface hv0 {
    void invoke(Intent input);
}
