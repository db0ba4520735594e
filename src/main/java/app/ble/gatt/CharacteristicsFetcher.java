/*
 * Run by getCharacteristics with the live handle; it resolves the service by id and returns that
 * service's characteristics through CharacteristicsGetter.
 */
package app.ble.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import e.p.b.f;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.util.List;

final class CharacteristicsFetcher extends Lambda<List<BluetoothGattCharacteristic>> implements Function1<BluetoothGatt, List<BluetoothGattCharacteristic>> {
    final BleDeviceConnection connection;
    final String serviceId;

    CharacteristicsFetcher(BleDeviceConnection connection, String serviceId) {
        super(1);
        this.connection = connection;
        this.serviceId = serviceId;
    }

    @Override
    public final List<BluetoothGattCharacteristic> invoke(BluetoothGatt gatt) {
        f.c(gatt, "gatt");
        // The cast restores the list type lost by the raw static bridge; a missing service throws
        // ServiceNotFoundException.
        return (List) BleDeviceConnection.requireService(this.connection, gatt, this.serviceId, CharacteristicsGetter.INSTANCE);
    }
}
