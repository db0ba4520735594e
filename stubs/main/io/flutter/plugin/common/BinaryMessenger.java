// Stand-in for Flutter's engine (io.flutter.plugin.common.BinaryMessenger), which no Maven registry
// serves. Flutter passes encoded messages between Dart and the platform; here the host, in Dart's
// place, hands a method call or a listen and cancel straight to the handler that a channel set
// under its name.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

/**
 * This class calls handlers directly and synchronously; in Flutter, BinaryMessenger is an
 * interface.
 */
public class BinaryMessenger {
    private final Map<String, Object> handlers = new HashMap<>();

    void setMessageHandler(String channel, Object handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /**
     * A channel with no handler answers notImplemented. A RuntimeException out of the handler
     * becomes an error reply with code "error" and the exception's message.
     */
    public void invokeMethod(String channel, MethodCall call, MethodChannel.Result result) {
        Object handler = handlers.get(channel);
        if (!(handler instanceof MethodChannel.MethodCallHandler)) {
            result.notImplemented();
            return;
        }
        try {
            ((MethodChannel.MethodCallHandler) handler).onMethodCall(call, result);
        } catch (RuntimeException error) {
            result.error("error", error.getMessage(), null);
        }
    }

    public void listen(String channel, Object arguments, EventChannel.EventSink events) {
        Object handler = handlers.get(channel);
        if (handler instanceof EventChannel.StreamHandler) {
            ((EventChannel.StreamHandler) handler).onListen(arguments, events);
        }
    }

    public void cancel(String channel, Object arguments) {
        Object handler = handlers.get(channel);
        if (handler instanceof EventChannel.StreamHandler) {
            ((EventChannel.StreamHandler) handler).onCancel(arguments);
        }
    }
}
