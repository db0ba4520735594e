/*
 * Middle step of the write chain. Given the service, it looks up the requested characteristic
 * through withCharacteristic and passes it to CharacteristicValueWriter.
 */
package app.ble.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import e.p.b.f;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ServiceCharacteristicWriter extends Lambda<Unit> implements Function1<BluetoothGattService, Unit> {
    /**
     * Handle captured from CharacteristicWriter, so the final step writes on the same connection.
     */
    final BluetoothGatt gatt;
    final CharacteristicWriter writer;

    ServiceCharacteristicWriter(CharacteristicWriter characteristicWriter, BluetoothGatt bluetoothGatt) {
        super(1);
        this.writer = characteristicWriter;
        this.gatt = bluetoothGatt;
    }

    @Override
    public Unit invoke(BluetoothGattService service) {
        writeToService(service);
        return Unit.INSTANCE;
    }

    public final void writeToService(BluetoothGattService service) {
        f.c(service, "service");
        // A characteristic id the service lacks throws CharacteristicNotFoundException, and the
        // callback is never called.
        BleDeviceConnection.access$accessCharacteristic(this.writer.connection, service, this.writer.characteristicId, new CharacteristicValueWriter(this));
    }
}
