/*
 * Answers seven Flutter method-channel calls about one device's GATT connection by looking up a
 * BleDeviceConnection in BleManager2 with the call's deviceId and forwarding the request to it.
 * onMethodCall checks required arguments first and turns each missing one into a BleException with
 * code "10013". A single catch around the whole dispatch turns any BleException into result.error,
 * whether it comes from that checking or from the helper methods. Most helpers reply as soon as
 * the connection call returns, while writes reply later from a callback.
 */
package app.ble.handler;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import app.ble.BleManager2;
import app.ble.gatt.BleDeviceConnection;
import app.ble.gatt.BleException;
import app.ble.gatt.PayloadsKt;
import app.util.callback.Callback;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import e.p.b.f;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The method names listed in the constructor and the switch in onMethodCall must agree; a listed
 * name with no case returns without a reply.
 */
public final class BleConnectionHandler extends SupportedMethodHandler {

    /**
     * Application context taken from the constructor's context; it is the one handed to every
     * connect call.
     */
    private final Context appContext;
    /**
     * Source of the per-device connection objects; each helper asks it with the raw deviceId
     * string.
     */
    private final BleManager2 bleManager;

    public BleConnectionHandler(
            final Context context,
            final BleManager2 bleManager) {
        // The same seven names as the switch below; SupportedMethodHandler.isSupported matches
        // incoming calls against them.
        super(new String[]{
                "createBLEConnection",
                "disconnectBLE",
                "closeBLEConnection",
                "getBLEDeviceServices",
                "getBLEDeviceCharacteristics",
                "notifyBLECharacteristicValueChange",
                "writeBLECharacteristicValue"
        });
        f.c(context, "context");
        f.c(bleManager, "bleManager");
        this.bleManager = bleManager;
        appContext = context.getApplicationContext();
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        f.c(call, "call");
        f.c(result, "result");

        try {
            // deviceId is read and checked before the method name, so any call here without it
            // gets a "10013" error with the message "deviceId can't be null.", including a call
            // whose name has no case.
            final String deviceId = call.argument("deviceId");
            if (deviceId == null) {
                throw new BleException("10013", String.format(
                        "%s can't be null.",
                        "deviceId"
                ));
            }

            // A null method name, or one with no matching case, falls through with no reply at
            // all.
            if (call.method == null) {
                return;
            }
            switch (call.method) {
                case "createBLEConnection":
                    createConnection(deviceId, result);
                    break;
                case "disconnectBLE":
                    disconnect(deviceId, result);
                    break;
                case "closeBLEConnection":
                    closeConnection(deviceId, result);
                    break;
                case "getBLEDeviceServices":
                    getServices(deviceId, result);
                    break;
                case "getBLEDeviceCharacteristics":
                    {
                        // serviceId is required here and in the two branches below; each branch
                        // repeats the same check with its own argument name in the message.
                        String serviceId = call.argument("serviceId");
                        if (serviceId == null) {
                            throw new BleException("10013", String.format(
                                    "%s can't be null.",
                                    "serviceId"
                            ));
                        }
                        getCharacteristics(deviceId, serviceId, result);
                    }
                    break;
                case "notifyBLECharacteristicValueChange":
                    {
                        String serviceId = call.argument("serviceId");
                        if (serviceId == null) {
                            throw new BleException("10013", String.format(
                                    "%s can't be null.",
                                    "serviceId"
                            ));
                        }

                        String characteristicId = call.argument("characteristicId");
                        if (characteristicId == null) {
                            throw new BleException("10013", String.format(
                                    "%s can't be null.",
                                    "characteristicId"
                            ));
                        }

                        // enabled is optional: when absent it becomes false, so a call with only
                        // serviceId and characteristicId turns notification off.
                        Boolean enabled = call.argument("enabled");
                        if (enabled == null) {
                            enabled = false;
                        }
                        f.b(enabled, "call.argument<Boolean>(A\u2026_NOTIFY_ENABLED) ?: false");

                        notifyCharacteristic(
                                deviceId,
                                serviceId,
                                characteristicId,
                                enabled,
                                result);
                    }
                    break;
                case "writeBLECharacteristicValue":
                    {
                        String serviceId = call.argument("serviceId");
                        if (serviceId == null) {
                            throw new BleException("10013", String.format(
                                    "%s can't be null.",
                                    "serviceId"
                            ));
                        }

                        String characteristicId = call.argument("characteristicId");
                        if (characteristicId == null) {
                            throw new BleException("10013", String.format(
                                    "%s can't be null.",
                                    "characteristicId"
                            ));
                        }

                        // value is required and goes to the write as the byte array received from
                        // the channel.
                        byte[] value = call.argument("value");
                        if (value == null) {
                            throw new BleException("10013", String.format(
                                    "%s can't be null.",
                                    "value"
                            ));
                        }

                        writeCharacteristic(
                                deviceId,
                                serviceId,
                                characteristicId,
                                value,
                                result);
                    }
                    break;
            }
        } catch (BleException error) {
            // Only BleException is caught; its code and message become the Flutter error code and
            // message, with no details object.
            result.error(error.getCode(), error.getMessage(), null);
        }
    }

    private void createConnection(
            String deviceId,
            MethodChannel.Result result) {
        // The connection is fetched on every call rather than held here; a BleException from the
        // lookup or from connect reaches the catch in onMethodCall.
        final BleDeviceConnection connection = bleManager.getDevice(deviceId);
        // The reply is whatever connect returns for the application context, sent to Flutter as
        // is.
        result.success(connection.connect(appContext));
    }

    private void disconnect(
            String deviceId,
            MethodChannel.Result result) {
        final BleDeviceConnection connection = bleManager.getDevice(deviceId);
        connection.disconnect();
        // Replies null once disconnect has returned.
        result.success(null);
    }

    private void closeConnection(
            String deviceId,
            MethodChannel.Result result) {
        final BleDeviceConnection connection = bleManager.getDevice(deviceId);
        connection.close();
        // Replies null once close has returned.
        result.success(null);
    }

    private void getServices(
            String deviceId,
            MethodChannel.Result result) {
        final BleDeviceConnection connection = bleManager.getDevice(deviceId);
        final List<BluetoothGattService> services = connection.getServices();

        // services is a List, so collectionSizeOrDefault returns its size and the 10 fallback is
        // not used; for example 3 services give an initial capacity of 3.
        final Collection<Object> payloads = new ArrayList<>(
                CollectionsKt.collectionSizeOrDefault(services, 10));
        for (BluetoothGattService service : services) {
            // Each service is converted in list order, so the reply keeps the order the connection
            // returned.
            payloads.add(PayloadsKt.serviceToPayload(service));
        }
        result.success(payloads);
    }

    private void getCharacteristics(
            String deviceId,
            String serviceId,
            MethodChannel.Result result) {
        final BleDeviceConnection connection = bleManager.getDevice(deviceId);
        // Only the characteristics of the service named by serviceId; they are sized and converted
        // the same way as in getServices.
        final List<BluetoothGattCharacteristic> characteristics = connection
                .getCharacteristics(serviceId);

        final Collection<Object> payloads = new ArrayList<>(
                CollectionsKt.collectionSizeOrDefault(characteristics, 10));
        for (BluetoothGattCharacteristic characteristic : characteristics) {
            payloads.add(PayloadsKt.characteristicToPayload(characteristic));
        }
        result.success(payloads);
    }

    private void writeCharacteristic(
            String deviceId,
            String serviceId,
            String characteristicId,
            byte[] value,
            MethodChannel.Result result) {
        final BleDeviceConnection connection = bleManager.getDevice(deviceId);
        // The reply is sent only when the connection invokes this callback, which passes its
        // success flag on as the result; until then Flutter gets no answer from this method.
        connection.writeCharacteristic(serviceId, characteristicId, value, new Callback<Boolean>() {
            @Override
            public final void accept(Boolean success) {
                result.success(success);
            }
        });
    }

    private void notifyCharacteristic(
            String deviceId,
            String serviceId,
            String characteristicId,
            boolean enabled,
            MethodChannel.Result result) {
        final BleDeviceConnection connection = bleManager.getDevice(deviceId);
        connection.setNotify(serviceId, characteristicId, enabled);
        // The reply is sent as soon as setNotify returns.
        result.success(null);
    }
}
