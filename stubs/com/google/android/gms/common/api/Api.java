// Stand-in for Play services' API descriptor, named after the service it reaches.
package com.google.android.gms.common.api;

public final class Api {
    public interface ApiOptions {
        final class NoOptions implements ApiOptions {
        }

        NoOptions NO_OPTIONS = new NoOptions();
    }

    public final String name;

    public Api(String name) {
        this.name = name;
    }
}
