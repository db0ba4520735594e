/*
 * Drives the adapter methods through the method channel and checks both their replies and the
 * adapter-state events. As the assertions read them, call returns the reply value, an "error code:
 * message" string or "notImplemented", and events gives what a channel has sent so far, as a list
 * that can be cleared. Each test starts with the plugin attached and listened to.
 */
package app.ble;

import android.bluetooth.BluetoothAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AdapterTest extends PluginTestBase {

    @Test
    public void openBluetoothAdapterAnswersOnceTheRadioIsOn() {
        // A null reply means success, and the adapter is enabled by the time the reply is checked.
        assertEquals(null, call("openBluetoothAdapter"));
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // An adapter already on answers at once.
        assertEquals(null, call("openBluetoothAdapter"));
    }

    @Test
    public void closeBluetoothAdapterTurnsTheRadioOff() {
        call("openBluetoothAdapter");
        assertEquals(null, call("closeBluetoothAdapter"));
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void getBluetoothAdapterStateReportsAvailableAndDiscovering() {
        // Before open both flags are false; scan() leaves the adapter available and discovering.
        assertEquals(Map.of("available", false, "discovering", false), call("getBluetoothAdapterState"));
        scan();
        assertEquals(Map.of("available", true, "discovering", true), call("getBluetoothAdapterState"));
    }

    @Test
    public void adapterStateChannelSendsEachSwitch() {
        call("openBluetoothAdapter");
        // Checked with contains, so the test doesn't depend on how many events opening sends;
        // clearing makes index 0 the event from closing.
        assertTrue(events("bluetooth_adapter_state_changed").contains(Map.of("available", true, "discovering", false)));
        events("bluetooth_adapter_state_changed").clear();
        call("closeBluetoothAdapter");
        assertEquals(Map.of("available", false, "discovering", false), events("bluetooth_adapter_state_changed").get(0));
    }

    @Test
    public void aCancelledChannelSendsNothing() {
        // After cancel the handler's sink is null, so send drops the event opening would have
        // sent.
        messenger.cancel("flutter_ble/bluetooth_adapter_state_changed", null);
        call("openBluetoothAdapter");
        assertEquals(List.of(), events("bluetooth_adapter_state_changed"));
    }

    @Test
    public void callsBeforeTheAdapterIsOpenFailWith10000() {
        // Every call that needs the adapter fails with 10000 until openBluetoothAdapter succeeds,
        // even with valid arguments.
        assertEquals("error 10000: You must call openBluetoothAdapter() first.", call("getBluetoothDevices"));
        assertEquals("error 10000: You must call openBluetoothAdapter() first.",
                call("startBluetoothDevicesDiscovery"));
        assertEquals("error 10000: You must call openBluetoothAdapter() first.",
                call("createBLEConnection", "deviceId", A));
    }

    @Test
    public void withoutBluetoothOpenFailsWith10001() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // attach() runs again after the flag changes, so the plugin is bound to an adapter without
        // Bluetooth support.
        attach();
        assertEquals("error 10001: Bluetooth not available.", call("openBluetoothAdapter"));
        assertEquals(Map.of("available", false, "discovering", false), call("getBluetoothAdapterState"));
        // Closing still succeeds without Bluetooth, while other calls report 10001 instead of
        // 10000.
        assertEquals(null, call("closeBluetoothAdapter"));
        assertEquals("error 10001: Bluetooth not available.", call("getBluetoothDevices"));
    }

    @Test
    public void aMethodNoHandlerSupportsIsNotImplemented() {
        // No handler answers readBLECharacteristicValue, so the channel reports notImplemented and
        // no device event follows.
        assertEquals("notImplemented", call("readBLECharacteristicValue", "deviceId", A));
        assertEquals(List.of(), events("bluetooth_device_found"));
    }
}
