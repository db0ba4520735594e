/*
 * Wraps a BleDeviceConnection with a name, a manufacturer data string and a last-updated time; the
 * name and the time can be changed after creation. Equality, hashing and toString cover all four
 * fields, and toPayload flattens the device into a string map.
 */
package app.ble.gatt;

import e.p.b.f;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import java.util.HashMap;

public final class SpBleDevice {
    /**
     * Compared by reference in equals, since BleDeviceConnection does not override equals.
     */
    private final BleDeviceConnection bleDeviceDelegate;
    private long lastUpdatedTime;
    private String name;
    private final String manufacturerData;

    public SpBleDevice(BleDeviceConnection bleDeviceDelegate, String manufacturerData, String name, long lastUpdatedTime) {
        f.c(bleDeviceDelegate, "bleDeviceDelegate");
        f.c(manufacturerData, "manufacturerData");
        f.c(name, "name");
        this.bleDeviceDelegate = bleDeviceDelegate;
        this.manufacturerData = manufacturerData;
        this.name = name;
        this.lastUpdatedTime = lastUpdatedTime;
    }

    public final BleDeviceConnection getBleDeviceDelegate() {
        return this.bleDeviceDelegate;
    }

    public final long getLastUpdatedTime() {
        return this.lastUpdatedTime;
    }

    public final String getName() {
        return this.name;
    }

    public final void setLastUpdatedTime(long lastUpdatedTime) {
        this.lastUpdatedTime = lastUpdatedTime;
    }

    public final void setName(String name) {
        f.c(name, "<set-?>");
        this.name = name;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            // Because name and lastUpdatedTime are compared, two wrappers of the same connection
            // differ once either of these changes. An instance held as a hash key must not be
            // mutated while it is stored.
            return (obj instanceof SpBleDevice) && f.a(this.bleDeviceDelegate, ((SpBleDevice) obj).bleDeviceDelegate) && f.a(this.manufacturerData, ((SpBleDevice) obj).manufacturerData) && f.a(this.name, ((SpBleDevice) obj).name) && this.lastUpdatedTime == ((SpBleDevice) obj).lastUpdatedTime;
        }
        return true;
    }

    public final HashMap<String, String> toPayload() {
        // The id comes from the device address, while the name is this wrapper's stored name, not
        // the device's own.
        return MapsKt.hashMapOf(TuplesKt.to("id", this.bleDeviceDelegate.getDevice().getAddress()), TuplesKt.to("name", this.name), TuplesKt.to("manufacturerData", this.manufacturerData));
    }

    @Override
    public int hashCode() {
        int manufacturerDataHash = 0;
        BleDeviceConnection bleDeviceConnection = this.bleDeviceDelegate;
        // Combines the fields as ((delegate*31 + manufacturerData)*31 + name)*31 + the time's
        // hash, the same fields that equals compares.
        int result = (bleDeviceConnection != null ? bleDeviceConnection.hashCode() : 0) * 31;
        String manufacturerData = this.manufacturerData;
        if (manufacturerData != null) {
            manufacturerDataHash = manufacturerData.hashCode();
        }
        return (((result + manufacturerDataHash) * 31) + this.name.hashCode()) * 31 + Long.hashCode(this.lastUpdatedTime);
    }

    @Override
    public String toString() {
        return "SpBleDevice(bleDeviceDelegate=" + this.bleDeviceDelegate + ", manufacturerData=" + this.manufacturerData + ", name=" + this.name + ", lastUpdatedTime=" + this.lastUpdatedTime + ")";
    }
}
