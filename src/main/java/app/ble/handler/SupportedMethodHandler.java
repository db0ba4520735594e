/*
 * Base for the channel handlers: it keeps the method names a subclass answers and lets callers
 * test a call against them before dispatch, while each subclass supplies onMethodCall.
 */
package app.ble.handler;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import e.p.b.f;

import kotlin.collections.ArraysKt;

public abstract class SupportedMethodHandler implements MethodChannel.MethodCallHandler {

    /**
     * The array passed in is kept by reference, so later changes to it affect isSupported.
     */
    private final String[] supportedMethods;

    public SupportedMethodHandler(final String[] supportedMethodNames) {
        f.c(supportedMethodNames, "supportedMethodNames");
        supportedMethods = supportedMethodNames;
    }

    /**
     * Checks call.method against the names given to the constructor.
     */
    public final boolean isSupported(final MethodCall call) {
        f.c(call, "call");
        // Exact, case-sensitive string match; a null method name matches only if the array holds
        // null.
        return ArraysKt.contains(supportedMethods, call.method);
    }
}
