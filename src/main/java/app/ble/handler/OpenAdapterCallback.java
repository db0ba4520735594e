package app.ble.handler;

import app.ble.gatt.BleException;

import d.a.b.a.j;

import e.n;
import e.p.b.g;

/**
 * Bridges the asynchronous openAdapter outcome to result. Each invocation sends one reply, so it
 * should run once per call.
 */
final class OpenAdapterCallback extends g implements e.p.a.b_2<e.g<? extends n>, n> {

    final j.d_2 result;

    OpenAdapterCallback(j.d_2 result) {
        super(1);
        this.result = result;
    }

    @Override
    public Object c(Object o) {
        // Unwraps the boxed outcome of opening the adapter.
        handleResult(((e.g) o).h());
        return n.a;
    }

    public void handleResult(Object result) {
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
                // Any other throwable, including a null one, drops its message and always reports
                // 10008.
                this.result.a("10008", "Unknown error.", null);
            }
        }
    }
}
