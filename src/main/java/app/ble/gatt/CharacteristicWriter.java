package app.ble.gatt;

import android.bluetooth.BluetoothGatt;

import app.util.callback.Callback;

import e.n;
import e.p.a.b_2;
import e.p.b.f;
import e.p.b.g;

/**
 * This is the first step of writeCharacteristic. It carries the value and callback through the
 * chain and resolves serviceId on the connected handle. A missing service throws before the
 * callback is ever called.
 */
final class CharacteristicWriter extends g implements b_2<BluetoothGatt, n> {

    final BleDeviceConnection connection;
    final Callback callback;
    final String serviceId;
    final String characteristicId;
    final byte[] value;

    CharacteristicWriter(BleDeviceConnection connection, String serviceId, String characteristicId, byte[] value, Callback callback) {
        super(1);
        this.connection = connection;
        this.serviceId = serviceId;
        this.characteristicId = characteristicId;
        this.value = value;
        this.callback = callback;
    }

    @Override
    public n c(BluetoothGatt gatt) {
        applyWrite(gatt);
        return n.a;
    }

    public final void applyWrite(BluetoothGatt gatt) {
        f.c(gatt, "gatt");
        BleDeviceConnection.requireService(this.connection, gatt, this.serviceId, new ServiceCharacteristicWriter(this, gatt));
    }
}
