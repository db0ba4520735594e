/*
 * Defines what the plugin's handlers need from Bluetooth: opening and closing the adapter,
 * scanning with results pushed to a BleOptions receiver, keeping the list of tracked devices, and
 * handing out one connection object per device id. Extending the permission-result listener lets
 * the activity binding deliver location answers here, and ActivityHolder gives it the activity to
 * request them through. Device and discovery calls fail with code 10000 until openAdapter has
 * succeeded, as the tests show.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;

import app.ble.gatt.BleDeviceConnection;
import app.ble.gatt.BluetoothAdapterState;
import app.ble.listener.BleOptions;
import app.ble.plugin.ActivityHolder;
import app.util.callback.Callback;

import io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener;

import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.List;

/**
 * The handlers call into this interface and turn a thrown BleException into its code and message,
 * so implementations report failures by throwing it.
 */
public interface BleManager2 extends RequestPermissionsResultListener, ActivityHolder {

    boolean isPermissionRequired();

    void requestPermissions(Function1<? super Boolean, Unit> completed);

    BluetoothAdapterState getAdapterState();

    void checkBluetoothState(Callback<Boolean> callback);

    /**
     * The callback gets a kotlin Result, which Java callers read through Results' isSuccess and
     * exceptionOrNull.
     */
    void openAdapter(Function1<? super Result<Unit>, Unit> callback);

    void closeAdapter();

    void clearDevices();

    /**
     * DeviceFoundHandler passes itself here each time its channel gains a listener, so the latest
     * subscriber's handler receives scan results.
     */
    void setOptions(BleOptions options);

    /**
     * The handler reads interval as an Integer, so this long never exceeds the int range and is 0
     * when the argument is absent.
     */
    void startDiscovery(
            List<String> services,
            boolean allowDuplicatesKey,
            long interval,
            Function1<? super Result<Unit>, Unit> callback);

    void stopDiscovery();

    void refreshDeviceTime();

    void removeDevice(String deviceId);

    BleDeviceConnection getDevice(String deviceId);

    List<BluetoothDevice> getDevices();
}
