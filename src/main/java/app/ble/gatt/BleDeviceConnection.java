/*
 * Manages the GATT link to one BluetoothDevice. connect() opens or reuses a BluetoothGatt handle.
 * The gattCallback then keeps the connected and servicesDiscovered flags current, calls the
 * registered listeners, forwards notifications to the value listener and posts write statuses to
 * the main thread. Public operations pass a function object to requireDeviceConnected, which hands
 * on the live handle. Those objects then go through requireServiceNotNull and withCharacteristic,
 * so each missing step throws its own BleException subclass. Callers must connect and wait for the
 * connection listener to report true before any operation, and getServices also needs service
 * discovery to have succeeded.
 */
package app.ble.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.ble.listener.CharacteristicValueListener;
import app.util.callback.Callback;

import e.p.b.f;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class BleDeviceConnection {

    private final BluetoothDevice device;

    /**
     * Callbacks for in-flight writes, keyed by the written bytes joined into one string;
     * onCharacteristicWrite removes the matching entry and posts its GATT status.
     */
    private final Map<String, Callback<Integer>> pendingWrites = new LinkedHashMap<>();
    /**
     * Receives values from onCharacteristicChanged; while it is unset, notifications are dropped.
     */
    private CharacteristicValueListener listener;
    /**
     * True from a STATE_CONNECTED callback until disconnect() or a STATE_DISCONNECTED callback;
     * every operation is gated on it through requireDeviceConnected.
     */
    private boolean connected;
    /**
     * Set only by a successful onServicesDiscovered and reset on disconnection; getServices
     * refuses to run while it is false.
     */
    private boolean servicesDiscovered;
    private Function1<? super Boolean, Unit> connectionStateListener;
    private Function1<? super Boolean, Unit> servicesDiscoveredListener;
    /**
     * Null before the first connect(), after close(), and after any connection state callback with
     * a non-success status.
     */
    private BluetoothGatt gatt;
    /**
     * Bound to the main looper, so write results reach their callbacks on the main thread.
     */
    private final Handler handler;
    private final BluetoothGattCallback gattCallback;

    /**
     * These static bridges let the anonymous gattCallback and the package's function classes reach
     * this class's private fields and methods.
     */
    public static final void access$dispatchConnected(BleDeviceConnection connection, boolean connected) {
        connection.dispatchConnected(connected);
    }

    public static final void access$accessCharacteristic(BleDeviceConnection connection, BluetoothGattService service, String characteristicId, Function1 action) {
        connection.withCharacteristic(service, characteristicId, action);
    }

    /**
     * Called by name from CharacteristicWriter, CharacteristicsFetcher and NotificationToggler to
     * resolve a service on the live handle.
     */
    public static final Object requireService(BleDeviceConnection connection, BluetoothGatt gatt, String serviceId, Function1 action) {
        return connection.requireServiceNotNull(gatt, serviceId, action);
    }

    public static final CharacteristicValueListener access$getListener$p(BleDeviceConnection connection) {
        return connection.listener;
    }

    public static final Map access$getPendingWrites$p(BleDeviceConnection connection) {
        return connection.pendingWrites;
    }

    public static final Handler access$getHandler$p(BleDeviceConnection connection) {
        return connection.handler;
    }

    public static final Function1 access$getServicesDiscoveredListener$p(BleDeviceConnection connection) {
        return connection.servicesDiscoveredListener;
    }

    public static final BluetoothGatt access$getGatt$p(BleDeviceConnection connection) {
        return connection.gatt;
    }

    public static final void access$setGatt$p(BleDeviceConnection connection, BluetoothGatt bluetoothGatt) {
        connection.gatt = bluetoothGatt;
    }

    public static final void access$setServicesDiscovered$p(BleDeviceConnection connection, boolean discovered) {
        connection.servicesDiscovered = discovered;
    }

    /**
     * Stores the flag before notifying, so a listener that calls isConnected sees the new value.
     */
    private final void dispatchConnected(boolean connected) {
        this.connected = connected;
        Function1<? super Boolean, Unit> stateListener = this.connectionStateListener;
        if (stateListener != null) {
            stateListener.invoke(Boolean.valueOf(connected));
        }
    }

    /**
     * Runs the action on the characteristic with this UUID in the service, or else throws
     * CharacteristicNotFoundException naming the device address, the service UUID and the
     * requested id. A malformed id makes UUID.fromString throw IllegalArgumentException before any
     * lookup.
     */
    private final void withCharacteristic(BluetoothGattService service, String characteristicId, Function1<? super BluetoothGattCharacteristic, Unit> action) {
        BluetoothGattCharacteristic found = null;
        UUID characteristicUuid = UUID.fromString(characteristicId);
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
        if (characteristic != null) {
            action.invoke(characteristic);
            found = characteristic;
        }
        if (found == null) {
            String address = this.device.getAddress();
            f.b(address, "device.address");
            String uuid = service.getUuid().toString();
            f.b(uuid, "service.uuid.toString()");
            throw new CharacteristicNotFoundException(address, uuid, characteristicId);
        }
    }

    /**
     * Passes the handle to the action only when gatt is non-null and connected is true, and
     * otherwise throws DeviceUnconnectedException. A null result from the action ends the same
     * way, so actions return Unit or a list.
     */
    private final <T> T requireDeviceConnected(Function1<? super BluetoothGatt, ? extends T> action) {
        BluetoothGatt bluetoothGatt = this.gatt;
        if (!((bluetoothGatt != null) && this.connected)) {
            bluetoothGatt = null;
        }
        BluetoothGatt it = bluetoothGatt;
        if (it != null) {
            T result = action.invoke(it);
            if (result != null) {
                return result;
            }
        }
        String address = this.device.getAddress();
        f.b(address, "device.address");
        throw new DeviceUnconnectedException(address);
    }

    /**
     * Passes the service found on the given handle to the action. A missing service, or a null
     * result from the action, throws ServiceNotFoundException with the device address and the
     * requested id.
     */
    private final <T> T requireServiceNotNull(BluetoothGatt gatt, String serviceId, Function1<? super BluetoothGattService, ? extends T> action) {
        UUID serviceUuid = UUID.fromString(serviceId);
        BluetoothGattService it = gatt.getService(serviceUuid);
        if (it != null) {
            T result = action.invoke(it);
            if (result != null) {
                return result;
            }
        }
        String address = this.device.getAddress();
        f.b(address, "device.address");
        throw new ServiceNotFoundException(address, serviceId);
    }

    public BleDeviceConnection(BluetoothDevice device) {
        f.c(device, "device");
        this.device = device;
        this.handler = new Handler(Looper.getMainLooper());
        // Shared by every connectGatt call from this instance; it reads and writes this
        // connection's state through the static bridges.
        this.gattCallback = new BluetoothGattCallback() {
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                f.c(gatt, "gatt");
                f.c(characteristic, "characteristic");
                super.onCharacteristicChanged(gatt, characteristic);
                // The listener gets the device address, the service UUID, the characteristic UUID
                // and the raw value bytes.
                CharacteristicValueListener valueListener = access$getListener$p(BleDeviceConnection.this);
                if (valueListener != null) {
                    String address = BleDeviceConnection.this.getDevice().getAddress();
                    f.b(address, "device.address");
                    BluetoothGattService service = characteristic.getService();
                    f.b(service, "characteristic.service");
                    String serviceId = service.getUuid().toString();
                    f.b(serviceId, "characteristic.service.uuid.toString()");
                    String characteristicId = characteristic.getUuid().toString();
                    f.b(characteristicId, "characteristic.uuid.toString()");
                    byte[] value = characteristic.getValue();
                    f.b(value, "characteristic.value");
                    valueListener.onValueChanged(address, serviceId, characteristicId, value);
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                f.c(characteristic, "characteristic");
                super.onCharacteristicWrite(gatt, characteristic, status);
                Map writes = access$getPendingWrites$p(BleDeviceConnection.this);
                byte[] value = characteristic.getValue();
                f.b(value, "characteristic.value");
                // pending writes are keyed by the written bytes joined into one string
                Callback pending = (Callback) writes.remove(ArraysKt.joinToString(value, "", "", "", -1, "...", null));
                // The status reaches the callback through the main-looper handler.
                access$getHandler$p(BleDeviceConnection.this).post(new WriteResultRunnable(pending, status));
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                f.c(gatt, "gatt");
                super.onConnectionStateChange(gatt, status, newState);
                // Other states, such as connecting, change no flags.
                if (newState != BluetoothProfile.STATE_DISCONNECTED) {
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        access$dispatchConnected(BleDeviceConnection.this, true);
                        // Discovery starts as soon as the link is up, and its outcome arrives in
                        // onServicesDiscovered.
                        gatt.discoverServices();
                    }
                } else {
                    // A new link must discover its services again before they are looked up.
                    access$setServicesDiscovered$p(BleDeviceConnection.this, false);
                    access$dispatchConnected(BleDeviceConnection.this, false);
                }
                // Any non-success status, whether connecting or disconnecting, closes the handle
                // and nulls it. The next connect() then skips reuse and calls connectGatt afresh.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    BluetoothGatt current = access$getGatt$p(BleDeviceConnection.this);
                    if (current != null) {
                        current.disconnect();
                        current.close();
                    }
                    access$setGatt$p(BleDeviceConnection.this, null);
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                f.c(gatt, "gatt");
                super.onServicesDiscovered(gatt, status);
                // A failed discovery leaves the flag false, so the listener receives false and
                // getServices keeps throwing.
                access$setServicesDiscovered$p(BleDeviceConnection.this, status == BluetoothGatt.GATT_SUCCESS);
                Function1 discoveredListener = access$getServicesDiscoveredListener$p(BleDeviceConnection.this);
                if (discoveredListener != null) {
                    discoveredListener.invoke(Boolean.valueOf(BleDeviceConnection.this.isServicesDiscovered()));
                }
            }
        };
    }

    public final void writeCharacteristic(String serviceId, String characteristicId, byte[] value, Callback<Boolean> callback) {
        f.c(serviceId, "serviceId");
        f.c(characteristicId, "characteristicId");
        f.c(callback, "callback");
        // CharacteristicWriter, ServiceCharacteristicWriter and CharacteristicValueWriter in turn
        // find the service and the characteristic, set the value, and report through the callback
        // whether the write started.
        requireDeviceConnected(new CharacteristicWriter(this, serviceId, characteristicId, value, callback));
    }

    /**
     * Disconnects first and then releases the handle; with gatt null, the next connect() goes
     * straight to connectGatt.
     */
    public final void close() {
        disconnect();
        BluetoothGatt it = this.gatt;
        if (it != null) {
            it.close();
        }
        this.gatt = null;
    }

    /**
     * Reuses the existing handle when its connect() succeeds and otherwise closes it and opens a new
     * connection.
     * Returns false only when connectGatt returns null.
     */
    public final boolean connect(Context context) {
        BluetoothGatt newGatt;
        f.c(context, "context");
        BluetoothGatt bluetoothGatt = this.gatt;
        boolean reconnected = false;
        if (bluetoothGatt != null) {
            reconnected = bluetoothGatt.connect();
        }
        if (reconnected) {
            return true;
        }
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
        }
        // From API 23 the LE transport is requested explicitly, and older versions use the
        // overload without it; autoConnect is false in both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            newGatt = this.device.connectGatt(context, false, this.gattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            newGatt = this.device.connectGatt(context, false, this.gattCallback);
        }
        // Assigned even when null, so a failed call leaves no closed handle in the field.
        this.gatt = newGatt;
        if (newGatt != null) {
            return true;
        }
        return false;
    }

    /**
     * Clears connected at once, without waiting for a callback or calling the connection state
     * listener; servicesDiscovered stays set until STATE_DISCONNECTED arrives.
     */
    public final void disconnect() {
        BluetoothGatt bluetoothGatt = this.gatt;
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        }
        this.connected = false;
    }

    public final List<BluetoothGattCharacteristic> getCharacteristics(String serviceId) {
        f.c(serviceId, "serviceId");
        // Throws DeviceUnconnectedException without a live link, or ServiceNotFoundException when
        // the id is absent.
        return requireDeviceConnected(new CharacteristicsFetcher(this, serviceId));
    }

    public final BluetoothDevice getDevice() {
        return this.device;
    }

    public final List<BluetoothGattService> getServices() {
        // Also throws a BleException with code "10012" while discovery has not succeeded.
        return requireDeviceConnected(new ServicesFetcher(this));
    }

    public final boolean isConnected() {
        return this.connected;
    }

    public final boolean isServicesDiscovered() {
        return this.servicesDiscovered;
    }

    /**
     * This setter and the other listener setters replace any earlier listener, so only one
     * listener of each kind is kept.
     */
    public final void setConnectionStateListener(Function1<? super Boolean, Unit> consumer) {
        f.c(consumer, "consumer");
        this.connectionStateListener = consumer;
    }

    public final void setListener(CharacteristicValueListener listener) {
        f.c(listener, "listener");
        this.listener = listener;
    }

    public final void setNotify(String serviceId, String characteristicId, boolean enable) {
        f.c(serviceId, "serviceId");
        f.c(characteristicId, "characteristicId");
        // Fails with GattOperationException when setCharacteristicNotification returns false.
        requireDeviceConnected(new NotificationToggler(this, serviceId, characteristicId, enable));
    }

    public final void setServicesDiscoveredListener(Function1<? super Boolean, Unit> consumer) {
        f.c(consumer, "consumer");
        this.servicesDiscoveredListener = consumer;
    }
}
