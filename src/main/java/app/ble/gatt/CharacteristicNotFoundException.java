/*
 * Error with code "10005" for a characteristic id missing from a service. The message names the
 * characteristic, the service and the device id, in that order.
 */
package app.ble.gatt;

import e.p.b.f;

public final class CharacteristicNotFoundException extends BleException {
    public CharacteristicNotFoundException(String deviceId, String serviceId, String characteristicId) {
        super("10005", "No characteristic found with id " + characteristicId + " on service which id is " + serviceId + " and device which id is " + deviceId);
        f.c(deviceId, "deviceId");
        f.c(serviceId, "serviceId");
        f.c(characteristicId, "characteristicId");
    }
}
