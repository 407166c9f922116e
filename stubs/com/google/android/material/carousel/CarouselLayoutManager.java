// Stand-in for the material library's carousel layout manager: W0 refreshes its keyline state.
package com.google.android.material.carousel;

public class CarouselLayoutManager {
    public int keylineRefreshes;

    public void W0() {
        keylineRefreshes++;
    }
}
