/*
 * Drives MainActivity end to end under Robolectric. Each test builds a freshly set-up activity,
 * fakes USB and Bluetooth hardware through shadows, clicks the controls, and then reads the two
 * text views and any dialog. The helpers attach one USB device with an accessory, install one
 * bonded Bluetooth device on an enabled adapter, and answer the last BLUETOOTH_CONNECT request by
 * calling onRequestPermissionsResult directly. Grants go through the application shadow, so a test
 * grants before it answers or clicks if the listing is to succeed.
 */
package com.dratalio.USBDetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.DialogInterface;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public final class MainActivityTest {
    private static final String CONNECT = "android.permission.BLUETOOTH_CONNECT";
    private MainActivity activity;

    @Before
    public void start() {
        // setup() runs the lifecycle through to resumed, so every test starts from the visible
        // screen.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startShowsTheControlsInUsbMode() {
        assertEquals("Scan", activity.scanButton.getText().toString());
        assertEquals("Verbose", activity.autoRefreshCheckBox.getText().toString());
        assertTrue(activity.usbRadio.isChecked());
        assertTrue(!activity.bluetoothRadio.isChecked());
        assertEquals("", activity.outputText.getText().toString());
        assertEquals("", activity.accessoryText.getText().toString());
    }

    @Test
    public void scanListsUsbDevicesAndAccessoriesOnce() {
        // With no hardware attached, a Scan leaves both views empty.
        activity.scanButton.performClick();
        assertEquals("", activity.outputText.getText().toString());
        assertEquals("", activity.accessoryText.getText().toString());

        attachUsb();
        // After two Scans in a row, the indexOf/lastIndexOf check proves that the listing replaces
        // the old text instead of appending to it.
        activity.scanButton.performClick();
        activity.scanButton.performClick();
        String output = activity.outputText.getText().toString();
        assertEquals(output.indexOf("Product Name:  Stick\n"), output.lastIndexOf("Product Name:  Stick\n"));
        // 22136 is 0x5678 and 4660 is 0x1234 from attachUsb, both shown in decimal.
        assertTrue(output.startsWith("Product Name:  Stick\nProduct ID:  22136\n"));
        // Configuration attributes of 0x40 read as self powered, and 0 reads as not self powered.
        assertTrue(output.contains("Configuration[0] = powered (self powered)\n"));
        assertTrue(output.contains("Configuration[1] = bus (not self powered)\n"));
        assertTrue(output.contains("Interface[0] = storage\n"));
        // The accessory view lists its fields alphabetically by label, independent of the
        // constructor order.
        assertTrue(output.endsWith("Manufacturer Name:  Maker\nProduct ID:  22136\nVendor ID:  4660\nVersion:  1.00\n"));
        assertEquals("Description:  Desc\nManufacturer:  Maker\nModel:  Model\nURI:  http://u\nVersion:  2.0\n",
                activity.accessoryText.getText().toString());
    }

    @Test
    public void verboseListsAgainAtOnceAndBack() {
        attachUsb();
        UsbManager usbManager = activity.getSystemService(UsbManager.class);
        // Checking the box alone lists again, and with verbose on each view holds the platform
        // toString of the device and of the accessory.
        activity.autoRefreshCheckBox.setChecked(true);
        assertEquals(usbManager.getDeviceList().values().iterator().next().toString(), activity.outputText.getText().toString());
        assertEquals(usbManager.getAccessoryList()[0].toString(), activity.accessoryText.getText().toString());
        activity.autoRefreshCheckBox.setChecked(false);
        // Unchecking brings back the formatted listing.
        assertTrue(activity.outputText.getText().toString().startsWith("Product Name:  Stick\n"));

        // The class 0x240404 is printed as 240404 in hex without a prefix, after the tab-separated
        // name, type, bond state, connection state and address.
        BluetoothDevice device = bondedDevice("Headset", new BluetoothClass(0x240404));
        shadowOf(activity.getApplication()).grantPermissions(CONNECT);
        activity.bluetoothRadio.performClick();
        activity.autoRefreshCheckBox.setChecked(true);
        assertEquals("Headset\tDEVICE_TYPE_CLASSIC\tBOND_BONDED\tSTATE_DISCONNECTED\t" + device.getAddress() + "\t240404\n",
                activity.outputText.getText().toString());
    }

    @Test
    public void radiosSwitchTheListing() {
        attachUsb();
        bondedDevice("Headset", null);
        shadowOf(activity.getApplication()).grantPermissions(CONNECT);
        // A radio click both sets the mode and lists, and the plain Bluetooth row is just the
        // name.
        activity.bluetoothRadio.performClick();
        assertTrue(!activity.usbRadio.isChecked());
        assertEquals("Headset\n", activity.outputText.getText().toString());
        activity.usbRadio.performClick();
        assertTrue(activity.outputText.getText().toString().startsWith("Product Name:  Stick\n"));
    }

    @Test
    public void bluetoothOffAsksToEnableItAndListsNothing() {
        bondedDevice("Headset", null);
        // This must come after bondedDevice, which enables the adapter.
        shadowOf(adapter()).setEnabled(false);
        activity.bluetoothRadio.performClick();
        // From API 31 the enable request needs BLUETOOTH_CONNECT too, so that is asked for first.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(activity.getApplication()).grantPermissions(CONNECT);
        // 0 is PERMISSION_GRANTED, and the shadow grant above is what lets the activity go on to
        // the enable request.
        answerPermissionRequest(0);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivity().getAction());
        // Nothing is listed while Bluetooth is off.
        assertEquals("", activity.outputText.getText().toString());
    }

    @Test
    public void connectPermissionIsAskedForAndAGrantLists() {
        bondedDevice("Headset", null);
        activity.bluetoothRadio.performClick();
        ShadowActivity.PermissionsRequest denied = answerPermissionRequest(-1);
        // A denial neither lists nor asks again.
        assertSame(denied, shadowOf(activity).getLastRequestedPermission());
        assertEquals("", activity.outputText.getText().toString());

        // Scan asks again because the permission is still missing, and this time the grant lists
        // the headset.
        activity.scanButton.performClick();
        shadowOf(activity.getApplication()).grantPermissions(CONNECT);
        answerPermissionRequest(0);
        assertEquals("Headset\n", activity.outputText.getText().toString());
    }

    @Test
    public void listingFailureShowsTheErrorDialog() {
        // A device without a class makes the verbose row throw.
        bondedDevice("Headset", null);
        shadowOf(activity.getApplication()).grantPermissions(CONNECT);
        // Verbose is on before the radio click, so the click itself runs the verbose listing that
        // fails.
        activity.autoRefreshCheckBox.setChecked(true);
        activity.bluetoothRadio.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("BLE", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("java.lang.NullPointerException"));
        // The error dialog is titled BLE, shows the exception text and has a positive button
        // labelled x.
        assertEquals("x", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        ImageView icon = (ImageView) dialog.findViewById(android.R.id.icon);
        assertEquals(R.drawable.error_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // A failed listing leaves the output empty.
        assertEquals("", activity.outputText.getText().toString());
    }

    private void attachUsb() {
        UsbInterface storage = new UsbInterface(0, 0, "storage", 8, 6, 80);
        // The bus configuration below has no interfaces, so only powered contributes an
        // Interface[0] line.
        storage.setEndpoints(new UsbEndpoint[0]);
        UsbConfiguration powered = new UsbConfiguration(1, "powered", 0x40, 50);
        powered.setInterfaces(new UsbInterface[] {storage});
        UsbConfiguration bus = new UsbConfiguration(2, "bus", 0, 50);
        bus.setInterfaces(new UsbInterface[0]);
        // Vendor 0x1234 and product 0x5678 are the IDs that the listing tests expect in decimal.
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 8, 6, 80, "Maker", "Stick", "1.00",
                new UsbConfiguration[] {powered, bus}, "serial", false, false, false, false, false).build(new IUsbSerialReader.Default());
        UsbManager usbManager = activity.getSystemService(UsbManager.class);
        // Passing true also gives the app permission for the device.
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
        shadowOf(usbManager).setAttachedUsbAccessory(new UsbAccessory("Maker", "Model", "Desc", "2.0", "http://u", "serial"));
    }

    private BluetoothAdapter adapter() {
        // The adapter comes from BluetoothManager, so its shadow is the one the activity reads.
        return activity.getSystemService(BluetoothManager.class).getAdapter();
    }

    private BluetoothDevice bondedDevice(String name, BluetoothClass bluetoothClass) {
        // The address is fixed, and each call replaces the bonded set with this single device.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(device).setBluetoothClass(bluetoothClass);
        // Enabling here means a test that wants Bluetooth off has to disable it afterwards.
        shadowOf(adapter()).setEnabled(true);
        shadowOf(adapter()).setBondedDevices(Collections.singleton(device));
        return device;
    }

    private ShadowActivity.PermissionsRequest answerPermissionRequest(int grantResult) {
        // The latest request is answered; its first name must be BLUETOOTH_CONNECT, and one result
        // is sent for it.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(CONNECT, request.requestedPermissions[0]);
        // The result is delivered with the request's own code and names, as the system would
        // deliver it after its dialog.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {grantResult});
        return request;
    }
}
