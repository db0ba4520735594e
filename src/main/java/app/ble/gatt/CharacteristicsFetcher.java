package app.ble.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import e.p.a.b_2;
import e.p.b.f;
import e.p.b.g;

import java.util.List;

/**
 * This is the connected-device step of getCharacteristics. It resolves serviceId on the GATT
 * handle and returns that service's characteristics, or throws ServiceNotFoundException.
 */
final class CharacteristicsFetcher extends g implements b_2<BluetoothGatt, List<BluetoothGattCharacteristic>> {
    final BleDeviceConnection connection;
    final String serviceId;

    CharacteristicsFetcher(BleDeviceConnection connection, String serviceId) {
        super(1);
        this.connection = connection;
        this.serviceId = serviceId;
    }

    @Override
    public final List<BluetoothGattCharacteristic> c(BluetoothGatt gatt) {
        f.c(gatt, "gatt");
        return (List) BleDeviceConnection.requireService(this.connection, gatt, this.serviceId, CharacteristicsGetter.INSTANCE);
    }
}
