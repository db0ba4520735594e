/*
 * Stateless function returning a service's characteristic list; one shared instance serves every
 * CharacteristicsFetcher.
 */
package app.ble.gatt;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import e.p.b.f;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.util.List;

final class CharacteristicsGetter extends Lambda<List<BluetoothGattCharacteristic>> implements Function1<BluetoothGattService, List<BluetoothGattCharacteristic>> {
    public static final CharacteristicsGetter INSTANCE = new CharacteristicsGetter();

    CharacteristicsGetter() {
        super(1);
    }

    @Override
    public final List<BluetoothGattCharacteristic> invoke(BluetoothGattService service) {
        f.c(service, "service");
        // A service with no characteristics yields an empty list, which is non-null and so passes
        // requireServiceNotNull without an exception.
        List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
        f.b(characteristics, "service.characteristics");
        return characteristics;
    }
}
