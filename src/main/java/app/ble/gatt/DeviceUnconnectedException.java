/*
 * Error with code "10006" thrown by requireDeviceConnected when an operation needs a live
 * connection.
 */
package app.ble.gatt;

import e.p.b.f;

public final class DeviceUnconnectedException extends BleException {
    public DeviceUnconnectedException(String deviceId) {
        super("10006", "the device which id is " + deviceId + " is unconnected.");
        f.c(deviceId, "deviceId");
    }
}
