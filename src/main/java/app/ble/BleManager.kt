/*
 * Discovers and tracks BLE peripherals whose advertisements carry one manufacturer-data block, and
 * hands out connection objects for them. The scan callback adds or refreshes entries in an
 * address-keyed map. It wraps each new device in a BleDeviceConnection wired to the three
 * constructor listeners, evicts entries idle over five seconds, and reports changes to the
 * BleOptions set through setOptions. A broadcast receiver for adapter state resolves callbacks
 * queued by openAdapter and checkBluetoothState. Adapter-dependent calls go through withAdapter;
 * startDiscovery first needs location permission, requested via the attached activity and answered
 * through onRequestPermissionsResult.
 */
package app.ble

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.ParcelUuid
import android.util.Base64
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.util.callback.Callback
import app.ble.gatt.AdapterNotOpenedException
import app.ble.gatt.BleDeviceConnection
import app.ble.gatt.BluetoothAdapterState
import app.ble.gatt.BluetoothUnavailableException
import app.ble.gatt.DeviceNotFoundException
import app.ble.gatt.GattOperationException
import app.ble.gatt.LocationPermissionException
import app.ble.gatt.SpBleDevice
import app.ble.listener.BleOptions
import app.ble.listener.CharacteristicValueListener
import app.ble.listener.ConnectionStateListener
import app.ble.listener.ServicesDiscoveredListener
import java.lang.ref.WeakReference
import kotlin.math.abs

/**
 * Only the application context of the given Context is kept, for receivers and permission checks;
 * the adapter is read once from the system BluetoothManager and is treated as possibly null.
 */
class BleManager(
    context: Context,
    private val connectionStateListener: ConnectionStateListener,
    private val characteristicValueListener: CharacteristicValueListener,
    private val servicesDiscoveredListener: ServicesDiscoveredListener
): BleManager2 {

    /**
     * Held weakly so the manager does not keep the activity alive; when it is null or collected,
     * permission requests are silently not shown.
     */
    private var activityRef: WeakReference<Activity>? = null
    private val appContext = context.applicationContext
    private val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    private val bluetoothAdapter = bluetoothManager.adapter

    /**
     * Receives device lists, scan errors and stop notices; until setOptions is called these are
     * dropped.
     */
    private var resultsCallback: BleOptions? = null
    /**
     * Every entry hears each ON and OFF broadcast; entries from checkBluetoothState stay
     * registered, while the openAdapter entry removes itself after its first true.
     */
    private var pendingEnableCallbacks = mutableListOf<Callback<Boolean>>()
    /**
     * Set only when a permission dialog is actually requested; a later request replaces it.
     */
    private var permissionCallback: ((Int, Array<String>, IntArray) -> Boolean)? = null
    /**
     * Told true when a scan starts after permission is granted, and false on stopDiscovery or scan
     * failure.
     */
    private var scanStateConsumer: ((Boolean) -> Unit)? = null

    /**
     * True only when the last startScan call returned without throwing; cleared before every new
     * start and on stop.
     */
    private var scanning = false
    /**
     * A LinkedHashMap, so onDevicesUpdated lists devices in the order they were first seen, keyed
     * by MAC address.
     */
    private val devices: HashMap<String, SpBleDevice> = LinkedHashMap()
    /**
     * Nothing in this class ever removes entries here, so a device that was connected stays
     * reachable through getDevice after it ages out of devices or is removed.
     */
    private val connectedDevices = hashMapOf<String, SpBleDevice>()

    private val stateFilter by lazy { IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED) }
    private val stateReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
                // Only the final ON and OFF states reach the callbacks; transitional states are
                // ignored and a missing extra counts as OFF.
                bluetoothAdapter?.let {
                    // Iterate over a copy: callbacks may remove themselves while being notified
                    when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF)) {
                        BluetoothAdapter.STATE_OFF -> pendingEnableCallbacks.toList().forEach { it.accept(false) }
                        BluetoothAdapter.STATE_ON -> pendingEnableCallbacks.toList().forEach { it.accept(true) }
                        else -> Unit
                    }
                }
            }
        }
    }

    /**
     * A single lazy instance, so stopScan receives the same object that startScan registered.
     */
    private val leScanCallback by lazy {
        object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                super.onScanResult(callbackType, result)
                // Connected devices are copied aside before eviction runs, so one that stops
                // advertising once connected can still be looked up.
                for (connectedDevice in devices) {
                    if (connectedDevice.value.bleDeviceDelegate.isConnected()) {
                        connectedDevices[connectedDevice.key] = connectedDevice.value
                    }
                }
                var anyDeviceDataUpdated = false
                val currentTimeMillis = System.currentTimeMillis()
                // Only advertisements carrying manufacturer data for id 20563 are tracked
                val manufacturerSpecificData = result.scanRecord?.getManufacturerSpecificData(20563)
                if (manufacturerSpecificData != null && manufacturerSpecificData.isNotEmpty()) {
                    // Prefers the advertised name, then the cached device name, then a fixed
                    // placeholder.
                    val deviceName: String = result.scanRecord?.deviceName ?: result.device.name ?: "Unnamed"
                    val spBleDevice = devices[result.device.address]
                    // For a known device the timestamp is always refreshed, but only a name change
                    // counts as an update; the stored manufacturer payload keeps its first-seen
                    // value.
                    if (spBleDevice != null) {
                        spBleDevice.lastUpdatedTime = currentTimeMillis
                        if (deviceName != spBleDevice.name) {
                            spBleDevice.name = deviceName
                            anyDeviceDataUpdated = true
                        }
                    } else {
                        val key = result.device.address
                        val bleDeviceConnection = BleDeviceConnection(result.device)
                        // Each listener is wrapped to add the device address, so shared listeners
                        // can tell devices apart.
                        bleDeviceConnection.setConnectionStateListener { connectionStateListener.onConnectionStateChanged(bleDeviceConnection.device.address, it) }
                        bleDeviceConnection.setServicesDiscoveredListener { servicesDiscoveredListener.onServicesDiscovered(bleDeviceConnection.device.address, it) }
                        bleDeviceConnection.setListener(characteristicValueListener)
                        devices[key] = SpBleDevice(
                            bleDeviceConnection,
                            Base64.encodeToString(manufacturerSpecificData, Base64.NO_WRAP),
                            deviceName,
                            currentTimeMillis
                        )
                        anyDeviceDataUpdated = true
                    }
                }
                // Drop devices not seen for more than 5 seconds
                val iterator = devices.entries.iterator()
                // Example: a device last seen at 10000 ms is removed at 15001 (difference 5001)
                // but kept at 15000; abs also catches clocks set backwards. Removing through the
                // iterator avoids a ConcurrentModificationException.
                while (iterator.hasNext()) {
                    if (abs(currentTimeMillis - iterator.next().value.lastUpdatedTime) > 5000) {
                        iterator.remove()
                        anyDeviceDataUpdated = true
                    }
                }
                // Listeners get a copied list, and only when something was added, renamed or
                // evicted.
                if (anyDeviceDataUpdated) {
                    resultsCallback?.onDevicesUpdated(devices.values.toList())
                }
            }

            /**
             * Used when a report delay is set; the whole batch shares one timestamp. Unlike
             * onScanResult, any non-null manufacturer data qualifies, including an empty array.
             */
            override fun onBatchScanResults(results: MutableList<ScanResult>) {
                super.onBatchScanResults(results)
                for (connectedDevice in devices) {
                    if (connectedDevice.value.bleDeviceDelegate.isConnected()) {
                        connectedDevices[connectedDevice.key] = connectedDevice.value
                    }
                }
                var anyDeviceDataUpdated = false
                val currentTimeMillis = System.currentTimeMillis()
                val manufactureSpecificDataResults = results.filter {
                    it.scanRecord?.getManufacturerSpecificData(20563) != null
                }
                for (deviceResult in manufactureSpecificDataResults) {
                    val spBleDevice = devices[deviceResult.device.address]
                    val deviceName: String = deviceResult.scanRecord?.deviceName ?: deviceResult.device.name ?: "Unnamed"
                    if (spBleDevice != null) {
                        spBleDevice.lastUpdatedTime = currentTimeMillis
                        if (deviceName != spBleDevice.name) {
                            spBleDevice.name = deviceName
                            anyDeviceDataUpdated = true
                        }
                    } else {
                        val key = deviceResult.device.address
                        val bleDeviceConnection = BleDeviceConnection(deviceResult.device)
                        bleDeviceConnection.setConnectionStateListener { connectionStateListener.onConnectionStateChanged(bleDeviceConnection.device.address, it) }
                        bleDeviceConnection.setServicesDiscoveredListener { servicesDiscoveredListener.onServicesDiscovered(bleDeviceConnection.device.address, it) }
                        bleDeviceConnection.setListener(characteristicValueListener)
                        devices[key] = SpBleDevice(
                            bleDeviceConnection,
                            Base64.encodeToString(deviceResult.scanRecord?.getManufacturerSpecificData(20563), Base64.NO_WRAP),
                            deviceName,
                            currentTimeMillis
                        )
                        anyDeviceDataUpdated = true
                    }
                }
                val iterator = devices.entries.iterator()
                while (iterator.hasNext()) {
                    if (abs(currentTimeMillis - iterator.next().value.lastUpdatedTime) > 5000) {
                        iterator.remove()
                        anyDeviceDataUpdated = true
                    }
                }
                if (anyDeviceDataUpdated) {
                    resultsCallback?.onDevicesUpdated(devices.values.toList())
                }
            }

            /**
             * The error code is passed on inside a GattOperationException.
             */
            override fun onScanFailed(errorCode: Int) {
                super.onScanFailed(errorCode)
                resultsCallback?.onScanError(GattOperationException("Scan bluetooth devices failed. Error code was $errorCode"))
                scanStateConsumer?.invoke(false)
            }
        }
    }

    init {
        // Registered at construction so adapter-state callbacks work before any activity attaches.
        appContext.registerReceiver(stateReceiver, stateFilter)
    }

    /**
     * Returns true only when a pending request exists and the request code is 1, so unrelated
     * results pass through to other handlers.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray): Boolean {
        return permissionCallback?.invoke(requestCode, permissions, grantResults) ?: false
    }

    override fun onDetach() {
        // Unregisters the receiver registered in init or onAttach.
        appContext.unregisterReceiver(stateReceiver)
    }

    override fun requestPermissions(consumer: (Boolean) -> Unit) {
        // Only stores the consumer as the scan-state consumer; no permission is requested here.
        this.scanStateConsumer = consumer
    }

    override fun stopDiscovery() {
        // Returns with no notifications when the device has no adapter.
        val adapter = bluetoothAdapter ?: return
        scanStateConsumer?.invoke(false)
        adapter.bluetoothLeScanner?.stopScan(leScanCallback)
        scanning = false
        resultsCallback?.onScanStopped()
    }

    override fun checkBluetoothState(consumer: Callback<Boolean>) {
        // The callback then receives true or false on every later adapter ON or OFF broadcast.
        pendingEnableCallbacks.add(consumer)
    }

    override fun onAttach(activity: Activity) {
        // The activity is needed to show the location permission dialog during startDiscovery.
        activityRef = WeakReference(activity)
        appContext.registerReceiver(stateReceiver, stateFilter)
    }

    override fun setOptions(callback: BleOptions) {
        this.resultsCallback = callback
    }

    override fun removeDevice(deviceId: String) {
        // Affects only the scan map; a copy in connectedDevices is left in place.
        devices.remove(deviceId)
    }

    override fun clearDevices() {
        devices.clear()
    }

    override fun closeAdapter() {
        val adapter = bluetoothAdapter
        if (adapter == null) return
        else {
            // A null adapter is a no-op; a false return from disable() is thrown as a
            // GattOperationException.
            if (!adapter.disable()) throw GattOperationException("Error during disable bluetooth adapter.")
        }
    }

    override fun getDevice(deviceId: String) = withAdapter {
        // A connected copy takes precedence over the scan entry with the same address.
        val spBleDevice = connectedDevices[deviceId] ?: devices[deviceId]
        spBleDevice?.bleDeviceDelegate ?: throw DeviceNotFoundException(deviceId)
    }

    override fun openAdapter(consumer: (Result<Unit>) -> Unit) {
        val adapter = bluetoothAdapter
        // Already on succeeds at once; unavailable or refused enable fails with
        // BluetoothUnavailableException.
        when {
            adapter != null && adapter.isEnabled -> consumer(Result.success(Unit))
            // A true enable() only means the request started, so success waits for the STATE_ON
            // broadcast; an OFF broadcast leaves the consumer uncalled.
            bluetoothAdapter?.enable() == true -> {
                pendingEnableCallbacks.add(object : Callback<Boolean> {
                    override fun accept(value: Boolean) {
                        if (value) {
                            consumer(Result.success(Unit))
                            pendingEnableCallbacks.remove(this)
                        }
                    }
                })
            }
            else -> consumer(Result.failure(BluetoothUnavailableException()))
        }
    }

    override fun getDevices(): List<BluetoothDevice> {
        // Throws when the adapter is missing or off rather than returning an empty list.
        return withAdapter {
            devices.values.map { it.bleDeviceDelegate.device }
        }
    }

    override fun refreshDeviceTime() {
        // Resetting every timestamp to now keeps all devices from eviction for the next five
        // seconds of scan results.
        val lastUpdatedTime = System.currentTimeMillis()
        if (devices.isNotEmpty()) {
            for (entry in devices.entries) {
                entry.value.lastUpdatedTime = lastUpdatedTime
            }
        }
    }

    /**
     * Returns true while ACCESS_FINE_LOCATION is not yet granted.
     */
    override fun isPermissionRequired(): Boolean {
        val permissions = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        return !permissions.all {
            ContextCompat.checkSelfPermission(appContext, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    override fun getAdapterState(): BluetoothAdapterState {
        val adapter = bluetoothAdapter
        // With no adapter, reports disabled and not scanning.
        return if (adapter != null) {
            Log.d("BLEManager", "scanning: $scanning")
            BluetoothAdapterState(adapter.isEnabled, scanning)
        }
        else BluetoothAdapterState(false, false)
    }

    @SuppressLint("MissingPermission")
    override fun startDiscovery(serviceUuids: List<String>?, allowDuplicates: Boolean, interval: Long, callback: (Result<Unit>) -> Unit) {
        // Any earlier scan with the same callback is stopped first, so calling this twice leaves
        // one scan running.
        withAdapter { adapter ->
            adapter.bluetoothLeScanner?.stopScan(leScanCallback)
            scanning = false
            requestPermissions(
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
            ) { locationGranted ->
                if (locationGranted) {
                    scanStateConsumer?.invoke(true)
                    // Null serviceUuids passes a null filter list, so every advertisement is
                    // reported; a malformed UUID string makes ParcelUuid.fromString throw before
                    // the runCatching.
                    val filter = serviceUuids?.map {
                        ScanFilter.Builder()
                            .setServiceUuid(ParcelUuid.fromString(it))
                            .build()
                    }
                    val settingsBuilder = ScanSettings.Builder()
                    // The interval becomes a report delay only when offloaded batching is
                    // supported; otherwise results arrive one at a time through onScanResult.
                    if (interval > 0L && adapter.isOffloadedScanBatchingSupported) {
                        settingsBuilder.setReportDelay(interval)
                    }
                    val settings = settingsBuilder.build()
                    // Turns an exception from startScan into a failed Result, so callers receive
                    // it through the callback.
                    val success = runCatching {
                        adapter.bluetoothLeScanner.startScan(filter, settings, leScanCallback)
                    }
                    scanning = success.isSuccess
                    callback(success)
                } else {
                    callback(Result.failure(LocationPermissionException()))
                }
            }
        }
    }

    private fun <T> withAdapter(block: (BluetoothAdapter) -> T): T {
        // Every caller gets BluetoothUnavailableException with no adapter and
        // AdapterNotOpenedException when it is off.
        val adapter = bluetoothAdapter ?: throw BluetoothUnavailableException()
        if (!adapter.isEnabled) throw AdapterNotOpenedException()
        return block(adapter)
    }

    private fun requestPermissions(permissions: Array<String>, callback: (Boolean) -> Unit) {
        val allGranted = permissions.all {
            ContextCompat.checkSelfPermission(appContext, it) == PackageManager.PERMISSION_GRANTED
        }
        // When all permissions are already granted, the callback runs synchronously inside this
        // call.
        if (allGranted) {
            callback(true)
        } else {
            permissionCallback = { requestCode, _, grantResults ->
                if (requestCode == 1) {
                    val allGranted = grantResults.all { it == PackageManager.PERMISSION_GRANTED }
                    callback(allGranted)
                    true
                } else {
                    false
                }
            }
            // With no attached activity no dialog is shown and the callback is never invoked.
            activityRef?.get()?.let {
                ActivityCompat.requestPermissions(it, permissions, 1)
            }
        }
    }
    
}
