package app.ble.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import e.j;
import e.o.v;
import e.p.b.f;

import java.util.HashMap;

public final class PayloadsKt {
    public static final HashMap<String, String> deviceToPayload(BluetoothDevice $this$toPayload) {
        f.c($this$toPayload, "$this$toPayload");
        return v.c(j.a("id", $this$toPayload.getAddress()), j.a("name", $this$toPayload.getName()));
    }

    public static final HashMap<String, Object> serviceToPayload(BluetoothGattService $this$toPayload) {
        f.c($this$toPayload, "$this$toPayload");
        // Type 0 is BluetoothGattService.SERVICE_TYPE_PRIMARY. Every other type reports isPrimary
        // as false.
        return v.c(j.a("uuid", $this$toPayload.getUuid().toString()), j.a("isPrimary", Boolean.valueOf($this$toPayload.getType() == 0)));
    }

    public static final HashMap<String, Object> characteristicToPayload(BluetoothGattCharacteristic $this$toPayload) {
        f.c($this$toPayload, "$this$toPayload");
        // The bits match the BluetoothGattCharacteristic PROPERTY_* values: 2 read, 4 write
        // without response, 8 write, 16 notify, 32 indicate. For example, properties 0x1A (16+8+2)
        // yields readable, writable and notificationEnabled.
        return v.c(j.a("uuid", $this$toPayload.getUuid().toString()), j.a("writable", Boolean.valueOf((8 & $this$toPayload.getProperties()) == 8)), j.a("writeNoResponseEnabled", Boolean.valueOf((4 & $this$toPayload.getProperties()) == 4)), j.a("readable", Boolean.valueOf((2 & $this$toPayload.getProperties()) == 2)), j.a("notificationEnabled", Boolean.valueOf((16 & $this$toPayload.getProperties()) == 16)), j.a("indicationEnabled", Boolean.valueOf((32 & $this$toPayload.getProperties()) == 32)));
    }
}
