package app.ble.gatt;

/**
 * Immutable value pairing adapter availability with whether discovery is running, compared and
 * hashed by both flags.
 */
public final class BluetoothAdapterState {
    private final boolean available;
    private final boolean discovering;

    public BluetoothAdapterState(boolean available, boolean discovering) {
        this.available = available;
        this.discovering = discovering;
    }

    public final boolean isAvailable() {
        return this.available;
    }

    public final boolean isDiscovering() {
        return this.discovering;
    }

    @Override
    public boolean equals(Object obj) {
        // An identical reference returns true at once; otherwise both flags must match.
        if (this != obj) {
            return (obj instanceof BluetoothAdapterState) && this.available == ((BluetoothAdapterState) obj).available && this.discovering == ((BluetoothAdapterState) obj).discovering;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The hash is available*31 + discovering: neither set gives 0, discovering only gives 1,
        // available only gives 31 and both give 32, so the four states never collide.
        int availableHash = this.available ? 1 : 0;
        int hashCode = availableHash * 31;
        int discoveringHash = this.discovering ? 1 : 0;
        return hashCode + discoveringHash;
    }

    @Override
    public String toString() {
        return "BluetoothAdapterState(available=" + this.available + ", discovering=" + this.discovering + ")";
    }
}
