package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Stand-in for the permission library's helper, written from this app's calls, on the support
 * library's permission calls.
 */
public final class b_2 {
    private b_2() {
    }

    /**
     * Whether all the permissions are granted.
     */
    public static boolean a(Context context, String[] perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * Asks for the permissions; the answer comes to the activity with that request code.
     */
    public static void a(Activity activity, int requestCode, String[] perms) {
        // Asks at once with no rationale dialog, unlike the library, which may show one first.
        ActivityCompat.requestPermissions(activity, perms, requestCode);
    }
}
