/*
 * Serves the device-discovery calls on the Flutter channel, all through BleManager2: starting and
 * stopping a scan, listing, clearing and removing found devices, asking whether permissions are
 * needed, and refreshing device time. Unlike BleConnectionHandler there is no catch around the
 * whole dispatch. Each helper catches BleException itself and turns it into result.error with its
 * code and message. startDiscovery is the only call whose success reply comes later, from
 * DiscoveryCallback; the rest reply before returning.
 */
package app.ble.handler;

import android.bluetooth.BluetoothDevice;

import app.ble.BleManager2;
import app.ble.gatt.BleException;
import app.ble.gatt.PayloadsKt;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import e.p.b.f;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class DiscoveryHandler extends SupportedMethodHandler {

    /**
     * Shared manager that owns the scan and the list of discovered devices.
     */
    private final BleManager2 bleManager;

    public DiscoveryHandler(final BleManager2 bleManager) {
        // These names must match the switch cases in onMethodCall; a listed name with no case
        // returns without a reply.
        super(new String[]{
                "startBluetoothDevicesDiscovery",
                "stopBluetoothDevicesDiscovery",
                "getBluetoothDevices",
                "isPermissionsRequired",
                "clearDiscoveredDevices",
                "refreshAllDeviceTime",
                "removeDiscoveredDevice"
        });
        f.c(bleManager, "bleManager");
        this.bleManager = bleManager;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        f.c(call, "call");
        f.c(result, "result");

        // A null or unmatched method name gets no reply.
        if (call.method == null) {
            return;
        }
        switch (call.method) {
            case "startBluetoothDevicesDiscovery":
                startDiscovery(call, result);
                break;
            case "stopBluetoothDevicesDiscovery":
                stopDiscovery(result);
                break;
            case "getBluetoothDevices":
                getDevices(result);
                break;
            case "isPermissionsRequired":
                isPermissionRequired(result);
                break;
            case "clearDiscoveredDevices":
                clearDevices(result);
                break;
            case "refreshAllDeviceTime":
                refreshDeviceTime(result);
                break;
            case "removeDiscoveredDevice":
                {
                    String deviceId = call.argument("deviceId");
                    // Unlike the other branches, this BleException is not caught in this class. It
                    // propagates out of onMethodCall instead of becoming a 10013 reply.
                    if (deviceId == null) {
                        throw new BleException("10013", String.format(
                                "%s can't be null.",
                                "deviceId"
                        ));
                    }
                    removeDevice(deviceId, result);
                }
                break;
        }
    }

    private void isPermissionRequired(MethodChannel.Result result) {
        try {
            // Replies with the manager's answer as is.
            result.success(bleManager.isPermissionRequired());
        } catch (BleException error) {
            result.error(error.getCode(), error.getMessage(), null);
        }
    }

    private void startDiscovery(MethodCall call, MethodChannel.Result result) {
        // services is optional; it reaches the manager unchanged, and is null when the argument is
        // absent.
        final List<String> services = call.argument("services");

        // Defaults apply when arguments are absent: allowDuplicatesKey becomes false and interval
        // becomes 0, so a call with no arguments becomes startDiscovery(null, false, 0, callback).
        Boolean allowDuplicatesKey = call.argument("allowDuplicatesKey");
        if (allowDuplicatesKey == null) {
            allowDuplicatesKey = false;
        }
        f.b(allowDuplicatesKey, "call.argument<Boolean>(A\u2026_DUPLICATES_KEY) ?: false");

        Integer interval = call.argument("interval");
        if (interval == null) {
            interval = 0;
        }

        try {
            // DiscoveryCallback replies with the outcome of the scan start; only a BleException
            // thrown synchronously by this call is replied to here.
            bleManager.startDiscovery(
                    services,
                    allowDuplicatesKey,
                    interval,
                    new DiscoveryCallback(result));
        } catch (BleException error) {
            result.error(error.getCode(), error.getMessage(), null);
        }
    }

    private void stopDiscovery(MethodChannel.Result result) {
        try {
            bleManager.stopDiscovery();
            result.success(null);
        } catch (BleException error)  {
            result.error(error.getCode(), error.getMessage(), null);
        }
    }

    private void getDevices(MethodChannel.Result result) {
        try {
            // Devices are converted in list order; the list's size sets the initial capacity, for
            // example 5 devices give 5, so the 10 fallback is not used.
            final List<BluetoothDevice> devices = bleManager.getDevices();

            final Collection<Object> payloads = new ArrayList<>(
                    CollectionsKt.collectionSizeOrDefault(devices, 10)
            );
            for (BluetoothDevice device : devices) {
                payloads.add(PayloadsKt.deviceToPayload(device));
            }

            result.success(payloads);
        } catch (BleException error) {
            result.error(error.getCode(), error.getMessage(), null);
        }
    }

    private void clearDevices(MethodChannel.Result result) {
        try {
            bleManager.clearDevices();
            // Replies null once the manager has cleared its devices.
            result.success(null);
        } catch (BleException error) {
            result.error(error.getCode(), error.getMessage(), null);
        }
    }

    private void refreshDeviceTime(MethodChannel.Result result) {
        try {
            bleManager.refreshDeviceTime();
            // Replies null once the manager's refresh returns.
            result.success(null);
        } catch (BleException error) {
            result.error(error.getCode(), error.getMessage(), null);
        }
    }

    private void removeDevice(
            String deviceId,
            MethodChannel.Result result) {
        try {
            // deviceId has already been checked for null by onMethodCall before this is reached.
            bleManager.removeDevice(deviceId);
            result.success(null);
        } catch (BleException error) {
            result.error(error.getCode(), error.getMessage(), null);
        }
    }
}
