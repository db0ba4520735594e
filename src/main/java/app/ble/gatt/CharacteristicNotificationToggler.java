package app.ble.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import e.n;
import e.p.a.b_2;
import e.p.b.f;
import e.p.b.g;

final class CharacteristicNotificationToggler extends g implements b_2<BluetoothGattCharacteristic, n> {
    final ServiceNotificationToggler serviceToggler;

    CharacteristicNotificationToggler(ServiceNotificationToggler serviceToggler) {
        super(1);
        this.serviceToggler = serviceToggler;
    }

    @Override
    public n c(BluetoothGattCharacteristic characteristic) {
        setNotification(characteristic);
        return n.a;
    }

    /**
     * A false return from setCharacteristicNotification becomes GattOperationException 10008. The
     * same message is used for both enabling and disabling. No descriptor is written in this step.
     */
    public final void setNotification(BluetoothGattCharacteristic characteristic) {
        f.c(characteristic, "characteristic");
        if (!this.serviceToggler.gatt.setCharacteristicNotification(characteristic, this.serviceToggler.toggler.enable)) {
            throw new GattOperationException("can't enable/disable characteristic notification");
        }
    }
}
