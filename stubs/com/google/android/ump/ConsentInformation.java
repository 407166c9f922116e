// Stand-in for the consent SDK's consent state: a plain stand-in that lets ads be requested.
package com.google.android.ump;

public final class ConsentInformation {
    /**
     * Always true here, whereas the consent SDK answers from the user's consent status.
     */
    public boolean canRequestAds() {
        return true;
    }
}
