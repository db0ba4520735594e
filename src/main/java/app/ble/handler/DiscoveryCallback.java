package app.ble.handler;

import app.ble.gatt.BleException;

import d.a.b.a.j;

import e.n;
import e.p.b.g;

/**
 * Like OpenAdapterCallback, but a non-BleException failure keeps its own message. "Unknown error."
 * is used only when the throwable or its message is null. The code is 10008 either way.
 */
final class DiscoveryCallback extends g implements e.p.a.b_2<e.g<? extends n>, n> {

    final j.d_2 result;

    DiscoveryCallback(j.d_2 result) {
        super(1);
        this.result = result;
    }

    @Override
    public Object c(Object o) {
        // Unwraps the boxed outcome of starting the discovery.
        handleResult(((e.g) o).h());
        return n.a;
    }

    public void handleResult(Object result) {
        // A success sends null, not the unwrapped value.
        if (e.g.f(result)) {
            this.result.b(null);
        } else {
            final Throwable error = e.g.d(result);
            if (error instanceof BleException) {
                this.result.a(
                        ((BleException) error).getCode(),
                        error.getMessage(),
                        null
                );
            } else {
                this.result.a("10008", error != null && error.getMessage() != null
                                ? error.getMessage()
                                : "Unknown error.",
                        null);
            }
        }
    }
}
