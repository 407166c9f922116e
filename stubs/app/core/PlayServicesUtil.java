// Stand-in for Play services' version check: the installed Play services version, 0 when absent.
package app.core;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PlayServicesUtil {
    public static int getApkVersion(Context context) {
        try {
            return (int) context.getPackageManager().getPackageInfo("com.google.android.gms", 0)
                    .getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
