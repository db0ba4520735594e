package app.ble.gatt;

import android.bluetooth.BluetoothGatt;

import e.n;
import e.p.a.b_2;
import e.p.b.f;
import e.p.b.g;

/**
 * This is the first step of setNotify. Given the connected handle, it resolves serviceId and hands
 * off to ServiceNotificationToggler. Its result must be non-null for requireDeviceConnected to
 * accept it.
 */
final class NotificationToggler extends g implements b_2<BluetoothGatt, n> {
    final BleDeviceConnection connection;
    final boolean enable;
    final String serviceId;

    final String characteristicId;

    NotificationToggler(BleDeviceConnection connection, String serviceId, String characteristicId, boolean enable) {
        super(1);
        this.connection = connection;
        this.serviceId = serviceId;
        this.characteristicId = characteristicId;
        this.enable = enable;
    }

    @Override
    public n c(BluetoothGatt gatt) {
        applyNotify(gatt);
        return n.a;
    }

    public final void applyNotify(BluetoothGatt gatt) {
        f.c(gatt, "gatt");
        BleDeviceConnection.requireService(this.connection, gatt, this.serviceId, new ServiceNotificationToggler(this, gatt));
    }
}
