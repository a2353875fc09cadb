// Stand-in helper shared by ActivityManagePermission and FragmentManagePermission (marshmallowpermissionhelper):
// the permission check and the granted / denied / forever-denied verdict on a request's answer.
package permission.auron.com.marshmallowpermissionhelper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

final class PermissionRequests {

    static final int REQUEST_CODE = 200;

    private PermissionRequests() {
    }

    static boolean allGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** An empty answer (request cancelled) counts as denied; a denial without rationale as forever denied. */
    static void report(Activity activity, String[] permissions, int[] grantResults, PermissionResult result) {
        if (result == null) {
            return;
        }
        if (grantResults.length == 0) {
            result.permissionDenied();
            return;
        }
        boolean denied = false, rationale = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied = true;
                rationale |= activity != null && ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
            }
        }
        if (!denied) {
            result.permissionGranted();
        } else if (rationale) {
            result.permissionDenied();
        } else {
            result.permissionForeverDenied();
        }
    }
}
