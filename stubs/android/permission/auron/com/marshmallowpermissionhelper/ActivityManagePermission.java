// Stand-in for the marshmallowpermissionhelper ActivityManagePermission: an AppCompatActivity whose
// askCompactPermissions reports granted at once if all are held, else asks through ActivityCompat.requestPermissions
// and reports granted / denied / forever denied from the answer.
package permission.auron.com.marshmallowpermissionhelper;

import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

public class ActivityManagePermission extends AppCompatActivity {

    private PermissionResult pendingResult;

    public void askCompactPermissions(String[] permissions, PermissionResult permissionResult) {
        if (PermissionRequests.allGranted(this, permissions)) {
            permissionResult.permissionGranted();
            return;
        }
        pendingResult = permissionResult;
        ActivityCompat.requestPermissions(this, permissions, PermissionRequests.REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionRequests.REQUEST_CODE) {
            PermissionResult result = pendingResult;
            pendingResult = null;
            PermissionRequests.report(this, permissions, grantResults, result);
        }
    }
}
