// Stand-in for the marshmallowpermissionhelper PermissionResult: how askCompactPermissions reports its outcome.
package permission.auron.com.marshmallowpermissionhelper;

public interface PermissionResult {

    void permissionGranted();

    void permissionDenied();

    /** Denied, and the system will no longer show a rationale (the user chose "don't ask again"). */
    void permissionForeverDenied();
}
