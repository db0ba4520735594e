package app.ble.handler;

import android.bluetooth.BluetoothDevice;

import app.ble.BleManager;
import app.ble.gatt.BleException;
import app.ble.gatt.PayloadsKt;

import d.a.b.a.i;
import d.a.b.a.j;

import e.o.g;
import e.p.b.f;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class DiscoveryHandler extends SupportedMethodHandler {

    private final BleManager bleManager;

    public DiscoveryHandler(final BleManager bleManager) {
        // These names must match the switch cases in f; a listed name with no case returns without
        // a reply.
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
    public void f(i call, j.d_2 result) {
        f.c(call, "call");
        f.c(result, "result");

        // A call with no method name returns without using result.
        if (call.a == null) {
            return;
        }
        switch (call.a) {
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
                    String deviceId = call.a("deviceId");
                    // Unlike the other branches, this BleException is not caught in this class. It
                    // propagates out of f instead of becoming a 10013 reply.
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

    private void isPermissionRequired(j.d_2 result) {
        try {
            result.b(bleManager.isPermissionRequired());
        } catch (BleException error) {
            result.a(error.getCode(), error.getMessage(), null);
        }
    }

    private void startDiscovery(i call, j.d_2 result) {
        // services is passed through as-is and may be null when the argument is absent.
        final List<String> services = call.a("services");

        Boolean allowDuplicatesKey = call.a("allowDuplicatesKey");
        // A missing allowDuplicatesKey means duplicates are not allowed.
        if (allowDuplicatesKey == null) {
            allowDuplicatesKey = false;
        }
        f.b(allowDuplicatesKey, "call.argument<Boolean>(A\u2026_DUPLICATES_KEY) ?: false");

        // Read as an Integer and widened to long for startDiscovery. An absent interval becomes 0.
        Integer interval = call.a("interval");
        if (interval == null) {
            interval = 0;
        }

        // The reply normally comes from DiscoveryCallback. It is sent here only when
        // startDiscovery throws synchronously.
        try {
            bleManager.startDiscovery(
                    services,
                    allowDuplicatesKey,
                    interval,
                    new DiscoveryCallback(result));
        } catch (BleException error) {
            result.a(error.getCode(), error.getMessage(), null);
        }
    }

    private void stopDiscovery(j.d_2 result) {
        try {
            bleManager.stopDiscovery();
            result.b(null);
        } catch (BleException error)  {
            result.a(error.getCode(), error.getMessage(), null);
        }
    }

    private void getDevices(j.d_2 result) {
        try {
            final List<BluetoothDevice> devices = bleManager.getDevices();

            // Payloads keep the order of getDevices. An empty list gives an empty reply.
            final Collection<Object> payloads = new ArrayList<>(
                    g.f(devices, 10)
            );
            for (BluetoothDevice device : devices) {
                payloads.add(PayloadsKt.deviceToPayload(device));
            }

            result.b(payloads);
        } catch (BleException error) {
            result.a(error.getCode(), error.getMessage(), null);
        }
    }

    private void clearDevices(j.d_2 result) {
        try {
            bleManager.clearDevices();
            result.b(null);
        } catch (BleException error) {
            result.a(error.getCode(), error.getMessage(), null);
        }
    }

    private void refreshDeviceTime(j.d_2 result) {
        try {
            bleManager.refreshDeviceTime();
            result.b(null);
        } catch (BleException error) {
            result.a(error.getCode(), error.getMessage(), null);
        }
    }

    private void removeDevice(
            String deviceId,
            j.d_2 result) {
        try {
            bleManager.removeDevice(deviceId);
            result.b(null);
        } catch (BleException error) {
            result.a(error.getCode(), error.getMessage(), null);
        }
    }
}
