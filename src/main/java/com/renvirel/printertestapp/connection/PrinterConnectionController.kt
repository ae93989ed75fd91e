/*
 * Runs every printer-connection flow for the activity. Each public entry point asks the SDK for
 * candidate devices and shows them in a dialog. The chosen item goes to a private connect method,
 * which stores the result in activity.currentConnection and passes the transport name to
 * updateConnectionStatus, but only when the connection reports isConnected. Bluetooth first checks
 * the adapter and may go through the system enable request, which comes back in through
 * onBluetoothEnableResult; it then offers paired devices or a live scan, whose state is shared by
 * an SDK listener, dialog callbacks, a worker thread and a delayed timeout. Failures everywhere
 * end as a log entry plus a toast.
 */
package com.renvirel.printertestapp.connection

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.util.Log
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.renvirel.printerSDK.PrinterSDK
import com.renvirel.printerSDK.communication.bluetooth.BluetoothPrinterManager
import com.renvirel.printertestapp.MainActivity

/**
 * Connection dispatch: USB, Bluetooth, Network, Serial.
 */
class PrinterConnectionController(internal val activity: MainActivity) {

    /**
     * A getter with no backing field, so every use reads the activity's current printerSDK rather
     * than a copy taken at construction.
     */
    private val sdk: PrinterSDK get() = activity.printerSDK
    /**
     * Also re-read on each access, so labels built after the activity changes its language flag
     * follow the new choice.
     */
    internal val isChinese get() = activity.isChinese

    /**
     * Lists attached USB devices and connects to the picked one synchronously on the main thread
     * through connectUsbPrinter; an empty list shows a toast and opens no dialog.
     */
    fun showUsbDeviceList() {
        try {
            val usbDevices = sdk.getUsbDevices()
            if (usbDevices.isEmpty()) {
                Toast.makeText(activity, if (isChinese) "没有找到USB设备" else "No USB devices found", Toast.LENGTH_SHORT).show()
                return
            }
            // Labels keep the order of usbDevices, so the dialog's index `which` maps straight
            // back to the device. Example: vendorId 1155 becomes "VID: 0x483", because
            // Integer.toHexString gives lowercase digits with no zero padding.
            val deviceNames = usbDevices.map { device ->
                "${device.deviceName} (VID: 0x${Integer.toHexString(device.vendorId)}, PID: 0x${Integer.toHexString(device.productId)})"
            }.toTypedArray()
            AlertDialog.Builder(activity)
                .setTitle(if (isChinese) "选择USB设备" else "Select USB Device")
                .setItems(deviceNames) { _, which -> connectUsbPrinter(usbDevices[which]) }
                .setNegativeButton(if (isChinese) "取消" else "Cancel", null)
                .show()
        } catch (e: Exception) {
            // Catches failures from both the SDK listing and the dialog building, so this entry
            // point never throws to its caller.
            Log.e(TAG, "Failed to list USB devices", e)
            Toast.makeText(activity, (if (isChinese) "获取USB设备列表失败: " else "Failed to get USB devices: ") + e.message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The connection is stored only when it is non-null and reports isConnected; a null or
     * unconnected result leaves any existing currentConnection untouched and only shows a toast.
     */
    private fun connectUsbPrinter(device: UsbDevice) {
        try {
            val connection = sdk.connectUsbPrinter(device)
            if (connection != null && connection.isConnected) {
                activity.currentConnection = connection
                activity.updateConnectionStatus("USB")
                Toast.makeText(activity, if (isChinese) "USB打印机连接成功" else "USB printer connected successfully", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(activity, if (isChinese) "USB打印机连接失败" else "USB printer connection failed", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Log.e(TAG, "USB connection failed", e)
            Toast.makeText(activity, (if (isChinese) "USB打印机连接失败: " else "USB printer connection failed: ") + e.message, Toast.LENGTH_SHORT).show()
        }
    }

    /** Checks that Bluetooth is on, then shows a type-selection dialog (paired / search). */
    fun showBluetoothDeviceList() {
        try {
            if (!isBluetoothEnabled()) {
                // When Bluetooth is off, the device flow continues only if the user accepts the
                // system request and onBluetoothEnableResult calls this method again.
                showEnableBluetoothDialog()
                return
            }
            showBluetoothDeviceSelectionDialog()
        } catch (e: Exception) {
            Log.e(TAG, "Failed to list Bluetooth devices", e)
            Toast.makeText(activity, (if (isChinese) "获取蓝牙设备列表失败: " else "Failed to get Bluetooth devices: ") + e.message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Lets the user choose between paired devices and a scan for new ones.
     */
    private fun showBluetoothDeviceSelectionDialog() {
        val deviceTypes = arrayOf(
            if (isChinese) "已配对设备" else "Paired Devices",
            if (isChinese) "搜索新设备" else "Search New Devices"
        )

        AlertDialog.Builder(activity)
            .setTitle(if (isChinese) "选择蓝牙设备类型" else "Select Bluetooth Device Type")
            .setItems(deviceTypes) { _, which ->
                when (which) {
                    0 -> showPairedBluetoothDevices()
                    1 -> searchNewBluetoothDevices()
                }
            }
            .setNegativeButton(if (isChinese) "取消" else "Cancel", null)
            .show()
    }

    /**
     * Lists paired devices and connects to the chosen one.
     */
    private fun showPairedBluetoothDevices() {
        try {
            val pairedDevices = sdk.getBluetoothPairedDevices()
            if (pairedDevices.isEmpty()) {
                Toast.makeText(activity, if (isChinese) "没有找到已配对的蓝牙设备" else "No paired Bluetooth devices found", Toast.LENGTH_SHORT).show()
                return
            }
            // Labels mirror the order of pairedDevices so `which` indexes back into that list; a
            // null name gets a fixed fallback text whatever the language flag is.
            val deviceNames = pairedDevices.map { device ->
                val name = device.getName() ?: "未知设备"
                val address = device.getAddress()
                val status = if (isChinese) "已配对" else "Paired"
                "$name ($address) - $status"
            }.toTypedArray()
            AlertDialog.Builder(activity)
                .setTitle(if (isChinese) "已配对蓝牙设备" else "Paired Bluetooth Devices")
                .setItems(deviceNames) { _, which -> connectBluetoothPrinter(pairedDevices[which]) }
                .setNegativeButton(if (isChinese) "取消" else "Cancel", null)
                .show()
        } catch (e: Exception) {
            Log.e(TAG, "Failed to list paired Bluetooth devices", e)
            Toast.makeText(activity, (if (isChinese) "获取已配对蓝牙设备失败: " else "Failed to get paired Bluetooth devices: ") + e.message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Active scan for unpaired devices. Devices whose address is already in
     * the paired list, or whose bond state is BOND_BONDED, are skipped.
     * The SDK listener is removed and discovery stopped whenever the dialog
     * goes away.
     */
    private fun searchNewBluetoothDevices() {
        // devices and deviceLabels are parallel lists: row i in the list view shows
        // deviceLabels[i] and stands for devices[i]. Both are changed only on the main thread, so
        // they stay in step.
        val devices = mutableListOf<BluetoothDevice>()
        val deviceLabels = mutableListOf<String>()
        val adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, deviceLabels)
        // Declared before the dialog exists because release's callers, the listener and
        // updateTitle capture it; it stays null until create() returns.
        var searchDialog: AlertDialog? = null
        var released = false  // one-shot guard: cleanup runs only once
        // Stays true until discovery finishes, the timeout fires or release runs; updateTitle
        // reads it to choose between the searching and finished titles.
        var scanning = true

        // Snapshot the bonded set once; null (Bluetooth permission refused) counts as none.
        val pairedAddresses = sdk.getBluetoothPairedDevices().orEmpty().map { it.getAddress() }.toSet()

        // Reached from Stop, the dismiss listener, an item click and both failure paths, and one
        // close can fire several of these (Stop then dismiss). The flag makes every later call a
        // no-op, so the SDK listener is removed and discovery stopped exactly once.
        fun release(listener: BluetoothPrinterManager.BluetoothDeviceListener) {
            if (released) return
            released = true
            scanning = false
            sdk.removeBluetoothListener(listener)
            sdk.stopBluetoothDiscovery()
        }

        // The title comes from two inputs. For example, scanning with 3 labels gives "Searching
        // (3)", and finished with 0 labels gives "No unpaired devices found".
        fun updateTitle() {
            searchDialog?.setTitle(
                when {
                    scanning && deviceLabels.isEmpty() ->
                        if (isChinese) "正在搜索未配对设备..." else "Searching for unpaired devices..."
                    scanning ->
                        (if (isChinese) "正在搜索 (" else "Searching (") + deviceLabels.size + ")"
                    deviceLabels.isEmpty() ->
                        if (isChinese) "未找到未配对设备" else "No unpaired devices found"
                    else ->
                        (if (isChinese) "未配对蓝牙设备 (" else "Unpaired Devices (") + deviceLabels.size + ")"
                }
            )
        }

        val listener = object : BluetoothPrinterManager.BluetoothDeviceListener {
            // The two filters run on whichever thread the SDK calls from, before the hop to the
            // main thread; they read only the immutable snapshot and the device itself.
            override fun onDeviceFound(device: BluetoothDevice) {
                // UI and state changes are marshalled to the main thread;
                // `released` is checked there so a late callback can't touch
                // a released search.
                if (pairedAddresses.contains(device.getAddress())) return
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) return
                activity.runOnUiThread {
                    if (released) return@runOnUiThread
                    // Results that arrive while the dialog is not showing are dropped.
                    if (searchDialog?.isShowing != true) return@runOnUiThread
                    // Discovery can report the same address more than once; checking by address
                    // keeps one row per device.
                    if (devices.any { it.getAddress() == device.getAddress() }) return@runOnUiThread
                    devices.add(device)
                    deviceLabels.add(formatDeviceLabel(device))
                    // The adapter was built on deviceLabels itself, so adding to that list and
                    // notifying is enough to refresh the rows.
                    adapter.notifyDataSetChanged()
                    updateTitle()
                }
            }

            override fun onDiscoveryFinished() {
                activity.runOnUiThread {
                    if (released) return@runOnUiThread
                    scanning = false
                    updateTitle()
                    // The toast covers only an empty finish; a non-empty result is already shown
                    // by the title and the list.
                    if (deviceLabels.isEmpty()) {
                        Toast.makeText(
                            activity,
                            if (isChinese) "没有找到未配对的蓝牙设备" else "No unpaired Bluetooth devices found",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }

            override fun onBondStateChanged(device: BluetoothDevice, bondState: Int) {
                // No-op for the search dialog.
            }
        }

        // The list is built in code and placed with setView, so clicks come through its own item
        // listener rather than through setItems.
        val listView = ListView(activity)
        listView.adapter = adapter
        // Minimum height of 240dp.
        val dp = activity.resources.displayMetrics.density
        // Converts dp to pixels. At density 2.0 this gives 240 × 2.0 = 480 px, which keeps the
        // dialog from collapsing while no devices have been found yet.
        listView.minimumHeight = (240 * dp).toInt()

        searchDialog = AlertDialog.Builder(activity)
            .setTitle(if (isChinese) "正在搜索未配对设备..." else "Searching for unpaired devices...")
            .setView(listView)
            .setNegativeButton(if (isChinese) "停止" else "Stop") { dialog, _ ->
                release(listener)
                // dismiss also fires the dismiss listener, whose release call then returns early
                // because of the guard.
                dialog.dismiss()
            }
            // Back / outside tap dismiss path — must clean up too.
            .setOnDismissListener {
                // Runs for every way the dialog closes, including back and outside taps, so no
                // path leaves the SDK listener registered.
                release(listener)
            }
            .create()

        listView.setOnItemClickListener { _, _, position, _ ->
            if (position !in devices.indices) return@setOnItemClickListener
            val device = devices[position]
            // The scan is stopped before connecting; connectBluetoothPrinter then runs
            // synchronously on the main thread.
            release(listener)
            searchDialog?.dismiss()
            connectBluetoothPrinter(device)
        }

        // Shown before the listener is registered, so the isShowing check in onDeviceFound already
        // passes for the first results.
        searchDialog.show()

        // Registered before discovery starts on the worker thread, so results reported right after
        // the start are not missed.
        sdk.addBluetoothListener(listener)

        // Start discovery off the main thread.
        Thread {
            try {
                // Only the start call runs off the main thread; found devices arrive through the
                // listener. A false return is treated as a failed start.
                val started = sdk.refreshBluetoothDevices()
                if (!started) {
                    // Scan could not start: close the dialog and tell the user.
                    activity.runOnUiThread {
                        // Cleanup and dismissal happen on the main thread because the dialog and
                        // the captured flags belong to it.
                        release(listener)
                        searchDialog?.dismiss()
                        Toast.makeText(
                            activity,
                            if (isChinese) "无法开始蓝牙扫描，请检查蓝牙与定位权限" else "Cannot start Bluetooth scan, check Bluetooth and location permissions",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            } catch (e: Exception) {
                // This path mirrors the false-start path but uses a short toast that includes the
                // exception message.
                Log.e(TAG, "Bluetooth search failed", e)
                activity.runOnUiThread {
                    release(listener)
                    searchDialog?.dismiss()
                    Toast.makeText(
                        activity,
                        (if (isChinese) "搜索蓝牙设备失败: " else "Failed to search Bluetooth devices: ") + e.message,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }.start()

        // Caps the scan at 12 000 ms. It stops discovery but does not call release, so the
        // listener stays registered until the dialog closes.
        Handler(Looper.getMainLooper()).postDelayed({
            // Does nothing if the search was already released or discovery already finished on its
            // own.
            if (released || !scanning) return@postDelayed
            if (searchDialog?.isShowing == true) {
                sdk.stopBluetoothDiscovery()
                // The handler already posts to the main looper, so runOnUiThread runs this block
                // immediately and inline.
                activity.runOnUiThread {
                    scanning = false
                    updateTitle()
                }
            }
        }, 12_000L)
    }

    private fun formatDeviceLabel(device: BluetoothDevice): String {
        // Unlike the paired list, this fallback name follows the language flag.
        val name = device.getName() ?: (if (isChinese) "未知设备" else "Unknown")
        val address = device.getAddress()
        val status = if (isChinese) "未配对" else "Unpaired"
        return "$name ($address) - $status"
    }

    private fun isBluetoothEnabled(): Boolean {
        // Queries the system service on each call, so it reflects the adapter state at the moment
        // the user opens the Bluetooth flow.
        val bluetoothManager = activity.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        return bluetoothManager.adapter.isEnabled
    }

    private fun showEnableBluetoothDialog() {
        AlertDialog.Builder(activity)
            .setTitle(if (isChinese) "蓝牙未开启" else "Bluetooth Disabled")
            .setMessage(if (isChinese) "蓝牙未开启，无法搜索设备。是否现在开启蓝牙？" else "Bluetooth is disabled, cannot search for devices. Enable Bluetooth now?")
            .setPositiveButton(if (isChinese) "开启" else "Enable") { _, _ ->
                val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                try {
                    // The result comes back to the activity under BLUETOOTH_ENABLE_REQUEST_CODE;
                    // onBluetoothEnableResult handles its resultCode.
                    this.activity.startActivityForResult(enableBtIntent, BLUETOOTH_ENABLE_REQUEST_CODE)
                } catch (e: Exception) {
                    Log.w(TAG, "startActivityForResult failed", e)
                    Toast.makeText(activity, if (isChinese) "无法直接开启蓝牙，请到系统设置中手动开启蓝牙" else "Cannot enable Bluetooth directly, please enable Bluetooth manually in system settings", Toast.LENGTH_LONG).show()
                }
            }
            .setNegativeButton(if (isChinese) "取消" else "Cancel", null)
            .show()
    }

    /**
     * RESULT_OK restarts the whole Bluetooth flow from the enabled check. Any other code,
     * including a user cancel, only shows a toast.
     */
    fun onBluetoothEnableResult(resultCode: Int) {
        if (resultCode == android.app.Activity.RESULT_OK) {
            Toast.makeText(activity, if (isChinese) "蓝牙已开启" else "Bluetooth enabled", Toast.LENGTH_SHORT).show()
            showBluetoothDeviceList()
        } else {
            Toast.makeText(activity, if (isChinese) "蓝牙未开启，无法使用蓝牙功能" else "Bluetooth not enabled, cannot use Bluetooth features", Toast.LENGTH_SHORT).show()
        }
    }

    private fun connectBluetoothPrinter(device: BluetoothDevice) {
        try {
            val connection = sdk.connectBluetoothPrinter(device)
            if (connection != null && connection.isConnected) {
                activity.currentConnection = connection
                activity.updateConnectionStatus("Bluetooth")
                Toast.makeText(activity, if (isChinese) "蓝牙打印机连接成功" else "Bluetooth printer connected successfully", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(activity, if (isChinese) "蓝牙打印机连接失败" else "Bluetooth printer connection failed", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Bluetooth connection failed", e)
            Toast.makeText(activity, (if (isChinese) "蓝牙打印机连接失败: " else "Bluetooth printer connection failed: ") + e.message, Toast.LENGTH_SHORT).show()
        }
    }

    fun showNetworkSettings() {
        // Both fields are filled in beforehand, so Connect works without typing; the port field
        // uses a numeric keyboard.
        val ipInput = EditText(activity).apply { hint = if (isChinese) "输入IP地址" else "Enter IP address"; setText("192.168.1.11") }
        val portInput = EditText(activity).apply { hint = if (isChinese) "输入端口号" else "Enter port number"; setText("9100"); inputType = InputType.TYPE_CLASS_NUMBER }
        val layout = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            // Padding values are raw pixels, not dp, so the visual spacing varies with screen
            // density.
            setPadding(50, 20, 50, 20)
            addView(ipInput)
            addView(portInput)
        }
        AlertDialog.Builder(activity)
            .setTitle(if (isChinese) "网络连接设置" else "Network Connection Settings")
            .setView(layout)
            .setPositiveButton(if (isChinese) "连接" else "Connect") { _, _ ->
                val ip = ipInput.text.toString()
                // A blank or unparsable port falls back to 9100, including digit strings too large
                // for Int, for which toIntOrNull returns null. The IP text is passed on without
                // validation.
                val port = portInput.text.toString().toIntOrNull() ?: 9100
                connectNetworkPrinter(ip, port)
            }
            .setNegativeButton(if (isChinese) "取消" else "Cancel", null)
            .show()
    }

    private fun connectNetworkPrinter(ip: String, port: Int) {
        // Only the network connect runs on a worker thread. Every change to activity state and
        // every toast hops back through runOnUiThread.
        Thread {
            try {
                val connection = sdk.connectNetworkPrinter(ip, port)
                activity.runOnUiThread {
                    if (connection != null && connection.isConnected) {
                        activity.currentConnection = connection
                        activity.updateConnectionStatus("Network")
                        Toast.makeText(activity, if (isChinese) "网络打印机连接成功" else "Network printer connected successfully", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(activity, if (isChinese) "网络打印机连接失败" else "Network printer connection failed", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Network connection failed", e)
                activity.runOnUiThread {
                    Toast.makeText(activity, (if (isChinese) "网络打印机连接失败: " else "Network printer connection failed: ") + e.message, Toast.LENGTH_SHORT).show()
                }
            }
        }.start()
    }

    fun showSerialSettings() {
        try {
            // Each entry serves both as the dialog label and as the path handed to
            // connectSerialPrinter.
            val serialDevices = sdk.getSerialDevices()
            if (serialDevices.isEmpty()) {
                Toast.makeText(activity, if (isChinese) "没有找到串口设备" else "No serial devices found", Toast.LENGTH_SHORT).show()
                return
            }
            AlertDialog.Builder(activity)
                .setTitle(if (isChinese) "选择串口设备" else "Select Serial Device")
                .setItems(serialDevices.toTypedArray()) { _, which -> connectSerialPrinter(serialDevices[which]) }
                .setNegativeButton(if (isChinese) "取消" else "Cancel", null)
                .show()
        } catch (e: Exception) {
            Log.e(TAG, "Failed to list serial devices", e)
            Toast.makeText(activity, (if (isChinese) "获取串口设备列表失败: " else "Failed to get serial devices: ") + e.message, Toast.LENGTH_SHORT).show()
        }
    }

    private fun connectSerialPrinter(devicePath: String) {
        try {
            // The second argument is fixed at 9600 and cannot be chosen in the UI.
            val connection = sdk.connectSerialPrinter(devicePath, 9600)
            if (connection != null && connection.isConnected) {
                activity.currentConnection = connection
                activity.updateConnectionStatus("Serial")
                Toast.makeText(activity, if (isChinese) "串口打印机连接成功" else "Serial printer connected successfully", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(activity, if (isChinese) "串口打印机连接失败" else "Serial printer connection failed", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Serial connection failed", e)
            Toast.makeText(activity, (if (isChinese) "串口打印机连接失败: " else "Serial printer connection failed: ") + e.message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Does nothing when no connection is stored. State is cleared only after disconnectPrinter
     * returns normally; if it throws, currentConnection stays set and the UI is not reset.
     */
    fun disconnectPrinter() {
        activity.currentConnection?.let { connection ->
            try {
                sdk.disconnectPrinter(connection)
                activity.currentConnection = null
                activity.resetDisconnectedUi()
                Toast.makeText(activity, if (isChinese) "打印机已断开连接" else "Printer disconnected", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                Log.e(TAG, "Disconnect failed", e)
                Toast.makeText(activity, (if (isChinese) "断开连接失败: " else "Disconnect failed: ") + e.message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    companion object {
        private const val TAG = "PrinterConnectionController"
        /**
         * Public so the activity can match the result of the enable request to this controller.
         */
        const val BLUETOOTH_ENABLE_REQUEST_CODE = 1001
    }
}
