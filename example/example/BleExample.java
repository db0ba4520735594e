// Starts the plug-in as the Flutter engine does, with Robolectric as the Android host and the radio
// stand-in playing two peripherals, and prints every reply and event. It is run under Robolectric's
// runner (the README's start command) and is no test: it checks nothing.
package example;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import radio.ShadowRadioAdapter;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BleExample {
    /**
     * Suffixes of the plugin's event channels; the loop below prefixes each with flutter_ble/.
     */
    static final String[] EVENTS = {
            "bluetooth_adapter_state_changed", "ble_discovering_state_change", "bluetooth_device_found",
            "ble_connection_state_changed", "ble_characteristic_value_changed", "ble_service_discovered"
    };
    /**
     * The UUIDs the thermometer is built with, named again in the argument maps; a mismatch makes
     * lookups fail with 10004 or 10005.
     */
    static final String SERVICE = "0000181a-0000-1000-8000-00805f9b34fb";
    static final String CHARACTERISTIC = "00002a6e-0000-1000-8000-00805f9b34fb";
    /**
     * Device ids are the peripheral's address, so this string is also the deviceId argument.
     */
    static final String THERMOMETER = "AA:BB:CC:00:00:01";

    /**
     * One messenger carries the engine binding and every call and subscription, so the plugin's
     * channels and this code meet on it.
     */
    private final BinaryMessenger messenger = new BinaryMessenger();

    @Test
    public void start() {
        Application application = RuntimeEnvironment.getApplication();
        // setup() takes the activity through its lifecycle so it can be bound; permission requests
        // go through it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BlePlugin plugin = new BlePlugin();
        // Engine first, then activity, the order the Flutter engine uses.
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(application, messenger));
        plugin.onAttachedToActivity(new ActivityPluginBinding(activity));
        // Subscribing before any call matters: each handler drops events while nobody listens, and
        // the device-found handler only registers for scan results once subscribed.
        for (String channel : EVENTS) {
            messenger.listen("flutter_ble/" + channel, null, new EventChannel.EventSink() {
                public void success(Object event) {
                    System.out.println("event " + channel + ": " + show(event));
                }

                public void error(String code, String message, Object details) {
                    System.out.println("event " + channel + " error " + code + ": " + message);
                }
            });
        }

        BluetoothGattService service = new BluetoothGattService(UUID.fromString(SERVICE),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // Read, write and notify are all allowed; a write-only characteristic fails
        // notifyBLECharacteristicValueChange with 10008.
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(CHARACTERISTIC),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE));
        ShadowRadioAdapter radio = ShadowRadioAdapter.radio();
        // The scan reports these manufacturer bytes and the GATT calls see the service; the lamp
        // has no service and is only ever listed.
        radio.addPeripheral(THERMOMETER, "Thermometer", new byte[]{1, 2, 3}, service);
        radio.addPeripheral("AA:BB:CC:00:00:02", "Lamp", new byte[]{9});
        // Granted up front, so startBluetoothDevicesDiscovery scans at once instead of waiting on
        // a request through the activity.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        // Must come first; device and discovery calls fail with 10000 until it has succeeded.
        call("openBluetoothAdapter", Map.of());
        call("startBluetoothDevicesDiscovery", Map.of());
        // Lists both peripherals the scan found, as id and name.
        call("getBluetoothDevices", Map.of());
        Map<String, Object> device = Map.of("deviceId", THERMOMETER);
        // Works only for a device the scan found; an unknown id fails with 10002.
        call("createBLEConnection", device);
        call("getBLEDeviceServices", device);
        Map<String, Object> characteristic = Map.of("deviceId", THERMOMETER, "serviceId", SERVICE,
                "characteristicId", CHARACTERISTIC);
        // serviceId is required here; without it the reply is error 10013.
        call("getBLEDeviceCharacteristics", Map.of("deviceId", THERMOMETER, "serviceId", SERVICE));
        // with() adds one key to a copy, leaving the shared map unchanged for the next call.
        call("notifyBLECharacteristicValueChange", with(characteristic, "enabled", true));
        call("writeBLECharacteristicValue", with(characteristic, "value", new byte[]{0x21, 0x07}));
        System.out.println("peripheral " + THERMOMETER + " notifies [8, 1]");
        // The value [8, 1] arrives as an event on the characteristic-value channel.
        radio.sendNotification(THERMOMETER, UUID.fromString(SERVICE), UUID.fromString(CHARACTERISTIC),
                new byte[]{8, 1});
        // Drops the link but keeps the handle, then stops the scan and switches the radio off;
        // each step shows up as an event on its channel.
        call("disconnectBLE", device);
        call("stopBluetoothDevicesDiscovery", Map.of());
        call("closeBluetoothAdapter", Map.of());
    }

    /**
     * Prints the call, sends it on the plugin's method channel and prints whichever of the three
     * outcomes comes back.
     */
    private void call(String method, Map<String, Object> arguments) {
        System.out.println("call " + method + " " + show(arguments));
        messenger.invokeMethod("flutter_ble", new MethodCall(method, arguments), new MethodChannel.Result() {
            public void success(Object result) {
                System.out.println("reply " + method + ": " + show(result));
            }

            public void error(String code, String message, Object details) {
                System.out.println("reply " + method + " error " + code + ": " + message);
            }

            public void notImplemented() {
                System.out.println("reply " + method + ": not implemented");
            }
        });
        // Lets the radio's broadcasts and the posted callbacks run, as the main thread would.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Map.of maps can't be changed, so the extra key goes into a HashMap copy and the input stays
     * as it was.
     */
    private static Map<String, Object> with(Map<String, Object> arguments, String key, Object value) {
        Map<String, Object> copy = new java.util.HashMap<>(arguments);
        copy.put(key, value);
        return copy;
    }

    /**
     * Byte arrays print by content rather than type and hash, and maps and lists recurse so nested
     * bytes print too, e.g. {deviceId=AA:BB:CC:00:00:01, value=[8, 1]}, in the map's own entry
     * order.
     */
    private static String show(Object value) {
        if (value instanceof byte[]) {
            return Arrays.toString((byte[]) value);
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).entrySet().stream()
                    .map(entry -> entry.getKey() + "=" + show(entry.getValue()))
                    .collect(Collectors.joining(", ", "{", "}"));
        }
        if (value instanceof List) {
            return ((List<?>) value).stream().map(BleExample::show).collect(Collectors.joining(", ", "[", "]"));
        }
        return String.valueOf(value);
    }
}
