/*
 * Wraps the platform's default thread factory so each thread it creates is named with a fixed
 * prefix plus a running number kept in an atomic counter.
 */
package app.core;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class BillingThreadFactory implements ThreadFactory {
    public final ThreadFactory delegate;
    public final AtomicInteger counter;

    public BillingThreadFactory(com.android.billingclient.api.b client) {
        this.delegate = Executors.defaultThreadFactory();
        this.counter = new AtomicInteger(1);
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = this.delegate.newThread(runnable);
        // getAndIncrement returns the old value, so the first thread is suffixed 1, the next 2,
        // and so on, even across threads calling concurrently.
        thread.setName("PlayBillingLibrary-" + this.counter.getAndIncrement());
        return thread;
    }
}
