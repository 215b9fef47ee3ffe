/*
 * Adapts an ActivityResultCallback for MainActivity: each result is passed to a
 * PermissionRequestContract bound to the given activity, which lists the devices again on a grant.
 */
package callbacks;

import androidx.activity.result.ActivityResultCallback;

import com.dratalio.USBDetector.MainActivity;

import listeners.PermissionRequestContract;

public final class ActivityContract implements ActivityResultCallback {
    // A grant is handled as for the BLUETOOTH_CONNECT request.
    public final PermissionRequestContract permissionCallback = new PermissionRequestContract();

    public ActivityContract(MainActivity activity) {
        permissionCallback.activity = activity;
    }

    @Override
    public final void onActivityResult(Object granted) {
        permissionCallback.onActivityResult(granted);
    }
}
