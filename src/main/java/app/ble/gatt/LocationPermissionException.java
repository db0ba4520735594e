/*
 * Error with code "10014" for Bluetooth use before location permission is granted.
 */
package app.ble.gatt;

public final class LocationPermissionException extends BleException {
    public LocationPermissionException() {
        super("10014", "Use bluetooth need grant location permission first.");
    }
}
