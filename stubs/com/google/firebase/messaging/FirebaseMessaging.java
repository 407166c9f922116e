// Stand-in for Firebase messaging: g tells whether auto-init is on, e starts a token sync.
package com.google.firebase.messaging;

public class FirebaseMessaging {
    public static final class AutoInit {
        public boolean enabled;

        public boolean a() {
            return enabled;
        }
    }

    public final AutoInit g = new AutoInit();
    public int syncsStarted;

    public void e() {
        syncsStarted++;
    }
}
