package app.ble.handler;

import app.ble.BleManager;
import app.ble.gatt.BleException;
import app.ble.gatt.BluetoothAdapterState;

import d.a.b.a.i;
import d.a.b.a.j;

import e.o.v;
import e.p.b.f;

public final class BluetoothAdapterHandler extends SupportedMethodHandler {

    private final BleManager bleManager;

    public BluetoothAdapterHandler(final BleManager bleManager) {
        // These names must match the switch cases in f; a listed name with no case gets no reply.
        super(new String[]{
            "openBluetoothAdapter",
            "closeBluetoothAdapter",
            "getBluetoothAdapterState"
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

    /**
     * No reply is sent here; OpenAdapterCallback sends it once the open finishes.
     */
    private void openAdapter(j.d_2 result) {
        bleManager.openAdapter(
                new OpenAdapterCallback(result)
        );
    }

    private void closeAdapter(j.d_2 result) {
        try {
            bleManager.closeAdapter();
            result.b(null);
        } catch (BleException error) {
            result.a(error.getCode(), error.getMessage(), null);
        }
    }

    /**
     * Both flags come from a single getAdapterState read, so they describe the same moment, keyed
     * "available" and "discovering".
     */
    private void getAdapterState(j.d_2 result) {
        try {
            BluetoothAdapterState state = bleManager.getAdapterState();
            boolean available = state.isAvailable();
            boolean discovering = state.isDiscovering();
            result.b(v.c(
                    e.j.a("available", available),
                    e.j.a("discovering", discovering)
            ));
        } catch (BleException error) {
            result.a(error.getCode(), error.getMessage(), null);
        }
    }
}
