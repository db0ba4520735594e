package app.ble.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import e.n;
import e.p.a.b_2;
import e.p.b.f;
import e.p.b.g;

final class CharacteristicValueWriter extends g implements b_2<BluetoothGattCharacteristic, n> {
    final ServiceCharacteristicWriter serviceWriter;

    CharacteristicValueWriter(ServiceCharacteristicWriter serviceCharacteristicWriter) {
        super(1);
        this.serviceWriter = serviceCharacteristicWriter;
    }

    @Override
    public n c(BluetoothGattCharacteristic characteristic) {
        writeValue(characteristic);
        return n.a;
    }

    public final void writeValue(BluetoothGattCharacteristic characteristic) {
        f.c(characteristic, "characteristic");
        // setValue must come first, because writeCharacteristic sends the value stored on the
        // characteristic. The callback gets true only if the write was started.
        characteristic.setValue(this.serviceWriter.writer.value);
        this.serviceWriter.writer.callback.accept(Boolean.valueOf(this.serviceWriter.gatt.writeCharacteristic(characteristic)));
    }
}
