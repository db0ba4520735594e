package app.ble.plugin.listener;

import app.ble.listener.ServicesDiscoveredListener;

import e.j;
import e.o.v;

public final class ServiceDiscoveredHandler extends EventSinkHandler implements ServicesDiscoveredListener {

    @Override
    public void onServicesDiscovered(String deviceId, boolean discovered) {
        send(v.c(j.a("deviceId", deviceId), j.a("discovered", discovered)));
    }
}
