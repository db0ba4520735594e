/*
 * Last step of the notification chain. It receives the characteristic found by withCharacteristic
 * and calls setCharacteristicNotification on the handle held by ServiceNotificationToggler, using
 * the enable flag from NotificationToggler.
 */
package app.ble.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import e.p.b.f;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class CharacteristicNotificationToggler extends Lambda<Unit> implements Function1<BluetoothGattCharacteristic, Unit> {
    final ServiceNotificationToggler serviceToggler;

    CharacteristicNotificationToggler(ServiceNotificationToggler serviceToggler) {
        super(1);
        this.serviceToggler = serviceToggler;
    }

    @Override
    public Unit invoke(BluetoothGattCharacteristic characteristic) {
        setNotification(characteristic);
        return Unit.INSTANCE;
    }

    public final void setNotification(BluetoothGattCharacteristic characteristic) {
        f.c(characteristic, "characteristic");
        // A false return becomes a GattOperationException, whose message covers both enabling and
        // disabling.
        if (!this.serviceToggler.gatt.setCharacteristicNotification(characteristic, this.serviceToggler.toggler.enable)) {
            throw new GattOperationException("can't enable/disable characteristic notification");
        }
    }
}
