// Stand-in for Play services' success listener wrapping a function of the result.
package app.core;

import java.util.function.Consumer;

public final class SuccessListenerAdapter implements ScanTask.SuccessListener {
    public final Consumer<Object> function;
    public final int kind;

    public SuccessListenerAdapter(Consumer<Object> function, int kind) {
        this.function = function;
        this.kind = kind;
    }

    @Override
    public void onSuccess(Object result) {
        function.accept(result);
    }
}
