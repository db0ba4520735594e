// Stand-in for a Bluetooth radio's LE scanner, on top of Robolectric's scanner shadow: each scan
// that starts hears one advertisement from every peripheral of ShadowRadioAdapter.
package radio;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.List;

@Implements(BluetoothLeScanner.class)
public class ShadowRadioScanner extends ShadowBluetoothLeScanner {

    @Implementation
    protected void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
        super.startScan(filters, settings, callback);
        List<ScanParams> scans = getActiveScans();
        ShadowRadioAdapter radio = ShadowRadioAdapter.radio();
        // Results reach the callback inside startScan itself; a real scanner reports them after
        // startScan has returned.
        radio.deliver(scans.get(scans.size() - 1), radio.advertisements());
    }
}
