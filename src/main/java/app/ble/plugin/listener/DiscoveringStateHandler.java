/*
 * Serves the discovering channel, sending a map with the discovering flag each time the manager
 * reports a scan start or stop.
 */
package app.ble.plugin.listener;

import app.ble.BleManager2;

import io.flutter.plugin.common.EventChannel;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;

public final class DiscoveringStateHandler extends EventSinkHandler {

    private final BleManager2 bleManager;

    public DiscoveringStateHandler(BleManager2 bleManager) {
        this.bleManager = bleManager;
    }

    /**
     * The manager keeps the consumer given to requestPermissions and tells it when a scan starts
     * or stops.
     */
    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        // The sink is stored first so a report during requestPermissions is not dropped.
        super.onListen(arguments, events);
        bleManager.requestPermissions(discovering -> {
            send(MapsKt.hashMapOf(TuplesKt.to("discovering", discovering)));
            // Function1 needs a Unit return when written as a Java lambda.
            return Unit.INSTANCE;
        });
    }
}
