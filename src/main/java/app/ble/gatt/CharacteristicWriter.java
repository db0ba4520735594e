/*
 * First step of the write chain, built by writeCharacteristic and run by requireDeviceConnected
 * with the live handle. It holds the request, resolves the service, and hands a
 * ServiceCharacteristicWriter on.
 */
package app.ble.gatt;

import android.bluetooth.BluetoothGatt;

import app.util.callback.Callback;

import e.p.b.f;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class CharacteristicWriter extends Lambda<Unit> implements Function1<BluetoothGatt, Unit> {

    /**
     * Later steps read these fields through ServiceCharacteristicWriter.writer.
     */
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
    public Unit invoke(BluetoothGatt gatt) {
        applyWrite(gatt);
        return Unit.INSTANCE;
    }

    public final void applyWrite(BluetoothGatt gatt) {
        f.c(gatt, "gatt");
        // A missing service throws ServiceNotFoundException before anything is written or the
        // callback is called.
        BleDeviceConnection.requireService(this.connection, gatt, this.serviceId, new ServiceCharacteristicWriter(this, gatt));
    }
}
