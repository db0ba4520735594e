/*
 * Run by getServices with the live handle; it returns the discovered services, but refuses while
 * discovery has not succeeded.
 */
package app.ble.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import e.p.b.f;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.util.List;

final class ServicesFetcher extends Lambda<List<BluetoothGattService>> implements Function1<BluetoothGatt, List<BluetoothGattService>> {
    final BleDeviceConnection connection;

    ServicesFetcher(BleDeviceConnection connection) {
        super(1);
        this.connection = connection;
    }

    @Override
    public final List<BluetoothGattService> invoke(BluetoothGatt gatt) {
        f.c(gatt, "gatt");
        // Before discovery succeeds, or after a disconnection resets the flag, this throws a
        // BleException with code "10012".
        if (!this.connection.isServicesDiscovered()) {
            throw new BleException("10012", "service discovery still uncompleted.");
        }
        List<BluetoothGattService> services = gatt.getServices();
        f.b(services, "gatt.services");
        return services;
    }
}
