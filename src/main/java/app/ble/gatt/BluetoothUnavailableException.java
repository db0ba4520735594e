/*
 * Error with code "10001", raised when Bluetooth is not available.
 */
package app.ble.gatt;

public final class BluetoothUnavailableException extends BleException {
    public BluetoothUnavailableException() {
        super("10001", "Bluetooth not available.");
    }
}
