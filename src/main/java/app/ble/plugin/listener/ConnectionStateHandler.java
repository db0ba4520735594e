package app.ble.plugin.listener;

import app.ble.listener.ConnectionStateListener;

import e.j;
import e.o.v;

public final class ConnectionStateHandler extends EventSinkHandler implements ConnectionStateListener {

    @Override
    public void onConnectionStateChanged(String deviceId, boolean connected) {
        send(v.c(j.a("deviceId", deviceId), j.a("connected", connected)));
    }
}
