/*
 * Covers scanning: the location permission round trip through the activity, service filters,
 * stopping, the device-found and discovering channels, the device list and its pruning, and
 * batched scans. Peripheral A comes ready from the base. FOUND_A and FOUND_B are device-found
 * payloads with manufacturerData as a string, while getBluetoothDevices lists only id and name.
 * advance runs the main looper's delayed tasks, so pruning is tested without real waiting.
 */
package app.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DiscoveryTest extends PluginTestBase {
    static final String B = "AA:BB:CC:00:00:0B";
    static final Map<String, String> FOUND_A = Map.of("id", A, "name", "Thermometer", "manufacturerData", "AQID");
    static final Map<String, String> FOUND_B = Map.of("id", B, "name", "Lamp", "manufacturerData", "CQ==");

    /**
     * The scanner shadow exposes active scans, their settings and callbacks, and accepts injected
     * results.
     */
    static ShadowBluetoothLeScanner scanner() {
        return Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
    }

    static void advance(long millis) {
        // idleFor runs every task that falls due within the window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void isPermissionsRequiredIsFalseOnceLocationIsGranted() {
        // True until location is granted.
        assertEquals(true, call("isPermissionsRequired"));
        grantLocation();
        assertEquals(false, call("isPermissionsRequired"));
    }

    @Test
    public void startBluetoothDevicesDiscoveryAsksForLocationThroughTheActivity() {
        call("openBluetoothAdapter");
        // NO_REPLY: the call is held while permission is requested instead of answering.
        assertEquals(NO_REPLY, call("startBluetoothDevicesDiscovery"));
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        grantLocation();
        // Request code 1 is the plugin's, so this result releases the held call and starts the
        // scan.
        binding.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The held reply arrives only now, as null, and the scan then reports A.
        assertEquals(Collections.singletonList(null), replies);
        assertEquals(List.of(List.of(FOUND_A)), events("bluetooth_device_found"));
    }

    @Test
    public void aRefusedLocationFailsWith10014() {
        call("openBluetoothAdapter");
        call("startBluetoothDevicesDiscovery");
        // Another request code is not this plug-in's.
        assertEquals(false, binding.onRequestPermissionsResult(2, new String[0], new int[0]));
        // A denial answers the held call with 10014 and starts no scan.
        binding.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(List.of("error 10014: Use bluetooth need grant location permission first."), replies);
        assertEquals(List.of(), scanner().getActiveScans());
    }

    @Test
    public void aServiceFilterKeepsOtherPeripheralsOut() {
        radio.addPeripheral(B, "Lamp", new byte[]{9});
        scan("services", List.of(SERVICE));
        assertEquals(List.of(List.of(FOUND_A)), events("bluetooth_device_found"));
        // B advertises during the scan but lacks SERVICE, so the filter keeps it out of both the
        // events and the device list.
        radio.advertise(B);
        assertEquals(List.of(Map.of("id", A, "name", "Thermometer")), call("getBluetoothDevices"));
    }

    @Test
    public void stopBluetoothDevicesDiscoveryStopsTheScan() {
        scan();
        assertEquals(null, call("stopBluetoothDevicesDiscovery"));
        // Stopping leaves no active scan, and discovering goes false while the adapter stays
        // available.
        assertEquals(List.of(), scanner().getActiveScans());
        assertEquals(Map.of("available", true, "discovering", false), call("getBluetoothAdapterState"));
    }

    @Test
    public void discoveringChannelSendsStartAndStop() {
        scan();
        call("stopBluetoothDevicesDiscovery");
        // Exactly two events: one at start, one at stop.
        assertEquals(List.of(Map.of("discovering", true), Map.of("discovering", false)),
                events("ble_discovering_state_change"));
    }

    @Test
    public void deviceFoundChannelSendsTheWholeListAfterEachChange() {
        radio.addPeripheral(B, null, new byte[]{9});
        scan();
        radio.advertise(A);
        // A device without a name is listed as Unnamed; a repeated advertisement changes nothing.
        Map<String, String> unnamed = Map.of("id", B, "name", "Unnamed", "manufacturerData", "CQ==");
        // Events carry the full list in the order found, A before B, and the repeated
        // advertisement adds no third event.
        assertEquals(List.of(List.of(FOUND_A), List.of(FOUND_A, unnamed)), events("bluetooth_device_found"));
    }

    @Test
    public void aFailedScanIsAnErrorOnTheDeviceFoundChannel() {
        scan();
        // Fails the callback the plugin handed to the scanner, as Android would after an internal
        // error.
        ScanCallback callback = scanner().getActiveScans().get(0).scanCallback();
        callback.onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
        // Index 1 because index 0 is the first device list; SCAN_FAILED_INTERNAL_ERROR is
        // Android's code 3, which the message carries.
        assertEquals("error 10008: Scan bluetooth devices failed. Error code was 3",
                events("bluetooth_device_found").get(1));
        // A failed scan also ends discovering.
        assertEquals(Map.of("discovering", false), events("ble_discovering_state_change").get(1));
    }

    @Test
    public void getBluetoothDevicesListsWhatTheScanFound() {
        radio.addPeripheral(B, "Lamp", new byte[]{9});
        scan();
        // Only id and name here, with no manufacturerData.
        assertEquals(List.of(Map.of("id", A, "name", "Thermometer"), Map.of("id", B, "name", "Lamp")),
                call("getBluetoothDevices"));
    }

    @Test
    public void clearDiscoveredDevicesEmptiesTheList() {
        scan();
        assertEquals(null, call("clearDiscoveredDevices"));
        assertEquals(List.of(), call("getBluetoothDevices"));
    }

    @Test
    public void removeDiscoveredDeviceDropsOneDevice() {
        radio.addPeripheral(B, "Lamp", new byte[]{9});
        scan();
        assertEquals(null, call("removeDiscoveredDevice", "deviceId", A));
        // Only A is dropped; B stays.
        assertEquals(List.of(Map.of("id", B, "name", "Lamp")), call("getBluetoothDevices"));
        // Without deviceId the exception leaves the handler; the channel turns it into an error.
        assertEquals("error error: deviceId can't be null.", call("removeDiscoveredDevice"));
    }

    @Test
    public void devicesUnseenForOverFiveSecondsArePrunedUnlessRefreshed() {
        radio.addPeripheral(B, "Lamp", new byte[]{9});
        scan();
        // At 3000 ms the refresh resets both devices' last-seen time.
        advance(3000);
        assertEquals(null, call("refreshAllDeviceTime"));
        advance(5000);
        radio.advertise(B);
        // At 8000 ms, A has been unseen for exactly 5000 ms, which isn't over five seconds, so
        // both devices remain.
        assertEquals(2, ((List<?>) call("getBluetoothDevices")).size());
        advance(1);
        radio.advertise(B);
        // At 8001 ms A has been unseen for 5001 ms and is gone, while B's advertisement kept it.
        assertEquals(List.of(Map.of("id", B, "name", "Lamp")), call("getBluetoothDevices"));
        // Event 0 was [A], event 1 [A, B], and event 2 is B alone after the pruning.
        assertEquals(List.of(FOUND_B), events("bluetooth_device_found").get(2));
    }

    @Test
    public void onlyManufacturerDataUnderId20563IsTracked() {
        // Raw advertisement bytes whose manufacturer data sits under another id, injected straight
        // into the scanner instead of through the radio.
        byte[] otherId = {5, (byte) 0xFF, 0x34, 0x12, 7, 7};
        scanner().addScanResult(new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(B),
                ScanRecord.parseFromBytes(otherId), -60, 0));
        scan();
        // Only A is tracked; B's result is ignored.
        assertEquals(List.of(Map.of("id", A, "name", "Thermometer")), call("getBluetoothDevices"));
    }

    @Test
    public void anIntervalBatchesTheScanAndItsDevicesStillNotify() {
        scan("interval", 1000);
        // interval becomes the scan's report delay, so Android delivers results in batches.
        assertEquals(1000, scanner().getActiveScans().get(0).scanSettings().getReportDelayMillis());
        // Batched results still produce the device event.
        assertEquals(List.of(List.of(FOUND_A)), events("bluetooth_device_found"));
        call("createBLEConnection", "deviceId", A);
        radio.sendNotification(A, UUID.fromString(SERVICE), UUID.fromString(CHARACTERISTIC),
                new byte[]{4});
        // Batching doesn't affect notifications: one value event.
        assertEquals(1, events("ble_characteristic_value_changed").size());
    }
}
