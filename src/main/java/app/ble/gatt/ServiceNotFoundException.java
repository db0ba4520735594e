/*
 * Error with code "10004", thrown when a service UUID is absent from the connected GATT. The
 * message names the service and then the device id.
 */
package app.ble.gatt;

import e.p.b.f;

public final class ServiceNotFoundException extends BleException {
    public ServiceNotFoundException(String deviceId, String serviceId) {
        super("10004", "No service found with id " + serviceId + " on the device which id is " + deviceId);
        f.c(deviceId, "deviceId");
        f.c(serviceId, "serviceId");
    }
}
