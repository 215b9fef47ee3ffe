package util;

public final class ModeIndex {
    private ModeIndex() {
    }

    // Mode 1 (USB) gives index 0 and mode 2 (Bluetooth) gives 1. Every other mode falls outside
    // both, so refreshDevices lists nothing for it.
    public static int of(int mode) {
        return mode - 1;
    }
}
