package listeners;

import android.widget.CompoundButton;

import com.dratalio.USBDetector.MainActivity;

public final class AutoRefreshListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity activity;

    public AutoRefreshListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        // The listing is redrawn at once in the form the checkbox now asks for.
        activity.verbose = checked;
        MainActivity.refreshDevices(activity);
    }
}
