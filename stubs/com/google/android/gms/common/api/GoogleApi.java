// Stand-in for Play services' client base: the client's context and API.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApi {
    public static final class Settings {
        public static final Settings DEFAULT_SETTINGS = new Settings();
    }

    public final Context context;
    public final Api api;

    public GoogleApi(Context context, Api api) {
        this.context = context;
        this.api = api;
    }
}
