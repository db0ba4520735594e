/*
 * Forwards each characteristic value the manager reports as one event map holding the three ids
 * and the value. The value stays a byte array, so a listener gets raw bytes rather than a string.
 */
package app.ble.plugin.listener;

import app.ble.listener.CharacteristicValueListener;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class CharacteristicValueHandler extends EventSinkHandler implements CharacteristicValueListener {

    @Override
    public void onValueChanged(String deviceId, String serviceId, String characteristicId, byte[] value) {
        send(MapsKt.hashMapOf(
                TuplesKt.to("deviceId", deviceId),
                TuplesKt.to("serviceId", serviceId),
                TuplesKt.to("characteristicId", characteristicId),
                TuplesKt.to("value", value)
        ));
    }
}
