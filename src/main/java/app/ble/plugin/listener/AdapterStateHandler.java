package app.ble.plugin.listener;

import app.ble.BleManager2;

import e.j;
import e.o.v;

/**
 * The manager never drops a state callback, so this one is registered once, here, and sends only
 * while somebody listens. Its keys are those of getBluetoothAdapterState's reply.
 */
public final class AdapterStateHandler extends EventSinkHandler {

    public AdapterStateHandler(BleManager2 bleManager) {
        bleManager.checkBluetoothState(available -> send(v.c(
                j.a("available", available),
                j.a("discovering", bleManager.getAdapterState().isDiscovering())
        )));
    }
}
