/*
 * Carries one GATT write status to its callback when the main-thread handler runs it; a null
 * callback, from a write with no pending entry, makes it do nothing.
 */
package app.ble.gatt;

import app.util.callback.Callback;

final class WriteResultRunnable implements Runnable {
    final Callback callback;
    final int status;

    WriteResultRunnable(Callback callback, int status) {
        this.callback = callback;
        this.status = status;
    }

    @Override
    public final void run() {
        Callback callback = this.callback;
        if (callback != null) {
            callback.accept(Integer.valueOf(this.status));
        }
    }
}
