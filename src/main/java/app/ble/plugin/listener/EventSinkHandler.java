/*
 * Base of the plugin's event channel handlers: onListen stores the current sink, onCancel clears
 * it, and subclasses push events through send and sendError, which are final so the null check
 * can't be bypassed.
 */
package app.ble.plugin.listener;

import io.flutter.plugin.common.EventChannel;

/**
 * Keeps the sink of the current listener. Events sent while nobody listens are dropped.
 */
abstract class EventSinkHandler implements EventChannel.StreamHandler {

    private EventChannel.EventSink sink;

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        sink = events;
    }

    @Override
    public void onCancel(Object arguments) {
        sink = null;
    }

    final void send(Object event) {
        // The field is read once, so the null check and the call use the same sink even if
        // onCancel clears it in between.
        EventChannel.EventSink events = sink;
        if (events != null) {
            events.success(event);
        }
    }

    final void sendError(String code, String message) {
        EventChannel.EventSink events = sink;
        if (events != null) {
            // No details object is ever attached to an error.
            events.error(code, message, null);
        }
    }
}
