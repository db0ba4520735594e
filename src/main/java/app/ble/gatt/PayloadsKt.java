/*
 * Flattens a Bluetooth device, a GATT service or a characteristic into a string-keyed HashMap of
 * simple values.
 */
package app.ble.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import e.p.b.f;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import java.util.HashMap;

public final class PayloadsKt {
    public static final HashMap<String, String> deviceToPayload(BluetoothDevice $this$toPayload) {
        f.c($this$toPayload, "$this$toPayload");
        // The name entry may be null, since getName returns null when no name is known.
        return MapsKt.hashMapOf(TuplesKt.to("id", $this$toPayload.getAddress()), TuplesKt.to("name", $this$toPayload.getName()));
    }

    public static final HashMap<String, Object> serviceToPayload(BluetoothGattService $this$toPayload) {
        f.c($this$toPayload, "$this$toPayload");
        // isPrimary is true only for SERVICE_TYPE_PRIMARY, so a secondary service maps to false.
        return MapsKt.hashMapOf(TuplesKt.to("uuid", $this$toPayload.getUuid().toString()), TuplesKt.to("isPrimary", Boolean.valueOf($this$toPayload.getType() == BluetoothGattService.SERVICE_TYPE_PRIMARY)));
    }

    public static final HashMap<String, Object> characteristicToPayload(BluetoothGattCharacteristic $this$toPayload) {
        f.c($this$toPayload, "$this$toPayload");
        // Each flag masks one property bit. For example, properties 0x0A (READ 0x02 | WRITE 0x08)
        // give readable and writable true, and writeNoResponseEnabled, notificationEnabled and
        // indicationEnabled false.
        return MapsKt.hashMapOf(TuplesKt.to("uuid", $this$toPayload.getUuid().toString()), TuplesKt.to("writable", Boolean.valueOf((BluetoothGattCharacteristic.PROPERTY_WRITE & $this$toPayload.getProperties()) == BluetoothGattCharacteristic.PROPERTY_WRITE)), TuplesKt.to("writeNoResponseEnabled", Boolean.valueOf((BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE & $this$toPayload.getProperties()) == BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)), TuplesKt.to("readable", Boolean.valueOf((BluetoothGattCharacteristic.PROPERTY_READ & $this$toPayload.getProperties()) == BluetoothGattCharacteristic.PROPERTY_READ)), TuplesKt.to("notificationEnabled", Boolean.valueOf((BluetoothGattCharacteristic.PROPERTY_NOTIFY & $this$toPayload.getProperties()) == BluetoothGattCharacteristic.PROPERTY_NOTIFY)), TuplesKt.to("indicationEnabled", Boolean.valueOf((BluetoothGattCharacteristic.PROPERTY_INDICATE & $this$toPayload.getProperties()) == BluetoothGattCharacteristic.PROPERTY_INDICATE)));
    }
}
