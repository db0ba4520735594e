/*
 * Error with code "10008" for a failed GATT call, carrying the caller's message.
 */
package app.ble.gatt;

import e.p.b.f;

public final class GattOperationException extends BleException {
    public GattOperationException(String message) {
        super("10008", message);
        f.c(message, "message");
    }
}
