// Stand-in for Play services' module install client. The module ships with the camera scanner
// stand-in, so a feature request completes, on the main thread, with the feature.
package app.core;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;

public final class ScannerModuleClient extends GoogleApi {
    public static final Api API = new Api("ModuleInstall.API");

    public ScannerModuleClient(Context context, Activity activity, Api api, Api.ApiOptions options,
            GoogleApi.Settings settings) {
        super(context, api);
    }

    public ScanTask requestFeature(ModuleFeatures feature) {
        ScanTask task = new ScanTask();
        UiExecutors.MAIN.execute(() -> task.setResult(feature));
        return task;
    }
}
