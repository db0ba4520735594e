/*
 * DeviceFoundHandler implements this receiver and registers it through setOptions once its event
 * channel has a listener.
 */
package app.ble.listener;

import app.ble.gatt.GattOperationException;
import app.ble.gatt.SpBleDevice;

import java.util.List;

/**
 * Receives what a running scan finds: the tracked devices after each change, a failed scan, and
 * the end of a scan.
 */
public interface BleOptions {
    void onDevicesUpdated(List<SpBleDevice> devices);

    void onScanError(GattOperationException error);

    void onScanStopped();
}
