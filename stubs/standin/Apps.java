// Shared by the stand-ins: whether an app (a store, HMS Core, Play services) is installed on this
// device.
package standin;

import android.content.Context;
import android.content.pm.PackageManager;

public final class Apps {
    private Apps() {}

    public static boolean installed(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
