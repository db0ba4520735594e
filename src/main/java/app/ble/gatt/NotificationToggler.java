/*
 * First step of the notification chain, built by setNotify and run by requireDeviceConnected with
 * the live handle. It resolves the service and passes a ServiceNotificationToggler on.
 */
package app.ble.gatt;

import android.bluetooth.BluetoothGatt;

import e.p.b.f;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class NotificationToggler extends Lambda<Unit> implements Function1<BluetoothGatt, Unit> {
    final BleDeviceConnection connection;
    /**
     * Read by CharacteristicNotificationToggler: true enables notifications and false disables
     * them.
     */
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
    public Unit invoke(BluetoothGatt gatt) {
        applyNotify(gatt);
        return Unit.INSTANCE;
    }

    public final void applyNotify(BluetoothGatt gatt) {
        f.c(gatt, "gatt");
        // A missing service throws ServiceNotFoundException, and nothing is toggled.
        BleDeviceConnection.requireService(this.connection, gatt, this.serviceId, new ServiceNotificationToggler(this, gatt));
    }
}
