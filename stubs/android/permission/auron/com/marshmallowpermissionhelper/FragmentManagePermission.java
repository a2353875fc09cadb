// Stand-in for the marshmallowpermissionhelper FragmentManagePermission: a support Fragment whose
// askCompactPermissions reports granted at once if all are held, else asks through Fragment.requestPermissions
// and reports granted / denied / forever denied from the answer.
package permission.auron.com.marshmallowpermissionhelper;

import android.support.v4.app.Fragment;

public class FragmentManagePermission extends Fragment {

    private PermissionResult pendingResult;

    public void askCompactPermissions(String[] permissions, PermissionResult permissionResult) {
        if (getContext() == null) {
            return; // not attached: there is no activity to ask through
        }
        if (PermissionRequests.allGranted(getContext(), permissions)) {
            permissionResult.permissionGranted();
            return;
        }
        pendingResult = permissionResult;
        requestPermissions(permissions, PermissionRequests.REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionRequests.REQUEST_CODE) {
            PermissionResult result = pendingResult;
            pendingResult = null;
            PermissionRequests.report(getActivity(), permissions, grantResults, result);
        }
    }
}
