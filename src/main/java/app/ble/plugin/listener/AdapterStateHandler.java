/*
 * Turns each availability report from the manager into an event map with available and
 * discovering. The discovering flag is read fresh from the adapter state at each report, not
 * carried in the callback.
 */
package app.ble.plugin.listener;

import app.ble.BleManager2;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

/**
 * The manager never drops a state callback, so this one is registered once, here, and sends only
 * while somebody listens. Its keys are those of getBluetoothAdapterState's reply.
 */
public final class AdapterStateHandler extends EventSinkHandler {

    public AdapterStateHandler(BleManager2 bleManager) {
        // Registered in the constructor, so reports arriving before anyone listens are dropped by
        // send.
        bleManager.checkBluetoothState(available -> send(MapsKt.hashMapOf(
                TuplesKt.to("available", available),
                TuplesKt.to("discovering", bleManager.getAdapterState().isDiscovering())
        )));
    }
}
