/*
 * Drives connection, GATT lookup, notification and write calls through the method channel against
 * peripherals on the radio, and reads Robolectric's ShadowBluetoothGatt to see what the plugin did
 * to each handle. connect() leaves the plugin connected to peripheral A, which carries SERVICE
 * with CHARACTERISTIC. Tests that need other services add peripheral B and scan before connecting,
 * because createBLEConnection only knows devices a scan found. Failures come back as "error code:
 * message" strings, one code per kind of failure.
 */
package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class ConnectionTest extends PluginTestBase {
    /**
     * A second address, absent from the radio unless a test adds it.
     */
    static final String B = "AA:BB:CC:00:00:0B";
    /**
     * A service UUID that A lacks, used as a missing service, as a missing characteristic id, and
     * as B's second service.
     */
    static final String OTHER = "0000180f-0000-1000-8000-00805f9b34fb";

    /**
     * Returns the shadow of the newest handle the device has opened.
     */
    static ShadowBluetoothGatt gatt(String address) {
        ShadowBluetoothDevice device = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
        List<BluetoothGatt> gatts = device.getBluetoothGatts();
        // Last rather than first: when a reconnect has to open a new handle, the old closed one
        // stays at the front.
        return Shadow.extract(gatts.get(gatts.size() - 1));
    }

    @Test
    public void createBLEConnectionConnects() {
        connect();
        // Exactly one event: the connection is reported once, with connected true.
        assertEquals(List.of(Map.of("deviceId", A, "connected", true)), events("ble_connection_state_changed"));
        assertEquals(true, gatt(A).isConnected());
    }

    @Test
    public void servicesDiscoveredChannelReportsTheDiscovery() {
        connect();
        assertEquals(List.of(Map.of("deviceId", A, "discovered", true)), events("ble_service_discovered"));
    }

    @Test
    public void disconnectBLEDropsTheLinkAndKeepsTheHandle() {
        connect();
        assertEquals(null, call("disconnectBLE", "deviceId", A));
        // Index 1 because index 0 is the connect event.
        assertEquals(Map.of("deviceId", A, "connected", false), events("ble_connection_state_changed").get(1));
        // The handle is reused on the next connection.
        assertEquals(true, call("createBLEConnection", "deviceId", A));
        // getBluetoothGatts lists every handle the device ever opened, so a size of 1 after two
        // connections shows reuse.
        assertEquals(1, ((ShadowBluetoothDevice) Shadow.extract(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice(A))).getBluetoothGatts().size());
    }

    @Test
    public void aHandleThatFailsToReconnectIsClosedBeforeANewOneOpens() {
        connect();
        call("disconnectBLE", "deviceId", A);
        // Taken before reconnecting; gatt(A) afterwards returns the newer handle.
        ShadowBluetoothGatt first = gatt(A);
        // Without a callback the shadow's connect() returns false.
        first.setGattCallback(null);
        // The reconnect still replies true, because a fresh handle takes over from the one that
        // failed.
        assertEquals(true, call("createBLEConnection", "deviceId", A));
        assertEquals(true, first.isClosed());
        assertEquals(true, gatt(A).isConnected());
    }

    @Test
    public void closeBLEConnectionReleasesTheHandle() {
        connect();
        assertEquals(null, call("closeBLEConnection", "deviceId", A));
        assertEquals(true, gatt(A).isClosed());
        // Once closed, the device counts as unconnected, the same 10006 as after disconnectBLE.
        assertEquals("error 10006: the device which id is " + A + " is unconnected.",
                call("getBLEDeviceServices", "deviceId", A));
    }

    @Test
    public void getBLEDeviceServicesListsTheDiscoveredServices() {
        connect();
        // One primary service, reported as its uuid string and an isPrimary flag.
        assertEquals(List.of(Map.of("uuid", SERVICE, "isPrimary", true)), call("getBLEDeviceServices", "deviceId", A));
    }

    @Test
    public void getBLEDeviceCharacteristicsReportsEachPropertyBit() {
        // B carries the same characteristic UUID under two services with opposite property bits,
        // so each reply shows only the bits of the service that was asked for.
        radio.addPeripheral(B, "Meter", new byte[]{9},
                service(SERVICE, CHARACTERISTIC, BluetoothGattCharacteristic.PROPERTY_READ
                        | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY),
                service(OTHER, CHARACTERISTIC, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                        | BluetoothGattCharacteristic.PROPERTY_INDICATE));
        // The scan makes B known, so the connection below can find it.
        scan();
        call("createBLEConnection", "deviceId", B);
        // READ, WRITE and NOTIFY set readable, writable and notificationEnabled; the other two
        // stay false.
        assertEquals(List.of(Map.of("uuid", CHARACTERISTIC, "readable", true, "writable", true,
                        "notificationEnabled", true, "writeNoResponseEnabled", false, "indicationEnabled", false)),
                call("getBLEDeviceCharacteristics", "deviceId", B, "serviceId", SERVICE));
        // WRITE_NO_RESPONSE doesn't count as writable; it sets only writeNoResponseEnabled, and
        // INDICATE sets indicationEnabled.
        assertEquals(List.of(Map.of("uuid", CHARACTERISTIC, "readable", false, "writable", false,
                        "notificationEnabled", false, "writeNoResponseEnabled", true, "indicationEnabled", true)),
                call("getBLEDeviceCharacteristics", "deviceId", B, "serviceId", OTHER));
    }

    @Test
    public void notifyBLECharacteristicValueChangeTurnsNotificationsOn() {
        connect();
        assertEquals(null, call("notifyBLECharacteristicValueChange", "deviceId", A, "serviceId", SERVICE,
                "characteristicId", CHARACTERISTIC, "enabled", true));
    }

    @Test
    public void aCharacteristicThatCannotNotifyFailsWith10008() {
        // Only WRITE, so the characteristic has no notify property.
        radio.addPeripheral(B, "Meter", new byte[]{9}, service(SERVICE, CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE));
        scan();
        call("createBLEConnection", "deviceId", B);
        // 10008 is also the code of a failed scan in DiscoveryTest, so only the message tells the
        // two apart.
        assertEquals("error 10008: can't enable/disable characteristic notification",
                call("notifyBLECharacteristicValueChange", "deviceId", B, "serviceId", SERVICE,
                        "characteristicId", CHARACTERISTIC));
    }

    @Test
    public void writeBLECharacteristicValueWritesTheBytes() {
        connect();
        // A write replies true, not null like the other calls that succeed.
        assertEquals(true, call("writeBLECharacteristicValue", "deviceId", A, "serviceId", SERVICE,
                "characteristicId", CHARACTERISTIC, "value", new byte[]{0x21, 0x07}));
        // The bytes reached the handle unchanged.
        assertArrayEquals(new byte[]{0x21, 0x07}, gatt(A).getLatestWrittenBytes());
    }

    @Test
    public void characteristicValueChannelSendsANotification() {
        connect();
        // No notify call came first here, yet the value still arrives as an event.
        radio.sendNotification(A, UUID.fromString(SERVICE), UUID.fromString(CHARACTERISTIC), new byte[]{8, 1});
        // Read field by field because arrays have no value equality, so comparing the whole map
        // with assertEquals would fail.
        Map<?, ?> event = (Map<?, ?>) events("ble_characteristic_value_changed").get(0);
        assertEquals(List.of(A, SERVICE, CHARACTERISTIC),
                List.of(event.get("deviceId"), event.get("serviceId"), event.get("characteristicId")));
        assertArrayEquals(new byte[]{8, 1}, (byte[]) event.get("value"));
    }

    @Test
    public void lookupsFailWithTheirCodes() {
        connect();
        // B was never added to the radio, so no scan found it: 10002.
        assertEquals("error 10002: No device found with id " + B, call("createBLEConnection", "deviceId", B));
        // OTHER isn't on A, giving 10004; used as a characteristic id under SERVICE it gives
        // 10005.
        assertEquals("error 10004: No service found with id " + OTHER + " on the device which id is " + A,
                call("getBLEDeviceCharacteristics", "deviceId", A, "serviceId", OTHER));
        assertEquals("error 10005: No characteristic found with id " + OTHER + " on service which id is " + SERVICE
                        + " and device which id is " + A,
                call("writeBLECharacteristicValue", "deviceId", A, "serviceId", SERVICE,
                        "characteristicId", OTHER, "value", new byte[0]));
        // After disconnect the handle remains, but the device counts as unconnected: 10006.
        call("disconnectBLE", "deviceId", A);
        assertEquals("error 10006: the device which id is " + A + " is unconnected.",
                call("writeBLECharacteristicValue", "deviceId", A, "serviceId", SERVICE,
                        "characteristicId", CHARACTERISTIC, "value", new byte[0]));
    }

    @Test
    public void servicesBeforeASuccessfulDiscoveryFailWith10012() {
        // A peripheral with no services; it still connects, but listing its services fails with
        // 10012.
        radio.addPeripheral(B, "Beacon", new byte[]{9});
        scan();
        assertEquals(true, call("createBLEConnection", "deviceId", B));
        assertEquals("error 10012: service discovery still uncompleted.", call("getBLEDeviceServices", "deviceId", B));
    }

    @Test
    public void missingArgumentsFailWith10013() {
        connect();
        // Each call passes every earlier argument, so the first missing one is the one named:
        // deviceId, then serviceId, characteristicId and value.
        assertEquals("error 10013: deviceId can't be null.", call("disconnectBLE"));
        assertEquals("error 10013: serviceId can't be null.", call("getBLEDeviceCharacteristics", "deviceId", A));
        assertEquals("error 10013: characteristicId can't be null.",
                call("notifyBLECharacteristicValueChange", "deviceId", A, "serviceId", SERVICE));
        assertEquals("error 10013: value can't be null.", call("writeBLECharacteristicValue", "deviceId", A,
                "serviceId", SERVICE, "characteristicId", CHARACTERISTIC));
    }
}
