package app.ble.handler;

import d.a.b.a.i;
import d.a.b.a.j;

import e.p.b.f;

/**
 * Base for handlers that each answer a fixed set of call names.
 */
public abstract class SupportedMethodHandler implements j.c_2 {

    private final String[] supportedMethods;

    public SupportedMethodHandler(final String[] supportedMethodNames) {
        f.c(supportedMethodNames, "supportedMethodNames");
        supportedMethods = supportedMethodNames;
    }

    /**
     * Checks call.a against the names given to the constructor.
     */
    public final boolean isSupported(final i call) {
        f.c(call, "call");
        return e.o.b_2.a(supportedMethods, call.a);
    }
}
