package app.ble.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import e.p.a.b_2;
import e.p.b.f;
import e.p.b.g;

import java.util.List;

final class ServicesFetcher extends g implements b_2<BluetoothGatt, List<BluetoothGattService>> {
    final BleDeviceConnection connection;

    ServicesFetcher(BleDeviceConnection connection) {
        super(1);
        this.connection = connection;
    }

    @Override
    public final List<BluetoothGattService> c(BluetoothGatt gatt) {
        f.c(gatt, "gatt");
        // An incomplete or failed discovery is reported as error 10012 instead of returning
        // whatever list the handle currently holds.
        if (!this.connection.isServicesDiscovered()) {
            throw new BleException("10012", "service discovery still uncompleted.");
        }
        List<BluetoothGattService> services = gatt.getServices();
        f.b(services, "gatt.services");
        return services;
    }
}
