/*
 * Connects the plugin to a Flutter engine. On engine attach it builds one BLE manager from the
 * application context and exposes it through one method channel and six event channels. Three
 * event handlers are created first and given both to the manager and to their channels, while the
 * other three wrap the manager itself. Activity attach and detach, including those around
 * configuration changes, are forwarded to the manager, which also receives permission results.
 * Engine detach unhooks each event channel's stream handler.
 */
package app.ble.plugin;

import android.content.Context;

import app.ble.plugin.listener.AdapterStateHandler;
import app.ble.plugin.listener.CharacteristicValueHandler;
import app.ble.plugin.listener.ConnectionStateHandler;
import app.ble.plugin.listener.DeviceFoundHandler;
import app.ble.plugin.listener.DiscoveringStateHandler;
import app.ble.plugin.listener.ServiceDiscoveredHandler;
import app.ble.BleManager;
import app.ble.BleManager2;

import kotlin.collections.CollectionsKt;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

public final class BlePlugin implements FlutterPlugin, ActivityAware {

    /**
     * Event channels are kept here so onDetachedFromEngine can clear their stream handlers; the
     * method channel is not stored.
     */
    private final List<EventChannel> channels = new ArrayList<>();
    /**
     * Created in setupChannels and used by every activity callback below.
     */
    private BleManager2 bleManager;

    private void setupChannels(BinaryMessenger messenger, Context context) {
        // Each of these three objects is passed to the manager's constructor and later set as a
        // channel's stream handler, so the manager and the channel hold the same instance.
        final ConnectionStateHandler connectionStateHandler = new ConnectionStateHandler();
        final CharacteristicValueHandler characteristicValueChangeHandler = new CharacteristicValueHandler();
        final ServiceDiscoveredHandler serviceDiscoveredHandler = new ServiceDiscoveredHandler();
        bleManager = new BleManager(context,
                connectionStateHandler,
                characteristicValueChangeHandler,
                serviceDiscoveredHandler);

        // Each name is the channel identity that the Dart side must use to reach that channel.
        MethodChannel mainChannel = new MethodChannel(messenger, "flutter_ble");
        mainChannel.setMethodCallHandler(new BleMethodHandler(context, bleManager));

        EventChannel adapterStateChannel = new EventChannel(messenger, "flutter_ble/bluetooth_adapter_state_changed");
        adapterStateChannel.setStreamHandler(new AdapterStateHandler(bleManager));
        EventChannel discoveringStateChannel = new EventChannel(messenger, "flutter_ble/ble_discovering_state_change");
        discoveringStateChannel.setStreamHandler(new DiscoveringStateHandler(bleManager));
        EventChannel deviceFoundChannel = new EventChannel(messenger, "flutter_ble/bluetooth_device_found");
        deviceFoundChannel.setStreamHandler(new DeviceFoundHandler(bleManager));
        EventChannel connectionStateChannel = new EventChannel(messenger, "flutter_ble/ble_connection_state_changed");
        connectionStateChannel.setStreamHandler(connectionStateHandler);
        EventChannel characteristicValueChangeChannel = new EventChannel(messenger, "flutter_ble/ble_characteristic_value_changed");
        characteristicValueChangeChannel.setStreamHandler(characteristicValueChangeHandler);
        EventChannel serviceDiscoveredChannel = new EventChannel(messenger, "flutter_ble/ble_service_discovered");
        serviceDiscoveredChannel.setStreamHandler(serviceDiscoveredHandler);

        // All six event channels are recorded, in creation order, for teardown.
        channels.addAll(CollectionsKt.listOf(new EventChannel[]{
                adapterStateChannel,
                discoveringStateChannel,
                deviceFoundChannel,
                connectionStateChannel,
                characteristicValueChangeChannel,
                serviceDiscoveredChannel
        }));
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        BinaryMessenger messenger = binding.getBinaryMessenger();
        Context context = binding.getApplicationContext();
        setupChannels(messenger, context);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // A null stream handler unregisters the channel's handler from the messenger, so no
        // further listen or cancel reaches it.
        for (EventChannel channel : channels) {
            channel.setStreamHandler(null);
        }
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        // The Flutter embedding attaches a plugin to the engine before any activity callback, so
        // bleManager is already set here. Passing it to addRequestPermissionsResultListener
        // requires the manager to be a RequestPermissionsResultListener.
        bleManager.onAttach(binding.getActivity());
        binding.addRequestPermissionsResultListener(bleManager);
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        // A configuration change is handled like a fresh attach, which hands the new activity to
        // the manager.
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // Same teardown as a final detach.
        onDetachedFromActivity();
    }

    @Override
    public void onDetachedFromActivity() {
        bleManager.onDetach();
    }

}
