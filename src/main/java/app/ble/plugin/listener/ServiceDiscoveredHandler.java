/*
 * Forwards each service-discovery result as a map of deviceId and discovered; ConnectionTest sees
 * discovered true once createBLEConnection completes.
 */
package app.ble.plugin.listener;

import app.ble.listener.ServicesDiscoveredListener;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class ServiceDiscoveredHandler extends EventSinkHandler implements ServicesDiscoveredListener {

    @Override
    public void onServicesDiscovered(String deviceId, boolean discovered) {
        send(MapsKt.hashMapOf(TuplesKt.to("deviceId", deviceId), TuplesKt.to("discovered", discovered)));
    }
}
