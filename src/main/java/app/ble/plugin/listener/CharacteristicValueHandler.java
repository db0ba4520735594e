package app.ble.plugin.listener;

import app.ble.listener.CharacteristicValueListener;

import e.j;
import e.o.v;

public final class CharacteristicValueHandler extends EventSinkHandler implements CharacteristicValueListener {

    @Override
    public void onValueChanged(String deviceId, String serviceId, String characteristicId, byte[] value) {
        send(v.c(
                j.a("deviceId", deviceId),
                j.a("serviceId", serviceId),
                j.a("characteristicId", characteristicId),
                j.a("value", value)
        ));
    }
}
