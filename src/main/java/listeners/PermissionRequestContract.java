package listeners;

import androidx.activity.result.ActivityResultCallback;

import com.dratalio.USBDetector.MainActivity;

public final class PermissionRequestContract implements ActivityResultCallback {
    public MainActivity activity;

    @Override
    public final void onActivityResult(Object granted) {
        // refreshDevices returned to ask for the permission, so a grant lists again; a denial
        // leaves the listing empty.
        if (Boolean.TRUE.equals(granted)) {
            MainActivity.refreshDevices(activity);
        }
    }
}
