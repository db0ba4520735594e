/*
 * Error with code "10000", raised when an operation needs the adapter opened first.
 */
package app.ble.gatt;

public final class AdapterNotOpenedException extends BleException {
    public AdapterNotOpenedException() {
        super("10000", "You must call openBluetoothAdapter() first.");
    }
}
