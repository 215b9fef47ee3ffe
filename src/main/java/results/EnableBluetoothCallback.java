package results;

import androidx.activity.result.ActivityResultCallback;

public final class EnableBluetoothCallback implements ActivityResultCallback {
    @Override
    public final void onActivityResult(Object result) {
        // The listing is not retried after the enable request: the next Scan lists the devices.
    }
}
