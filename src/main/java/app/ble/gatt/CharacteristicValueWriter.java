/*
 * Last step of the write chain. It stores the requested bytes in the characteristic and starts the
 * write on the handle captured by ServiceCharacteristicWriter.
 */
package app.ble.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import e.p.b.f;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class CharacteristicValueWriter extends Lambda<Unit> implements Function1<BluetoothGattCharacteristic, Unit> {
    final ServiceCharacteristicWriter serviceWriter;

    CharacteristicValueWriter(ServiceCharacteristicWriter serviceCharacteristicWriter) {
        super(1);
        this.serviceWriter = serviceCharacteristicWriter;
    }

    @Override
    public Unit invoke(BluetoothGattCharacteristic characteristic) {
        writeValue(characteristic);
        return Unit.INSTANCE;
    }

    public final void writeValue(BluetoothGattCharacteristic characteristic) {
        f.c(characteristic, "characteristic");
        // The value must be set first, since this writeCharacteristic overload sends the value
        // stored on the characteristic.
        characteristic.setValue(this.serviceWriter.writer.value);
        // The callback receives writeCharacteristic's boolean, which tells whether the write was
        // started, and runs at once on the caller's thread.
        this.serviceWriter.writer.callback.accept(Boolean.valueOf(this.serviceWriter.gatt.writeCharacteristic(characteristic)));
    }
}
