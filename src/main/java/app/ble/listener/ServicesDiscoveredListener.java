/*
 * Reports whether service discovery on a device succeeded, keyed by device id.
 */
package app.ble.listener;

public interface ServicesDiscoveredListener {
    void onServicesDiscovered(String deviceId, boolean discovered);
}
