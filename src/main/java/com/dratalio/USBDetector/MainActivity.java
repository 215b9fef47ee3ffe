/*
 * Shows as text either the USB devices and accessories attached to the device or its bonded
 * Bluetooth devices, depending on the mode field. The constructor registers the activity-result
 * launchers. onCreate binds the views, derives mode and the radio buttons from boolean resources,
 * and attaches the click, check-change and insets listeners. refreshDevices then reads mode and
 * verbose to fill outputText, plus accessoryText in USB mode. In Bluetooth mode it may instead
 * launch the BLUETOOTH_CONNECT permission request or the enable-Bluetooth request and return
 * without listing. Errors in either branch are caught and reported through showErrorDialog.
 */
package com.dratalio.USBDetector;

import listeners.AutoRefreshListener;
import listeners.InsetsListener;
import listeners.ModeClickListener;
import listeners.PermissionRequestContract;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import app.contracts.SimpleResultContract;

import util.ModeIndex;

import results.EnableBluetoothCallback;

import callbacks.ActivityContract;

import java.util.HashMap;
import java.util.Iterator;

public class MainActivity extends AppCompatActivity {
    public static final int MODE_USB = 0;
    public TextView accessoryText;
    public CheckBox autoRefreshCheckBox;
    public RadioButton bluetoothRadio;
    public LinearLayout rootLayout;
    public Button scanButton;
    /**
     * The constructor sets this to 1, and onCreate may set it to 1 or 2. refreshDevices maps it
     * through ModeIndex.of: index 0 takes the USB branch, 1 the Bluetooth branch, and any other
     * index does nothing.
     */
    public int mode;
    public TextView outputText;
    public RadioButton usbRadio;
    /**
     * When true, USB output uses each device's and accessory's toString, and Bluetooth output uses
     * a tab-separated detail row, instead of the short forms.
     */
    public boolean verbose;
    /**
     * Launched with the enable-Bluetooth intent when the adapter is missing or turned off.
     */
    public final ActivityResultLauncher enableBluetoothLauncher;
    /**
     * Takes a single permission name and, through SimpleResultContract kind 0, reports a Boolean
     * grant to PermissionRequestContract.
     */
    public final ActivityResultLauncher requestPermissionLauncher;

    /**
     * Registration runs in the constructor because AndroidX requires registerForActivityResult to
     * be called before the activity reaches STARTED; registering later throws.
     */
    public MainActivity() {
        verbose = false;
        mode = 1;
        SimpleResultContract permissionContract = new SimpleResultContract(0);
        PermissionRequestContract permissionCallback = new PermissionRequestContract();
        // The callback is given this activity through its activity field.
        permissionCallback.activity = this;
        requestPermissionLauncher = registerForActivityResult(permissionContract, permissionCallback);
        ActivityResultContracts.StartActivityForResult startContract = new ActivityResultContracts.StartActivityForResult();
        enableBluetoothLauncher = registerForActivityResult(startContract, new EnableBluetoothCallback());
        SimpleResultContract refreshContract = new SimpleResultContract(0);
        registerForActivityResult(refreshContract, new ActivityContract(this));
    }

    /**
     * Static and takes the activity explicitly. It reads mode and verbose and writes the text
     * views, so it must run after onCreate has bound them.
     */
    public static void refreshDevices(MainActivity mainActivity) {
        String bondName;
        String stateName;
        int modeIndex = ModeIndex.of(mainActivity.mode);
        if (modeIndex == 0) {
            // Lists attached USB devices and accessories.
            try {
                UsbManager usbManager = (UsbManager) mainActivity.getSystemService("usb");
                if (usbManager != null) {
                    // Both views are cleared before listing, so an empty device and accessory list
                    // leaves them blank.
                    mainActivity.accessoryText.setText("");
                    mainActivity.outputText.setText("");
                    HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
                    Iterator<UsbDevice> iterator = deviceList.values().iterator();
                    if (deviceList.size() >= 1) {
                        while (iterator.hasNext()) {
                            UsbDevice device = iterator.next();
                            if (device != null) {
                                if (mainActivity.verbose) {
                                    mainActivity.outputText.append(device.toString());
                                } else {
                                    // The short form writes fixed fields, then one line per
                                    // configuration and one per interface, then manufacturer,
                                    // vendor and version. A device with two configurations gets
                                    // Configuration[0] and Configuration[1] lines.
                                    mainActivity.outputText.append(String.format("Product Name:  %s\nProduct ID:  %d\nDevice Class:  %d\nDevice ID:  %d\nDevice Name:  %s\nDevice Protocol:  %d\nDevice Subclass:  %d\n", device.getProductName(), device.getProductId(), device.getDeviceClass(), device.getDeviceId(), device.getDeviceName(), device.getDeviceProtocol(), device.getDeviceSubclass()));
                                    String selfPoweredText = "self powered";
                                    for (int i = 0; i < device.getConfigurationCount(); i++) {
                                        TextView textView = mainActivity.outputText;
                                        String powerText = "not self powered";
                                        if (device.getConfiguration(i).isSelfPowered()) {
                                            powerText = selfPoweredText;
                                        }
                                        textView.append(String.format("Configuration[%d] = %s (%s)\n", i, device.getConfiguration(i).getName(), powerText));
                                    }
                                    for (int i = 0; i < device.getInterfaceCount(); i++) {
                                        mainActivity.outputText.append(String.format("Interface[%d] = %s\n", i, device.getInterface(i).getName()));
                                    }
                                    mainActivity.outputText.append(String.format("Manufacturer Name:  %s\nProduct ID:  %d\nVendor ID:  %d\nVersion:  %s\n", device.getManufacturerName(), device.getProductId(), device.getVendorId(), device.getVersion()));
                                }
                            }
                        }
                    }
                    UsbAccessory[] accessoryList = usbManager.getAccessoryList();
                    // A null accessory list leaves accessoryText empty.
                    if (accessoryList != null) {
                        for (UsbAccessory usbAccessory : accessoryList) {
                            if (usbAccessory != null) {
                                if (mainActivity.verbose) {
                                    mainActivity.accessoryText.append(usbAccessory.toString());
                                } else {
                                    mainActivity.accessoryText.append("Description:  " + usbAccessory.getDescription() + "\nManufacturer:  " + usbAccessory.getManufacturer() + "\nModel:  " + usbAccessory.getModel() + "\nURI:  " + usbAccessory.getUri() + "\nVersion:  " + usbAccessory.getVersion() + "\n");
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception thrown while listing ends here. Text appended before it stays in
                // the views, and the error appears in a dialog titled USB.
                mainActivity.showErrorDialog("USB", e.toString());
            }
        } else if (modeIndex == 1) {
            // Lists bonded Bluetooth devices, asking for permission or to enable Bluetooth first if needed.
            int sdkInt = Build.VERSION.SDK_INT;
            // outputText is cleared first, so it stays empty when the method returns early to
            // request the permission or to enable Bluetooth.
            mainActivity.outputText.setText("");
            try {
                BluetoothManager bluetoothManager = mainActivity.getSystemService(BluetoothManager.class);
                // If getSystemService returns null, getAdapter throws and the catch shows the BLE
                // error dialog.
                BluetoothAdapter adapter = bluetoothManager.getAdapter();
                // From API 31, BLUETOOTH_CONNECT must be granted before Bluetooth is asked to be
                // enabled or bonded devices are read. Without it, the permission is requested and
                // the method returns.
                if (sdkInt >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(mainActivity.getApplicationContext(), "android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED) {
                    mainActivity.requestPermissionLauncher.launch("android.permission.BLUETOOTH_CONNECT");
                    return;
                }
                // A null adapter also launches the enable request. After either launch, the list
                // is shown only once this method runs again.
                if (adapter == null || !adapter.isEnabled()) {
                    mainActivity.enableBluetoothLauncher.launch(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"));
                    return;
                }
                int[] states = {BluetoothProfile.STATE_DISCONNECTED, BluetoothProfile.STATE_CONNECTED, BluetoothProfile.STATE_CONNECTING, BluetoothProfile.STATE_DISCONNECTING};
                String deviceText = "";
                // The loop body runs once, with profile equal to GATT_SERVER, which is also the
                // profile passed to getConnectionState.
                for (int profile = BluetoothProfile.GATT_SERVER; profile <= BluetoothProfile.GATT_SERVER; profile++) {
                    bluetoothManager.getDevicesMatchingConnectionStates(profile, states);
                    // Only bonded devices are listed, connected or not, and each one adds one line
                    // to deviceText.
                    for (BluetoothDevice device : adapter.getBondedDevices()) {
                        if (mainActivity.verbose) {
                            int type = device.getType();
                            String typeName = "";
                            // Type codes outside the four named constants leave typeName empty.
                            // For example, a DEVICE_TYPE_LE device gets the name DEVICE_TYPE_LE.
                            if (type != BluetoothDevice.DEVICE_TYPE_UNKNOWN) {
                                if (type != BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                                    if (type != BluetoothDevice.DEVICE_TYPE_LE) {
                                        if (type == BluetoothDevice.DEVICE_TYPE_DUAL) {
                                            typeName = "DEVICE_TYPE_DUAL";
                                        }
                                    } else {
                                        typeName = "DEVICE_TYPE_LE";
                                    }
                                } else {
                                    typeName = "DEVICE_TYPE_CLASSIC";
                                }
                            } else {
                                typeName = "DEVICE_TYPE_UNKNOWN";
                            }
                            // Connection state is read for the current profile, and a state value
                            // not listed below gives an empty name.
                            int connectionState = bluetoothManager.getConnectionState(device, profile);
                            if (connectionState != BluetoothProfile.STATE_DISCONNECTED) {
                                if (connectionState != BluetoothProfile.STATE_CONNECTING) {
                                    if (connectionState != BluetoothProfile.STATE_CONNECTED) {
                                        if (connectionState == BluetoothProfile.STATE_DISCONNECTING) {
                                            stateName = "STATE_DISCONNECTING";
                                        } else {
                                            stateName = "";
                                        }
                                    } else {
                                        stateName = "STATE_CONNECTED";
                                    }
                                } else {
                                    stateName = "STATE_CONNECTING";
                                }
                            } else {
                                stateName = "STATE_DISCONNECTED";
                            }
                            int bondState = device.getBondState();
                            if (bondState == BluetoothDevice.BOND_NONE) {
                                bondName = "BOND_NONE";
                            } else if (bondState == BluetoothDevice.BOND_BONDING) {
                                bondName = "BOND_BONDING";
                            } else {
                                // BOND_BONDED is checked last, so any other bond value maps to an
                                // empty string.
                                bondName = bondState == BluetoothDevice.BOND_BONDED ? "BOND_BONDED" : "";
                            }
                            // Verbose rows are tab-separated in the order name, type, bond state,
                            // connection state, address and Bluetooth class. A null name is
                            // written as the text null by string concatenation.
                            deviceText = deviceText + device.getName() + "\t" + typeName + "\t" + bondName + "\t" + stateName + "\t" + device.getAddress() + "\t" + device.getBluetoothClass().toString() + "\n";
                        } else {
                            deviceText = deviceText + device.getName() + "\n";
                        }
                    }
                }
                // Unlike the USB branch, the text is built up in a string and set once, so an
                // exception partway through the loop leaves outputText empty.
                mainActivity.outputText.setText(deviceText);
            } catch (Exception e) {
                // Errors from the Bluetooth calls are shown in a dialog titled BLE instead of
                // ending the activity.
                mainActivity.showErrorDialog("BLE", e.toString());
            }
        }
    }

    /**
     * Shows an AlertDialog with the given title and message, using this activity as its context.
     */
    public final void showErrorDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Dialog parameters: message, title, icon and an "x" button without a listener.
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setIcon(R.drawable.error_icon);
        // A null listener still lets the button dismiss the dialog.
        builder.setPositiveButton("x", null);
        builder.create().show();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        Window window = getWindow();
        // The light status bar and light navigation bar flags are OR-ed into the current
        // visibility, so flags already set are kept.
        window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        // The views must be bound before the listeners below are attached and before
        // refreshDevices runs, since it writes accessoryText and outputText.
        this.rootLayout = findViewById(R.id.main);
        this.scanButton = findViewById(R.id.scan_button);
        this.autoRefreshCheckBox = findViewById(R.id.verbose_check);
        this.accessoryText = findViewById(R.id.accessory_text);
        this.outputText = findViewById(R.id.output_text);
        this.usbRadio = findViewById(R.id.usb_radio);
        this.bluetoothRadio = findViewById(R.id.bluetooth_radio);
        // The same listener type serves the scan button and both radios, which are told apart by
        // the second argument 0, 1 or 2.
        this.scanButton.setOnClickListener(new ModeClickListener(this, 0));
        this.autoRefreshCheckBox.setOnCheckedChangeListener(new AutoRefreshListener(this));
        // mode_usb wins when both booleans are true. When neither is true, mode keeps the 1 set in
        // the constructor.
        if (getResources().getBoolean(R.bool.mode_usb)) {
            this.mode = 1;
        } else if (getResources().getBoolean(R.bool.mode_bluetooth)) {
            this.mode = 2;
        }
        // Each radio's checked state follows its own boolean, so both or neither can start
        // checked, whatever mode holds.
        this.usbRadio.setChecked(getResources().getBoolean(R.bool.mode_usb));
        this.usbRadio.setOnClickListener(new ModeClickListener(this, 1));
        this.bluetoothRadio.setChecked(getResources().getBoolean(R.bool.mode_bluetooth));
        this.bluetoothRadio.setOnClickListener(new ModeClickListener(this, 2));
        InsetsListener insetsListener = new InsetsListener(this, window);
        // Window insets on the root layout are handled by InsetsListener, which is given the
        // activity and its window.
        ViewCompat.setOnApplyWindowInsetsListener(this.rootLayout, insetsListener);
    }
}
