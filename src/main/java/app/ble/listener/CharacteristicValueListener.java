/*
 * Reports a characteristic's new bytes, identified by device, service and characteristic id
 * strings.
 */
package app.ble.listener;

public interface CharacteristicValueListener {
    void onValueChanged(String deviceId, String serviceId, String characteristicId, byte[] value);
}
