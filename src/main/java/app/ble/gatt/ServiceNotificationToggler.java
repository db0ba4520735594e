package app.ble.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import e.n;
import e.p.a.b_2;
import e.p.b.f;
import e.p.b.g;

/**
 * This is the second step of setNotify. It keeps the GATT handle and the outer toggler, so the
 * characteristic step can read enable. A missing characteristic throws
 * CharacteristicNotFoundException.
 */
final class ServiceNotificationToggler extends g implements b_2<BluetoothGattService, n> {
    final BluetoothGatt gatt;
    final NotificationToggler toggler;

    ServiceNotificationToggler(NotificationToggler toggler, BluetoothGatt bluetoothGatt) {
        super(1);
        this.toggler = toggler;
        this.gatt = bluetoothGatt;
    }

    @Override
    public n c(BluetoothGattService service) {
        enableNotificationOnService(service);
        return n.a;
    }

    public final void enableNotificationOnService(BluetoothGattService service) {
        f.c(service, "service");
        BleDeviceConnection.access$accessCharacteristic(this.toggler.connection, service, this.toggler.characteristicId, new CharacteristicNotificationToggler(this));
    }
}
