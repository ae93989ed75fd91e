/*
 * Runs a printer test screen. It creates the shared PrinterSDK instance and two helper
 * controllers, binds the buttons to them, and shows the connection state and the chosen Chinese or
 * English language in the views. The internal members are the ones other code in the module can
 * read or call to report connection changes. The language is read in attachBaseContext before the
 * activity starts and saved to SharedPreferences on every toggle. Each visible string is fetched
 * again through a context built for that locale, so the toggle works without recreating the
 * activity. On destroy, any open connection is closed before the SDK is released.
 */
package com.renvirel.printertestapp

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.renvirel.printerSDK.PrinterSDK
import com.renvirel.printerSDK.communication.PrinterConnection
import com.renvirel.printertestapp.connection.PrinterConnectionController
import com.renvirel.printertestapp.print.PrinterTestController
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MainActivity : AppCompatActivity() {
    companion object {
        private const val TAG = "MainActivity"
    }

    /**
     * Set in onCreate from PrinterSDK.getInstance and released in onDestroy, so it is only usable
     * between those two calls.
     */
    internal lateinit var printerSDK: PrinterSDK
    private lateinit var connectionController: PrinterConnectionController
    private lateinit var testController: PrinterTestController
    /**
     * A null value means no printer is connected. This class only ever sets it to null, in
     * handleConnectionLost. updateAllUITexts treats the printer as connected only when this is
     * non-null and reports isConnected.
     */
    internal var currentConnection: PrinterConnection? = null

    // Top bar controls
    private lateinit var appTitle: TextView
    private lateinit var langToggle: Button
    private lateinit var updateTimeText: TextView

    // Connection state controls
    private lateinit var connectionStatusTitle: TextView
    private lateinit var connectionStatusText: TextView
    private lateinit var connectionBadge: TextView
    private lateinit var connectionStatusIcon: View
    private lateinit var disconnectBtn: Button
    private lateinit var printTestBtn: Button

    // Print test controls
    private lateinit var testTitle: TextView
    private lateinit var testPrompt: TextView

    // Internal state
    internal var isChinese = true
    /**
     * Kept so that a language switch can rebuild the connected title and status text.
     * resetDisconnectedUi clears it back to null.
     */
    private var lastConnectionType: String? = null // current connection type

    /**
     * Looked up again on every access. It must use the same file name as attachBaseContext, or the
     * saved choice would not be seen at startup.
     */
    private val languagePrefs: SharedPreferences
        get() = getSharedPreferences("LanguagePrefs", Context.MODE_PRIVATE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before any view is bound, so the first updateAllUITexts already uses the saved
        // language.
        loadLanguagePreference()
        setContentView(R.layout.activity_main)

        printerSDK = PrinterSDK.getInstance(this)
        connectionController = PrinterConnectionController(this)
        testController = PrinterTestController(this)

        // Must come before setupClickListeners and updateAllUITexts. Those touch the lateinit
        // views, which would throw UninitializedPropertyAccessException if read before this
        // lookup.
        initUIElements()
        setupClickListeners()
        updateAllUITexts()
    }

    private fun initUIElements() {
        // Top bar
        appTitle = findViewById(R.id.appTitle)
        langToggle = findViewById(R.id.langToggle)
        updateTimeText = findViewById(R.id.updateTimeText)
        // Connection state
        connectionStatusTitle = findViewById(R.id.connectionStatusTitle)
        connectionStatusText = findViewById(R.id.connectionStatusText)
        connectionBadge = findViewById(R.id.connectionBadge)
        connectionStatusIcon = findViewById(R.id.connectionStatusIcon)
        disconnectBtn = findViewById(R.id.disconnectBtn)

        printTestBtn = findViewById(R.id.printTestBtn)
        // Print tests
        testTitle = findViewById(R.id.testTitle)
        testPrompt = findViewById(R.id.testPrompt)
    }

    private fun setupClickListeners() {
        // Language toggle
        langToggle.setOnClickListener {
            isChinese = !isChinese
            saveLanguagePreference()
            updateAllUITexts()
        }
        // Disconnect
        disconnectBtn.setOnClickListener {
            connectionController.disconnectPrinter()
        }
        // This button is only visible while connected. updateConnectionStatus shows it and
        // resetDisconnectedUi hides it.
        printTestBtn.setOnClickListener {
            testController.sendSelfTest()
        }
        // Connection type buttons
        findViewById<Button>(R.id.usbBtn).setOnClickListener { connectionController.showUsbDeviceList() }
        findViewById<Button>(R.id.bluetoothBtn).setOnClickListener { connectionController.showBluetoothDeviceList() }
        findViewById<Button>(R.id.networkBtn).setOnClickListener { connectionController.showNetworkSettings() }
        findViewById<Button>(R.id.serialBtn).setOnClickListener { connectionController.showSerialSettings() }
        // Test buttons
        findViewById<Button>(R.id.test1).setOnClickListener { testController.print58mmReceipt() }
        findViewById<Button>(R.id.test2).setOnClickListener { testController.print58mmPageMode() }
        findViewById<Button>(R.id.test3).setOnClickListener { testController.print80mmReceipt() }
        findViewById<Button>(R.id.test4).setOnClickListener { testController.print80mmPageMode() }
        findViewById<Button>(R.id.test5).setOnClickListener {
            // Logs whether a connection object exists at click time, so a label test done while
            // disconnected can be told apart in the log.
            Log.d(TAG, "40x30 label test clicked, connected=${currentConnection != null}")
            testController.print40x30Label()
        }
        findViewById<Button>(R.id.test6).setOnClickListener { testController.print60x40Label() }
        findViewById<Button>(R.id.test7).setOnClickListener { testController.print58mmGraphicReceipt() }
        findViewById<Button>(R.id.test8).setOnClickListener { testController.print80mmGraphicReceipt() }
        findViewById<Button>(R.id.test10).setOnClickListener { testController.showRasterImageApiTest() }
        findViewById<Button>(R.id.test9).setOnClickListener { testController.checkPrinterStatus() }
        findViewById<Button>(R.id.test11).setOnClickListener { testController.printTableTest() }
    }

    // ---------------------- Connection state management ----------------------
    internal fun updateConnectionStatus(connectionType: String) {
        lastConnectionType = connectionType // remember the connection type
        // Title with connection type
        connectionStatusTitle.text = "${if (isChinese) "已连接 (" else "Connected ("}$connectionType)"
        // Badge (green)
        connectionBadge.text = locString(R.string.connected)
        connectionBadge.setTextColor(getColor(R.color.success))
        // Status text
        connectionStatusText.text = "${if (isChinese) "打印机已通过 " else "Printer connected via "}$connectionType${if (isChinese) " 连接" else ""}"
        connectionStatusText.setTextColor(getColor(R.color.dark_light))
        // Status dot (green circle)
        connectionStatusIcon.setBackgroundResource(R.drawable.circle_success)
        // Show buttons
        disconnectBtn.visibility = View.VISIBLE
        printTestBtn.visibility = View.VISIBLE
    }

    /**
     * Only changes the views and clears the remembered type. It does not touch currentConnection;
     * handleConnectionLost clears both.
     */
    internal fun resetDisconnectedUi() {
        lastConnectionType = null
        // Reset to disconnected state
        connectionStatusTitle.text = locString(R.string.connect_prompt)
        connectionBadge.text = locString(R.string.not_connected)
        connectionBadge.setTextColor(getColor(R.color.gray_medium))
        connectionStatusText.text = locString(R.string.connect_prompt)
        connectionStatusText.setTextColor(getColor(R.color.gray_medium))
        connectionStatusIcon.setBackgroundResource(R.drawable.circle_gray) // gray circle
        // Hide buttons
        disconnectBtn.visibility = View.GONE
        printTestBtn.visibility = View.GONE
    }

    /**
     * Shows a short toast in the current language, then drops the connection reference and
     * switches the views to the disconnected look.
     */
    internal fun handleConnectionLost() {
        Toast.makeText(this, if (isChinese) "连接已断开，请重新连接打印机" else "Connection lost, please reconnect printer", Toast.LENGTH_SHORT).show()
        currentConnection = null
        resetDisconnectedUi()
    }

    // ---------------------- Language switching ----------------------
    // The toggle shows the language to switch to
    private fun updateLanguageButtonText() {
        langToggle.text = if (isChinese) "English" else "中文"
    }

    // Context configured with the selected language
    private fun localizedContext(): Context {
        val locale = if (isChinese) Locale.CHINESE else Locale.ENGLISH
        val config = Configuration(baseContext.resources.configuration)
        config.setLocale(locale)
        return createConfigurationContext(config)
    }

    // String resources in the selected language
    private fun locString(resId: Int): String = localizedContext().getString(resId)
    private fun locString(resId: Int, vararg formatArgs: Any): String = localizedContext().getString(resId, *formatArgs)

    private fun saveLanguagePreference() {
        languagePrefs.edit().putBoolean("isChinese", isChinese).apply()
    }

    private fun loadLanguagePreference() {
        isChinese = languagePrefs.getBoolean("isChinese", true) // Chinese by default
    }

    /**
     * Runs before onCreate. The activity's own context is not attached yet, so the preference is
     * read through newBase instead of languagePrefs. The wrapped context makes the layout inflate
     * in the saved language.
     */
    override fun attachBaseContext(newBase: Context) {
        // Apply the saved language before the activity starts
        val prefs = newBase.getSharedPreferences("LanguagePrefs", Context.MODE_PRIVATE)
        isChinese = prefs.getBoolean("isChinese", true)
        super.attachBaseContext(updateContextConfiguration(newBase))
    }

    private fun updateContextConfiguration(context: Context): Context {
        val locale = if (isChinese) Locale.CHINESE else Locale.ENGLISH
        // Set the default Locale so system resources load in the selected language
        Locale.setDefault(locale)

        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }

    // Refresh all UI texts
    private fun updateAllUITexts() {
        // Titles
        appTitle.text = locString(R.string.app_title)
        testTitle.text = locString(R.string.print_tests)
        testPrompt.text = locString(R.string.test_prompt)
        // Refresh the connection status texts for the current state
        val type = lastConnectionType
        val conn = currentConnection
        if (conn != null && conn.isConnected) {
            if (!type.isNullOrEmpty()) updateConnectionStatus(type) else resetDisconnectedUi()
        } else {
            resetDisconnectedUi()
        }
        // Language button and other static texts
        updateLanguageButtonText()
        updateConnectionButtonTexts()
        updateTestButtonTexts()
        updateFooterTexts()
    }

    private fun updateFooterTexts() {
        val formattedTime = formatLastUpdateTime()
        updateTimeText.text = locString(R.string.last_updated, formattedTime)
    }

    /**
     * Formats the time this app package was last installed or updated, using the pattern
     * year-month-day hour:minute. Any failure, such as the package lookup throwing, is logged and
     * gives "--".
     */
    private fun formatLastUpdateTime(): String {
        return try {
            // From API 33 the flags object overload is used, and the deprecated int overload is
            // kept for older versions.
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0))
            } else {
                @Suppress("DEPRECATION")
                packageManager.getPackageInfo(packageName, 0)
            }
            val locale = if (isChinese) Locale.CHINA else Locale.US
            val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm", locale)
            formatter.format(Date(packageInfo.lastUpdateTime))
        } catch (e: Exception) {
            Log.e(TAG, "Failed to read last update time", e)
            "--"
        }
    }

    // Connection type button texts
    private fun updateConnectionButtonTexts() {
        findViewById<Button>(R.id.usbBtn).text = locString(R.string.usb)
        findViewById<Button>(R.id.bluetoothBtn).text = locString(R.string.bluetooth)
        findViewById<Button>(R.id.networkBtn).text = locString(R.string.network)
        findViewById<Button>(R.id.serialBtn).text = locString(R.string.serial)
    }

    // Test button texts
    private fun updateTestButtonTexts() {
        // Main action buttons
        disconnectBtn.text = locString(R.string.disconnect)
        printTestBtn.text = locString(R.string.print_test)
        findViewById<Button>(R.id.test1).text = locString(R.string.test_58mm_receipt)
        findViewById<Button>(R.id.test2).text = locString(R.string.test_58mm_page)
        findViewById<Button>(R.id.test3).text = locString(R.string.test_80mm_receipt)
        findViewById<Button>(R.id.test4).text = locString(R.string.test_80mm_page)
        findViewById<Button>(R.id.test5).text = locString(R.string.test_40x30_label)
        findViewById<Button>(R.id.test6).text = locString(R.string.test_60x40_label)
        findViewById<Button>(R.id.test7).text = locString(R.string.test_58mm_graphic)
        findViewById<Button>(R.id.test8).text = locString(R.string.test_80mm_graphic)
        findViewById<Button>(R.id.test10).text = locString(R.string.test_raster_api)
        findViewById<Button>(R.id.test9).text = locString(R.string.test_printer_status)
        findViewById<Button>(R.id.test11).text = locString(R.string.test_table)
    }
    // ---------------------- Lifecycle ----------------------
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results with request code 1001 are passed to the connection controller's
        // Bluetooth-enable handler, together with the result code. All other results are ignored
        // here.
        if (requestCode == PrinterConnectionController.BLUETOOTH_ENABLE_REQUEST_CODE) {
            connectionController.onBluetoothEnableResult(resultCode)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission results are passed on to the SDK as well, so that permission requests the SDK
        // makes can continue.
        printerSDK.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A failed disconnect is logged and not rethrown, so that release below still runs.
        currentConnection?.let {
            try {
                printerSDK.disconnectPrinter(it)
            } catch (e: Exception) {
                Log.e(TAG, "Disconnect failed", e)
            }
        }
        try {
            printerSDK.release()
        } catch (e: Exception) {
            Log.e(TAG, "Release SDK failed", e)
        }
    }
}
