/*
 * Prepares each Robolectric test of BlePlugin. setUp takes the radio shadow, attaches a new plugin
 * and Activity, subscribes to six event channels, and only then adds peripheral A. Tests drive the
 * plugin through call(), which sends one method call on flutter_ble and runs the main looper so
 * that work posted by the plugin finishes before the reply is checked. scan() and connect() chain
 * such calls in a fixed order: location granted, adapter opened, discovery started, then
 * connection to A.
 */
package app.ble;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;

import app.ble.plugin.BlePlugin;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import radio.ShadowRadioAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Joins BlePlugin to the stand-in messenger and an Activity as the engine does, listens on the six
 * event channels and gives the radio one peripheral, A, with one service and one characteristic.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase {
    static final String A = "AA:BB:CC:00:00:0A";
    static final String SERVICE = "0000181a-0000-1000-8000-00805f9b34fb";
    static final String CHARACTERISTIC = "00002a6e-0000-1000-8000-00805f9b34fb";
    /**
     * Returned by call() when no reply came while the looper ran, so a test can tell a missing
     * reply from a null success.
     */
    static final String NO_REPLY = "no reply";

    final BinaryMessenger messenger = new BinaryMessenger();
    /**
     * Keyed by channel name without the flutter_ble/ prefix; each list holds that channel's events
     * in arrival order.
     */
    final Map<String, List<Object>> events = new HashMap<>();
    /** The replies to the last call, including those that come after call() returned. */
    List<Object> replies;
    ShadowRadioAdapter radio;
    Activity activity;
    ActivityPluginBinding binding;

    @Before
    public void setUp() {
        radio = ShadowRadioAdapter.radio();
        attach();
        // A advertises the bytes 1, 2, 3 and one service whose characteristic allows write and
        // notify, so addPeripheral lets notification be enabled on it.
        radio.addPeripheral(A, "Thermometer", new byte[]{1, 2, 3}, service(SERVICE, CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY));
    }

    /**
     * Engine attachment comes before Activity attachment, and listening comes after both: listen()
     * only reaches a stream handler that is already set, and a channel with none is skipped
     * silently, leaving its list empty.
     */
    void attach() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        BlePlugin plugin = new BlePlugin();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger));
        binding = new ActivityPluginBinding(activity);
        plugin.onAttachedToActivity(binding);
        for (String channel : new String[]{"bluetooth_adapter_state_changed", "ble_discovering_state_change",
                "bluetooth_device_found", "ble_connection_state_changed", "ble_characteristic_value_changed",
                "ble_service_discovered"}) {
            List<Object> received = new ArrayList<>();
            events.put(channel, received);
            messenger.listen("flutter_ble/" + channel, null, new EventChannel.EventSink() {
                public void success(Object event) {
                    received.add(event);
                }

                public void error(String code, String message, Object details) {
                    // Errors are stored as text in the same list, so tests compare them like
                    // ordinary events.
                    received.add("error " + code + ": " + message);
                }
            });
        }
    }

    static BluetoothGattService service(String serviceId, String characteristicId, int properties) {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(serviceId),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(characteristicId), properties,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        return service;
    }

    /**
     * Sends a call on flutter_ble with the given keys and values, lets the main looper run, and
     * returns the one reply: the value, "error CODE: MESSAGE", "notImplemented" or NO_REPLY.
     */
    Object call(String method, Object... keysAndValues) {
        // Arguments alternate key, value: call("createBLEConnection", "deviceId", A) gives
        // {deviceId=A}. An odd count throws ArrayIndexOutOfBoundsException, and a non-String key
        // throws ClassCastException.
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // Each call gets a new list, also kept in the field, so late replies land on their own
        // call's list and never on a later call's list.
        List<Object> replies = new ArrayList<>();
        this.replies = replies;
        messenger.invokeMethod("flutter_ble", new MethodCall(method, arguments), new MethodChannel.Result() {
            public void success(Object result) {
                replies.add(result);
            }

            public void error(String code, String message, Object details) {
                replies.add("error " + code + ": " + message);
            }

            public void notImplemented() {
                replies.add("notImplemented");
            }
        });
        // Lets a handler that answers from a posted task reply before the checks below.
        idle();
        if (replies.isEmpty()) {
            return NO_REPLY;
        }
        // Two or more answers to one call fail the test.
        assertEquals(1, replies.size());
        return replies.get(0);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    List<Object> events(String channel) {
        return events.get(channel);
    }

    static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Opens the adapter and starts a scan with location granted; A is found. */
    void scan(Object... keysAndValues) {
        grantLocation();
        // Both calls must succeed with null; NO_REPLY, an error string or notImplemented fails
        // here.
        assertEquals(null, call("openBluetoothAdapter"));
        assertEquals(null, call("startBluetoothDevicesDiscovery", keysAndValues));
    }

    /** Scans and connects to A. */
    void connect() {
        scan();
        assertEquals(true, call("createBLEConnection", "deviceId", A));
    }
}
