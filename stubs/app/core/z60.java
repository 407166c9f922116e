// Stand-in for the runtime library's empty list.
package app.core;

import java.util.Collections;
import java.util.List;

public final class z60 {
    public static final List<Object> p = Collections.emptyList();
}
