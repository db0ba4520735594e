package app.ble.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import e.n;
import e.p.a.b_2;
import e.p.b.f;
import e.p.b.g;

/**
 * This is the second step of writeCharacteristic. It looks up characteristicId in the resolved
 * service and passes the GATT handle on. A missing characteristic throws instead of calling the
 * callback.
 */
final class ServiceCharacteristicWriter extends g implements b_2<BluetoothGattService, n> {
    final BluetoothGatt gatt;
    final CharacteristicWriter writer;

    ServiceCharacteristicWriter(CharacteristicWriter characteristicWriter, BluetoothGatt bluetoothGatt) {
        super(1);
        this.writer = characteristicWriter;
        this.gatt = bluetoothGatt;
    }

    @Override
    public n c(BluetoothGattService service) {
        writeToService(service);
        return n.a;
    }

    public final void writeToService(BluetoothGattService service) {
        f.c(service, "service");
        BleDeviceConnection.access$accessCharacteristic(this.writer.connection, service, this.writer.characteristicId, new CharacteristicValueWriter(this));
    }
}
