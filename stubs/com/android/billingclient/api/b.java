// Stand-in for the Play billing client. It answers that nothing was bought; only a test's own call
// to setPurchasedForTest changes that. Its worker threads come from BillingThreadFactory.
package com.android.billingclient.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import app.core.BillingThreadFactory;

public final class b {
    public final ExecutorService executor = Executors.newCachedThreadPool(new BillingThreadFactory(this));
    private volatile boolean purchased;

    /** Answers on the main thread whether the ad-free purchase is owned. */
    public void queryPurchasesAsync(Consumer<Boolean> listener) {
        Handler main = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            boolean owned = purchased;
            main.post(() -> listener.accept(owned));
        });
    }

    public void setPurchasedForTest(boolean owned) {
        purchased = owned;
    }
}
