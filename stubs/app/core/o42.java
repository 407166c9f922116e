// Stand-in for the transition library's listener adapter: every event is ignored until overridden.
package app.core;

public class o42 implements l42.f {
    @Override
    public void a(l42 transition) {
    }

    @Override
    public void b(l42 transition) {
    }

    @Override
    public void c(l42 transition) {
    }

    @Override
    public void d(l42 transition) {
    }

    @Override
    public void e(l42 transition) {
    }
}
