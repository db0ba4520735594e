/*
 * Base runtime exception for this package that carries a string error code alongside the message;
 * the subclasses fix the code.
 */
package app.ble.gatt;

import e.p.b.f;

public class BleException extends RuntimeException {
    private final String code;

    public final String getCode() {
        return this.code;
    }

    public BleException(String code, String message) {
        super(message);
        f.c(code, "code");
        f.c(message, "message");
        this.code = code;
    }
}
