/*
 * Turns the outcome of starting device discovery into one reply on a Flutter result: null on
 * success, otherwise an error. A BleException keeps its own code and message, and any other
 * failure is reported with code "10008".
 */
package app.ble.handler;

import app.ble.gatt.BleException;

import io.flutter.plugin.common.MethodChannel;

import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class DiscoveryCallback extends Lambda<Unit> implements Function1<Result<? extends Unit>, Unit> {

    /**
     * The Flutter reply this callback answers; each invocation sends one success or one error to
     * it.
     */
    final MethodChannel.Result result;

    DiscoveryCallback(MethodChannel.Result result) {
        // Arity 1, matching the single Result argument of Function1.
        super(1);
        this.result = result;
    }

    @Override
    public Unit invoke(Result<? extends Unit> o) {
        // Hands on the boxed outcome of starting the discovery, which Results reads.
        handleResult(o);
        return Unit.INSTANCE;
    }

    public void handleResult(Object result) {
        if (Results.isSuccess(result)) {
            this.result.success(null);
        } else {
            // exceptionOrNull may give null here; in that case, and when the exception has a null
            // message, the text falls back to "Unknown error." under code "10008".
            final Throwable error = Results.exceptionOrNull(result);
            if (error instanceof BleException) {
                this.result.error(
                        ((BleException) error).getCode(),
                        error.getMessage(),
                        null
                );
            } else {
                // For example, an IllegalStateException with message "busy" arrives as code
                // "10008" with message "busy".
                this.result.error("10008", error != null && error.getMessage() != null
                                ? error.getMessage()
                                : "Unknown error.",
                        null);
            }
        }
    }
}
