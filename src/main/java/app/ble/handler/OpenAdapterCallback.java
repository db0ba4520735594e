/*
 * Turns the outcome of opening the Bluetooth adapter into one reply on a Flutter result: null on
 * success, otherwise an error. A BleException keeps its code and message. Any other failure, or no
 * exception at all, is reported as "10008" with the fixed text "Unknown error.".
 */
package app.ble.handler;

import app.ble.gatt.BleException;

import io.flutter.plugin.common.MethodChannel;

import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class OpenAdapterCallback extends Lambda<Unit> implements Function1<Result<? extends Unit>, Unit> {

    /**
     * The Flutter reply to answer once the open attempt finishes.
     */
    final MethodChannel.Result result;

    OpenAdapterCallback(MethodChannel.Result result) {
        // Arity 1, matching the single Result argument of Function1.
        super(1);
        this.result = result;
    }

    @Override
    public Unit invoke(Result<? extends Unit> o) {
        // Hands on the boxed outcome of opening the adapter, which Results reads.
        handleResult(o);
        return Unit.INSTANCE;
    }

    public void handleResult(Object result) {
        if (Results.isSuccess(result)) {
            this.result.success(null);
        } else {
            final Throwable error = Results.exceptionOrNull(result);
            if (error instanceof BleException) {
                this.result.error(
                        ((BleException) error).getCode(),
                        error.getMessage(),
                        null
                );
            } else {
                // Unlike DiscoveryCallback, this drops the exception's own message, so an
                // IllegalStateException with message "busy" still arrives as code "10008" with
                // "Unknown error.".
                this.result.error("10008", "Unknown error.", null);
            }
        }
    }
}
