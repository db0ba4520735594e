/*
 * Handles the three Bluetooth adapter calls on the Flutter channel by passing each one to
 * BleManager2. Opening replies later through OpenAdapterCallback. Closing and reading the state
 * reply before returning, and each turns a BleException into result.error with its code and
 * message.
 */
package app.ble.handler;

import app.ble.BleManager2;
import app.ble.gatt.BleException;
import app.ble.gatt.BluetoothAdapterState;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import e.p.b.f;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class BluetoothAdapterHandler extends SupportedMethodHandler {

    /**
     * Shared manager that performs the adapter operations.
     */
    private final BleManager2 bleManager;

    public BluetoothAdapterHandler(final BleManager2 bleManager) {
        // These names must match the switch cases in onMethodCall; a listed name with no case gets
        // no reply.
        super(new String[]{
            "openBluetoothAdapter",
            "closeBluetoothAdapter",
            "getBluetoothAdapterState"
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
            case "openBluetoothAdapter":
                openAdapter(result);
                break;
            case "closeBluetoothAdapter":
                closeAdapter(result);
                break;
            case "getBluetoothAdapterState":
                getAdapterState(result);
                break;
        }
    }

    private void openAdapter(MethodChannel.Result result) {
        // No reply is sent here; OpenAdapterCallback sends success or error when the manager
        // invokes it. Unlike the close and state paths, a BleException thrown by this call is not
        // caught in this class.
        bleManager.openAdapter(
                new OpenAdapterCallback(result)
        );
    }

    private void closeAdapter(MethodChannel.Result result) {
        try {
            bleManager.closeAdapter();
            result.success(null);
        } catch (BleException error) {
            result.error(error.getCode(), error.getMessage(), null);
        }
    }

    private void getAdapterState(MethodChannel.Result result) {
        try {
            BluetoothAdapterState state = bleManager.getAdapterState();
            boolean available = state.isAvailable();
            boolean discovering = state.isDiscovering();
            // The reply is a map of two booleans, for example {"available": true, "discovering":
            // false}.
            result.success(MapsKt.hashMapOf(
                    TuplesKt.to("available", available),
                    TuplesKt.to("discovering", discovering)
            ));
        } catch (BleException error) {
            result.error(error.getCode(), error.getMessage(), null);
        }
    }
}
