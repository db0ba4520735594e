package app.ble;

import android.bluetooth.BluetoothDevice;

import app.ble.gatt.BleDeviceConnection;
import app.ble.gatt.BluetoothAdapterState;
import app.ble.options.BleOptions;
import app.ble.plugin.ActivityAware;

import d.a.b.a.n;

import e.g;

import java.util.List;

/**
 * The handlers call into this interface and turn a thrown BleException into its code and message,
 * so implementations report failures by throwing it.
 */
public interface BleManager extends n, ActivityAware {

    boolean isPermissionRequired();

    void requestPermissions(e.p.a.b_2<? super Boolean, e.n> completed);

    BluetoothAdapterState getAdapterState();

    void checkBluetoothState(b.c.b.a<Boolean> callback);

    void openAdapter(e.p.a.b_2<? super g<e.n>, e.n> callback);

    void closeAdapter();

    void clearDevices();

    void setOptions(BleOptions options);

    /**
     * The handler reads interval as an Integer, so this long never exceeds the int range and is 0
     * when the argument is absent.
     */
    void startDiscovery(
            List<String> services,
            boolean allowDuplicatesKey,
            long interval,
            e.p.a.b_2<? super g<e.n>, e.n> callback);

    void stopDiscovery();

    void refreshDeviceTime();

    void removeDevice(String deviceId);

    BleDeviceConnection getDevice(String deviceId);

    List<BluetoothDevice> getDevices();
}
