/*
 * Robolectric tests that drive the main screen through its USB, Bluetooth and serial connection
 * paths and check what each path shows and sends. Each test works on the activity held by
 * controller. It sets up the shadowed system services (attached USB devices and their permission,
 * adapter state, bonded devices, app permissions), then presses buttons, picks dialog rows and
 * reads toasts and status text. Printing is checked by pressing the self-test button and then
 * reading the transport object that the screen's current PrinterConnection writes to, reached
 * through reflection, and comparing its output with selfTest. The serial test instead bridges a
 * pty to a StandInPrinter over TCP. The last test swaps controller for a fresh activity, so the
 * teardown in finish acts on whichever activity is current.
 */
package com.renvirel.printertestapp

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.Intent
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.hardware.usb.IUsbSerialReader
import android.widget.ListView
import com.renvirel.printerSDK.communication.PrinterConnection
import com.renvirel.printerSDK.communication.serial.SerialPrinterConnection
import com.renvirel.printerSDK.communication.usb.UsbDeviceManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.InputStream
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class ConnectionsTest {
    /**
     * The self-test command the print-test button is expected to send; the transport checks read
     * exactly selfTest.size bytes and compare them with it.
     */
    private val selfTest = hex("1D 28 41 02 00 00 02")
    /**
     * A var because aNewActivityAfterReleaseGetsAWorkingSdk replaces it mid-test; activity,
     * adapter and usbManager are getters, so they follow the replacement instead of keeping the
     * first activity.
     */
    private var controller = startActivity()
    private val activity get() = controller.get()
    private val adapter get() = activity.getSystemService(BluetoothManager::class.java).adapter

    /**
     * Tears down the current activity after each test; let { } turns the lifecycle chain into
     * Unit, since JUnit runs only test hooks that return void.
     */
    @After
    fun finish() = controller.pause().stop().destroy().let { }

    /** Reads the private field [name] of the connection that the screen holds. */
    private inline fun <reified T> PrinterConnection.field(name: String): T =
        javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

    /**
     * One read may return fewer bytes than asked, so it keeps reading at offset n until count
     * bytes have arrived, giving the caller exactly the bytes of one command.
     */
    private fun InputStream.readBytes(count: Int) = ByteArray(count).also { var n = 0; while (n < count) n += read(it, n, count - n) }

    /**
     * Waits for the "sent" toast before returning, so callers read the transport only after the
     * screen reports the page as sent.
     */
    private fun printSelfTest() {
        activity.click(R.id.printTestBtn)
        awaitToast("自检页已发送")
    }

    /**
     * A getter, like activity, so it always asks the current activity for the service.
     */
    private val usbManager get() = activity.getSystemService(UsbManager::class.java)

    /**
     * Builds a device with one configuration holding one printer-class interface with a single
     * bulk endpoint at address 0x01; its clear top bit makes it an OUT endpoint in USB terms. The
     * default IDs and the path are what the list row in the first USB test shows.
     */
    private fun usbPrinter(vendorId: Int = 0x483, productId: Int = 0x5720): UsbDevice {
        val out = UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)
        val printerInterface = UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2).apply { setEndpoints(arrayOf(out)) }
        val config = UsbConfiguration(1, "config", 0, 0).apply { setInterfaces(arrayOf(printerInterface)) }
        return UsbDevice.Builder("/dev/bus/usb/001/002", vendorId, productId, 0, 0, 0, "Renvirel", "Printer", "1.0", arrayOf(config), "1", false, false, false, false, false)
            .build(object : IUsbSerialReader.Stub() { override fun getSerial(packageName: String) = "1" })
    }

    @Test
    fun usbListsTheAttachedPrinterAndPrintsThroughIt() {
        activity.click(R.id.usbBtn)
        // With no device attached the button only toasts that no USB device was found and opens no
        // list.
        assertEquals("没有找到USB设备", ShadowToast.getTextOfLatestToast())

        shadowOf(usbManager).addOrUpdateUsbDevice(usbPrinter(), true)
        activity.click(R.id.usbBtn)
        val dialog = latestDialog()
        // The row joins the device path with the IDs in hex without zero padding, so vendor 0x0483
        // reads "0x483".
        assertEquals("/dev/bus/usb/001/002 (VID: 0x483, PID: 0x5720)", dialog.listView.adapter.getItem(0))
        dialog.clickItem(0)
        assertEquals("USB打印机连接成功", ShadowToast.getTextOfLatestToast())
        assertEquals("已连接 (USB)", activity.text(R.id.connectionStatusTitle))

        printSelfTest()
        // The screen's connection keeps the UsbDeviceConnection in its private field connection,
        // and the shadow of that object records the bytes written to the device.
        val usb = activity.currentConnection!!.field<UsbDeviceConnection>("connection")
        assertEquals(selfTest.toList(), shadowOf(usb).outgoingDataStream.readBytes(selfTest.size).toList())
    }

    /** Runs [action] on the main thread, as a press does, and checks that it did not hold the screen. */
    private fun withoutHoldingTheScreen(action: () -> Unit) {
        val start = System.currentTimeMillis()
        action()
        // A 2000 ms wall-clock bound: a press that blocked the main thread while waiting on an
        // answer would exceed it.
        assertTrue(System.currentTimeMillis() - start < 2000)
    }

    /**
     * Without permission the pick must return quickly with the failure toast; once the shadow
     * grants permission to the same device, a new pick connects.
     */
    @Test
    fun usbPrinterWithoutPermissionAsksAndConnectsOnceGranted() {
        val printer = usbPrinter()
        shadowOf(usbManager).addOrUpdateUsbDevice(printer, false)
        activity.click(R.id.usbBtn)
        withoutHoldingTheScreen { latestDialog().clickItem(0) }
        assertEquals("USB打印机连接失败", ShadowToast.getTextOfLatestToast())

        shadowOf(usbManager).addOrUpdateUsbDevice(printer, true)
        activity.click(R.id.usbBtn)
        latestDialog().clickItem(0)
        assertEquals("USB打印机连接成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun usbDeviceManagerTellsANewListenerOfAPrinterAttachedWithPermission() {
        val printer = usbPrinter(0x0FE6, 0x811E)
        shadowOf(usbManager).addOrUpdateUsbDevice(printer, true)
        // The device is attached and permitted before the manager exists, so the grant can only
        // come from what the manager finds when created or when the listener is added.
        val manager = UsbDeviceManager(activity)
        val granted = mutableListOf<UsbDevice>()
        manager.addListener(object : UsbDeviceManager.UsbDeviceListener {
            override fun onUsbPermissionGranted(device: UsbDevice) { granted.add(device) }
            override fun onUsbPermissionDenied(device: UsbDevice?) {}
            override fun onUsbDeviceDetached(device: UsbDevice) {}
            override fun onUsbDeviceAttached(device: UsbDevice) {}
        })
        manager.release()
        // Exactly one grant, for the one printer, must have been delivered by the time release
        // returns.
        assertEquals(listOf(printer), granted)
    }

    /**
     * Grants all three at application level; the tests that leave some out show which ones each
     * path checks.
     */
    private fun grantBluetooth() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION)

    /**
     * The adapter returns a device for the address; setting its name through the shadow is what
     * makes list rows read "name (address)".
     */
    private fun device(address: String, name: String): BluetoothDevice =
        adapter.getRemoteDevice(address).also { shadowOf(it).setName(name) }

    private fun assertBluetoothSelfTest() {
        printSelfTest()
        // For Bluetooth the transport is the BluetoothSocket in the private field socket, and the
        // shadow's outputStreamSink holds what was written to its output stream.
        val socket = activity.currentConnection!!.field<BluetoothSocket>("socket")
        assertEquals(selfTest.toList(), shadowOf(socket).outputStreamSink.readBytes(selfTest.size).toList())
    }

    /**
     * With the adapter off, the Bluetooth button asks to enable it. Accepting starts
     * ACTION_REQUEST_ENABLE under request code 1001, the same code the permission request uses
     * further down.
     */
    @Test
    fun bluetoothOffAsksToEnableAndComesBackThroughTheResult() {
        shadowOf(adapter).setEnabled(false)
        activity.click(R.id.bluetoothBtn)
        assertEquals("蓝牙未开启，无法搜索设备。是否现在开启蓝牙？", latestDialog().message())
        latestDialog().click()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.action)
        assertEquals(1001, request.requestCode)

        // A cancelled result only toasts that Bluetooth is off. The same request can then be
        // answered with RESULT_OK once the adapter is on, which opens the device-type list whose
        // first row is the paired-devices choice.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        assertEquals("蓝牙未开启，无法使用蓝牙功能", ShadowToast.getTextOfLatestToast())

        shadowOf(adapter).setEnabled(true)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertEquals("蓝牙已开启", ShadowToast.getTextOfLatestToast())
        assertEquals("已配对设备", latestDialog().listView.adapter.getItem(0))
    }

    /**
     * Row 0 of the first dialog opens the paired list, where each row reads "name (address) -
     * 已配对". Picking one connects over an RFCOMM socket whose output must then carry the self-test
     * bytes.
     */
    @Test
    fun bluetoothPairedDeviceConnectsOverRfcomm() {
        grantBluetooth()
        shadowOf(adapter).setEnabled(true)
        shadowOf(adapter).setBondedDevices(setOf(device("00:11:22:33:44:55", "BT Printer")))
        activity.click(R.id.bluetoothBtn)
        latestDialog().clickItem(0)
        val paired = latestDialog()
        assertEquals("BT Printer (00:11:22:33:44:55) - 已配对", paired.listView.adapter.getItem(0))
        paired.clickItem(0)
        assertEquals("蓝牙打印机连接成功", ShadowToast.getTextOfLatestToast())
        assertEquals("已连接 (Bluetooth)", activity.text(R.id.connectionStatusTitle))
        assertBluetoothSelfTest()
    }

    /**
     * With no permission granted, picking the paired list must request permissions under code 1001
     * and return quickly instead of waiting for the answer.
     */
    @Test
    fun bluetoothWithoutPermissionAsksAndListsPairedDevicesOnceGranted() {
        shadowOf(adapter).setEnabled(true)
        shadowOf(adapter).setBondedDevices(setOf(device("00:11:22:33:44:55", "BT Printer")))
        activity.click(R.id.bluetoothBtn)
        withoutHoldingTheScreen { latestDialog().clickItem(0) }
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(1001, request.requestCode)

        grantBluetooth()
        // The answer is delivered by calling the activity directly; an IntArray of zeros means
        // PERMISSION_GRANTED for every requested permission.
        activity.onRequestPermissionsResult(1001, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        activity.click(R.id.bluetoothBtn)
        latestDialog().clickItem(0)
        assertEquals("BT Printer (00:11:22:33:44:55) - 已配对", latestDialog().listView.adapter.getItem(0))
    }

    /**
     * Row 1 of the Bluetooth dialog starts a search for new devices.
     */
    private fun searchNewDevices() {
        activity.click(R.id.bluetoothBtn)
        latestDialog().clickItem(1)
    }

    /** The live list of the search dialog, which it shows through setView. */
    private fun searchList() = views(latestDialog().window!!.decorView).filterIsInstance<ListView>().first()

    /**
     * Sends the broadcast the system sends when discovery finds a device, with the device as its
     * extra.
     */
    private fun found(device: BluetoothDevice) =
        activity.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device))

    @Test
    fun bluetoothSearchListsUnpairedDevicesAndConnectsToThePickedOne() {
        grantBluetooth()
        shadowOf(adapter).setEnabled(true)
        val paired = device("00:11:22:33:44:55", "Paired")
        shadowOf(adapter).setBondedDevices(setOf(paired))
        searchNewDevices()
        val search = searchList()
        // Waits until the search has actually started discovery before any found broadcast is
        // sent.
        idleUntil("discovery") { adapter.isDiscovering }
        found(paired)
        found(device("66:77:88:99:AA:BB", "New Printer"))
        // A count of 1 after both broadcasts shows that the bonded device was skipped and only the
        // new one was listed, marked "- 未配对".
        idleUntil("found device") { search.adapter.count == 1 }
        assertEquals("New Printer (66:77:88:99:AA:BB) - 未配对", search.adapter.getItem(0))

        // Picking a found device must leave discovery stopped once connected, and the connection
        // must carry the self-test bytes.
        search.performItemClick(null, 0, 0)
        idleUntil("connection") { ShadowToast.getTextOfLatestToast() == "蓝牙打印机连接成功" }
        assertEquals(false, adapter.isDiscovering)
        assertBluetoothSelfTest()
    }

    /**
     * The negative button must both cancel discovery and close the search dialog.
     */
    @Test
    fun bluetoothSearchStopEndsTheScan() {
        grantBluetooth()
        shadowOf(adapter).setEnabled(true)
        searchNewDevices()
        idleUntil("discovery") { adapter.isDiscovering }
        latestDialog().click(android.content.DialogInterface.BUTTON_NEGATIVE)
        assertEquals(false, adapter.isDiscovering)
        assertEquals(false, latestDialog().isShowing)
    }

    /**
     * With no permission at all, the search path ends in its own scan-permission toast rather than
     * in the paired-list request.
     */
    @Test
    fun bluetoothSearchWithoutPermissionReachesItsOwnMessage() {
        shadowOf(adapter).setEnabled(true)
        searchNewDevices()
        awaitToast("无法开始蓝牙扫描，请检查蓝牙与定位权限")
    }

    /**
     * Only BLUETOOTH_SCAN is missing here, so the request must name exactly that permission and
     * discovery must not start.
     */
    @Test
    fun bluetoothSearchWithoutTheScanPermissionAsksForItAndDoesNotScan() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(adapter).setEnabled(true)
        searchNewDevices()
        awaitToast("无法开始蓝牙扫描，请检查蓝牙与定位权限")
        assertEquals(false, adapter.isDiscovering)
        assertEquals(listOf(Manifest.permission.BLUETOOTH_SCAN), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
    }

    /**
     * A directory is not a serial device, so connect returns false and lastError keeps a reason
     * that starts with the "串口连接失败" prefix.
     */
    @Test
    fun aFailedSerialConnectKeepsItsReason() {
        val notADevice = Files.createTempDirectory("serial").toFile()
        val connection = SerialPrinterConnection(notADevice.path, 9600)
        assertEquals(false, connection.connect())
        assertEquals(true, connection.lastError?.startsWith("串口连接失败"))
        notADevice.delete()
    }

    /**
     * Needs socat on the host and write access to /dev: socat creates a pty, links it at
     * /dev/ttyUSB0 and forwards it to the StandInPrinter's TCP port.
     */
    @Test
    fun serialListsTheNodesThatExistAndPrintsThroughTheChosenOne() {
        StandInPrinter().use { printer ->
            val link = File("/dev/ttyUSB0")
            val socat = ProcessBuilder("socat", "pty,link=${link.path},raw,echo=0", "tcp:127.0.0.1:${printer.port}").start()
            try {
                // socat creates the link on its own schedule, so the test polls for it before
                // opening the list.
                idleUntil("serial node") { link.exists() }
                // The expected rows are the same eight candidate nodes in the same order, kept
                // only if they exist and are readable and writable. The comparison therefore holds
                // whatever other nodes the host has.
                val expected = listOf("/dev/ttyS0", "/dev/ttyS1", "/dev/ttyS2", "/dev/ttyS3", "/dev/ttyUSB0", "/dev/ttyUSB1", "/dev/ttyACM0", "/dev/ttyACM1")
                    .filter { File(it).let { f -> f.exists() && f.canRead() && f.canWrite() } }
                activity.click(R.id.serialBtn)
                val dialog = latestDialog()
                assertEquals(expected, (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it) })
                dialog.clickItem(expected.indexOf(link.path))
                assertEquals("串口打印机连接成功", ShadowToast.getTextOfLatestToast())
                assertEquals("已连接 (Serial)", activity.text(R.id.connectionStatusTitle))
                printSelfTest()
                printer.awaitBytes(selfTest)
            } finally {
                // Disconnects before stopping socat, so the screen closes the port first; it then
                // waits for socat to exit and removes the link.
                activity.click(R.id.disconnectBtn)
                socat.destroy()
                socat.waitFor()
                link.delete()
            }
        }
    }

    /**
     * Destroying the first activity releases its SDK. The next activity must get a different
     * PrinterSDK instance that can still start discovery and list a found device.
     */
    @Test
    fun aNewActivityAfterReleaseGetsAWorkingSdk() {
        val released = activity.printerSDK
        controller.pause().stop().destroy()
        controller = startActivity()
        assertNotSame(released, activity.printerSDK)

        grantBluetooth()
        shadowOf(adapter).setEnabled(true)
        searchNewDevices()
        idleUntil("discovery") { adapter.isDiscovering }
        found(device("66:77:88:99:AA:BB", "New Printer"))
        idleUntil("found device") { searchList().adapter.count == 1 }
    }
}
