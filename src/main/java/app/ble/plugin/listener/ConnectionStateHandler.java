/*
 * Forwards each link change as a map of deviceId and connected; ConnectionTest sees true after
 * createBLEConnection and false after disconnectBLE.
 */
package app.ble.plugin.listener;

import app.ble.listener.ConnectionStateListener;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class ConnectionStateHandler extends EventSinkHandler implements ConnectionStateListener {

    @Override
    public void onConnectionStateChanged(String deviceId, boolean connected) {
        send(MapsKt.hashMapOf(TuplesKt.to("deviceId", deviceId), TuplesKt.to("connected", connected)));
    }
}
