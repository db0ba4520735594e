// Stand-in for a Bluetooth radio and the peripherals around it, on top of Robolectric's adapter
// shadow (a device is not rebuilt). The host adds peripherals and makes them advertise or notify;
// turning the adapter on or off sends the state broadcast that a radio sends once it has switched.
package radio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@Implements(BluetoothAdapter.class)
public class ShadowRadioAdapter extends ShadowBluetoothAdapter {
    /** The manufacturer id that peripherals advertise their data under. */
    public static final int MANUFACTURER_ID = 20563;

    private final Map<String, ScanResult> advertisements = new LinkedHashMap<>();

    public static ShadowRadioAdapter radio() {
        return (ShadowRadioAdapter) Shadow.extract(BluetoothAdapter.getDefaultAdapter());
    }

    @Implementation
    protected boolean enable() {
        // Broadcasts STATE_ON at once; a real adapter first broadcasts STATE_TURNING_ON and
        // reaches STATE_ON later.
        super.enable();
        broadcastState(BluetoothAdapter.STATE_ON);
        return true;
    }

    @Implementation
    protected boolean disable() {
        super.disable();
        broadcastState(BluetoothAdapter.STATE_OFF);
        return true;
    }

    @Implementation
    protected boolean isOffloadedScanBatchingSupported() {
        // Always true here; on a device the answer depends on the controller.
        return true;
    }

    /**
     * The intent carries only EXTRA_STATE; Android's own broadcast also carries
     * EXTRA_PREVIOUS_STATE.
     */
    private static void broadcastState(int state) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
    }

    /**
     * Adds a peripheral that advertises its service UUIDs and manufacturer data, and that accepts a
     * connection: its services become discoverable and its notify or indicate characteristics
     * accept setCharacteristicNotification.
     */
    public BluetoothDevice addPeripheral(String address, String name, byte[] manufacturerData,
            BluetoothGattService... services) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        shadowDevice.setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
            for (BluetoothGattService service : services) {
                shadowGatt.addDiscoverableService(service);
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    int notifying = BluetoothGattCharacteristic.PROPERTY_NOTIFY
                            | BluetoothGattCharacteristic.PROPERTY_INDICATE;
                    if ((characteristic.getProperties() & notifying) != 0) {
                        shadowGatt.allowCharacteristicNotification(characteristic);
                    }
                }
            }
            gatt.connect();
        });

        ByteArrayOutputStream record = new ByteArrayOutputStream();
        for (BluetoothGattService service : services) {
            UUID uuid = service.getUuid();
            ByteBuffer field = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN);
            field.put((byte) 17).put((byte) 0x07);
            field.putLong(uuid.getLeastSignificantBits()).putLong(uuid.getMostSignificantBits());
            record.writeBytes(field.array());
        }
        record.write(manufacturerData.length + 3);
        record.write(0xFF);
        record.write(MANUFACTURER_ID & 0xFF);
        record.write(MANUFACTURER_ID >> 8);
        record.writeBytes(manufacturerData);
        advertisements.put(address, new ScanResult(device, ScanRecord.parseFromBytes(record.toByteArray()),
                -60, SystemClock.elapsedRealtimeNanos()));
        return device;
    }

    /** One advertisement of the peripheral, heard by every running scan whose filters it matches. */
    public void advertise(String address) {
        ShadowBluetoothLeScanner scanner = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(scanner.getActiveScans())) {
            deliver(scan, List.of(advertisements.get(address)));
        }
    }

    /** A notification from the peripheral, heard by each connected gatt as a characteristic change. */
    public void sendNotification(String address, UUID serviceId, UUID characteristicId, byte[] value) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        for (BluetoothGatt gatt : ((ShadowBluetoothDevice) Shadow.extract(device)).getBluetoothGatts()) {
            ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
            BluetoothGattService service = gatt.getService(serviceId);
            if (shadowGatt.isConnected() && service != null) {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicId);
                characteristic.setValue(value);
                shadowGatt.getGattCallback().onCharacteristicChanged(gatt, characteristic, value);
            }
        }
    }

    /**
     * Hands the matching advertisements to the scan: in one batch when its settings carry a report
     * delay, one by one otherwise.
     */
    void deliver(ShadowBluetoothLeScanner.ScanParams scan, List<ScanResult> results) {
        List<ScanFilter> filters = scan.scanFilters();
        List<ScanResult> matching = new ArrayList<>();
        for (ScanResult result : results) {
            if (filters.isEmpty() || filters.stream().anyMatch(filter -> filter.matches(result))) {
                matching.add(result);
            }
        }
        ScanSettings settings = scan.scanSettings();
        if (settings != null && settings.getReportDelayMillis() > 0) {
            if (!matching.isEmpty()) {
                // The batch arrives at once rather than after the report delay.
                scan.scanCallback().onBatchScanResults(matching);
            }
        } else {
            for (ScanResult result : matching) {
                // The callback type is always CALLBACK_TYPE_ALL_MATCHES, whatever the settings ask
                // for.
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    List<ScanResult> advertisements() {
        return new ArrayList<>(advertisements.values());
    }
}
