/*
 * Serves the device-found channel: when a listener subscribes it registers itself with the manager
 * as the scan's receiver, and each update becomes one event listing every tracked device's
 * payload.
 */
package app.ble.plugin.listener;

import app.ble.BleManager2;
import app.ble.gatt.GattOperationException;
import app.ble.gatt.SpBleDevice;
import app.ble.listener.BleOptions;

import io.flutter.plugin.common.EventChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the whole list of tracked devices after each change. The end of a scan is reported on the
 * discovering channel, so it sends nothing here.
 */
public final class DeviceFoundHandler extends EventSinkHandler implements BleOptions {

    private final BleManager2 bleManager;

    public DeviceFoundHandler(BleManager2 bleManager) {
        this.bleManager = bleManager;
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        // The sink is stored before registering, so a report that arrives as soon as the manager
        // has this receiver already has somewhere to go.
        super.onListen(arguments, events);
        bleManager.setOptions(this);
    }

    @Override
    public void onDevicesUpdated(List<SpBleDevice> devices) {
        List<Object> payloads = new ArrayList<>(devices.size());
        for (SpBleDevice device : devices) {
            // Each payload is what a listener sees, such as the id, name and manufacturerData maps
            // in DiscoveryTest.
            payloads.add(device.toPayload());
        }
        send(payloads);
    }

    @Override
    public void onScanError(GattOperationException error) {
        // A failed scan is a channel error with the exception's code, e.g. 10008 for Android scan
        // error 3 in DiscoveryTest.
        sendError(error.getCode(), error.getMessage());
    }

    @Override
    public void onScanStopped() {
    }
}
