/*
 * Error with code "10002" carrying the id of a device that was not found.
 */
package app.ble.gatt;

import e.p.b.f;

public final class DeviceNotFoundException extends BleException {
    public DeviceNotFoundException(String deviceId) {
        super("10002", "No device found with id " + deviceId);
        f.c(deviceId, "deviceId");
    }
}
