/*
 * Reports a device link going up or down, keyed by device id.
 */
package app.ble.listener;

public interface ConnectionStateListener {
    void onConnectionStateChanged(String deviceId, boolean connected);
}
