package listeners;

import android.view.View;

import com.dratalio.USBDetector.MainActivity;

public final class ModeClickListener implements View.OnClickListener {
    // 0 is the Scan button; 1 (USB) and 2 (Bluetooth) are the radios, whose kind is the mode.
    public final int kind;
    public final MainActivity activity;

    public ModeClickListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        if (kind != 0) {
            activity.mode = kind;
        }
        // Refreshing at once keeps the listing in step with the checked radio.
        MainActivity.refreshDevices(activity);
    }
}
