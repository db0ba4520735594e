/*
 * Middle step of the notification chain. Given the service, it finds the characteristic through
 * withCharacteristic and passes it to CharacteristicNotificationToggler.
 */
package app.ble.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import e.p.b.f;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ServiceNotificationToggler extends Lambda<Unit> implements Function1<BluetoothGattService, Unit> {
    /**
     * Handle captured from NotificationToggler, so the toggle applies to the same connection.
     */
    final BluetoothGatt gatt;
    final NotificationToggler toggler;

    ServiceNotificationToggler(NotificationToggler toggler, BluetoothGatt bluetoothGatt) {
        super(1);
        this.toggler = toggler;
        this.gatt = bluetoothGatt;
    }

    @Override
    public Unit invoke(BluetoothGattService service) {
        enableNotificationOnService(service);
        return Unit.INSTANCE;
    }

    public final void enableNotificationOnService(BluetoothGattService service) {
        f.c(service, "service");
        // A characteristic id the service lacks throws CharacteristicNotFoundException before any
        // toggle.
        BleDeviceConnection.access$accessCharacteristic(this.toggler.connection, service, this.toggler.characteristicId, new CharacteristicNotificationToggler(this));
    }
}
