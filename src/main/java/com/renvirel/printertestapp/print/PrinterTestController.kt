/*
 * Runs the printer test screen's actions against the activity's current connection, showing
 * progress and reporting results in Chinese or English according to the activity's isChinese flag.
 * The self-test and the status query manage their own worker threads and dialogs. The receipt,
 * label, table and raster tests each pass message pairs and a print lambda to PrintJobRunner.run.
 * The status query makes four status reads, combines them into one composed code, and shows a
 * report. An eight-second main-thread timeout and a shared finished flag ensure that only one
 * outcome is shown. UI updates from worker threads always go through runOnUiThread.
 */
package com.renvirel.printertestapp.print

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.renvirel.printerSDK.PrinterConstants
import com.renvirel.printerSDK.PrinterSDK
import com.renvirel.printerSDK.communication.PrinterConnection
import com.renvirel.printertestapp.MainActivity

/**
 * Holds no connection of its own: every action reads activity.currentConnection when it runs, so a
 * connection change in the activity takes effect on the next action.
 */
class PrinterTestController(private val activity: MainActivity) {
    companion object {
        private const val TAG = "PrinterTestController"
    }

    /**
     * A getter rather than a stored value, so each access reads the activity's printerSDK at that
     * moment.
     */
    private val sdk: PrinterSDK get() = activity.printerSDK

    fun sendSelfTest() {
        // This UI-thread check only avoids opening the progress dialog when nothing is connected;
        // the worker checks again because the connection can drop in between.
        if (activity.currentConnection == null) {
            Toast.makeText(
                activity,
                if (activity.isChinese) "请先连接打印机" else "Please connect printer first",
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        // Not cancelable, so it stays up until one of the worker's three outcomes dismisses it.
        val progressDialog = AlertDialog.Builder(activity)
            .setTitle(if (activity.isChinese) "打印中" else "Printing")
            .setMessage(if (activity.isChinese) "正在发送自检页..." else "Sending self-test page...")
            .setCancelable(false)
            .create()
        progressDialog.show()

        Thread {
            try {
                // Read again on the worker and also required to report isConnected; otherwise no
                // self-test is sent and the activity's handleConnectionLost runs instead.
                val conn = activity.currentConnection
                if (conn != null && conn.isConnected) {
                    Log.d(TAG, "Sending self-test, connection=${conn.javaClass.simpleName}")
                    // The returned boolean picks the sent or failed toast; a thrown exception goes
                    // to the catch block instead.
                    val ok = sdk.sendSelfTest(conn)
                    activity.runOnUiThread {
                        progressDialog.dismiss()
                        Toast.makeText(
                            activity,
                            if (ok) {
                                if (activity.isChinese) "自检页已发送" else "Self-test command sent"
                            } else {
                                if (activity.isChinese) "自检页发送失败" else "Self-test command failed"
                            },
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    activity.runOnUiThread {
                        progressDialog.dismiss()
                        activity.handleConnectionLost()
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Self-test failed", e)
                activity.runOnUiThread {
                    progressDialog.dismiss()
                    val errorMessage = if (activity.isChinese) {
                        "自检页打印失败: ${e.message ?: "未知错误"}"
                    } else {
                        "Self-test page print failed: ${e.message ?: "Unknown error"}"
                    }
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show()
                    // Reconnect advice appears only when the exception text contains connection or
                    // socket, ignoring case: "Socket closed" matches, while a null message gives
                    // null == true, which is false, so only the toast shows.
                    if (e.message?.contains("connection", ignoreCase = true) == true ||
                        e.message?.contains("socket", ignoreCase = true) == true
                    ) {
                        AlertDialog.Builder(activity)
                            .setTitle(if (activity.isChinese) "连接错误" else "Connection Error")
                            .setMessage(
                                if (activity.isChinese) {
                                    "打印过程中连接出现问题，建议重新连接打印机"
                                } else {
                                    "Connection issue during printing, recommend reconnecting printer"
                                }
                            )
                            .setPositiveButton(if (activity.isChinese) "确定" else "OK", null)
                            .show()
                    }
                }
            }
        }.start()
    }

    fun print58mmReceipt() {
        // Messages are pairs with the Chinese text first and the English text second. Unlike the
        // other print actions, this one also passes the connection type that PrintFormatUtils
        // derives from conn.
        PrintJobRunner.run(
            activity = activity,
            startMessage = "正在打印58mm票据测试页..." to "Printing 58mm receipt test page...",
            successMessage = "58mm票据测试页打印成功" to "58mm receipt test page printed successfully",
            errorPrefix = "58mm票据测试页打印失败: " to "58mm receipt test page print failed: ",
            logTag = TAG,
            onStart = { Log.d(TAG, "Printing 58mm receipt") },
            printAction = { conn ->
                Receipt58mmPrinter.print(
                    sdk,
                    conn,
                    PrintFormatUtils.getConnectionType(conn)
                )
            }
        )
    }

    fun print58mmPageMode() {
        // Same message-pair pattern as the other tests; the page-mode printer gets only the SDK
        // and the connection.
        PrintJobRunner.run(
            activity = activity,
            startMessage = "正在打印58mm页模式订单小票..." to "Printing 58mm page mode order receipt...",
            successMessage = "58mm页模式订单小票打印成功" to "58mm page mode order receipt printed successfully",
            errorPrefix = "58mm页模式打印失败: " to "58mm page mode print failed: ",
            logTag = TAG,
            onStart = { Log.d(TAG, "Printing 58mm page mode order receipt") },
            printAction = { conn -> PageMode58mmPrinter.print(sdk, conn) }
        )
    }

    fun print80mmReceipt() {
        PrintJobRunner.run(
            activity = activity,
            startMessage = "正在打印80mm英文商业小票..." to "Printing 80mm business receipt...",
            successMessage = "80mm票据测试打印成功" to "80mm receipt test printed successfully",
            errorPrefix = "80mm票据测试打印失败: " to "80mm receipt test failed: ",
            logTag = TAG,
            onStart = { Log.d(TAG, "Printing 80mm business receipt") },
            printAction = { conn -> Receipt80mmPrinter.print(sdk, conn) }
        )
    }

    fun print80mmPageMode() {
        PrintJobRunner.run(
            activity = activity,
            startMessage = "正在打印80mm页模式咖啡小票..." to "Printing 80mm page mode coffee receipt...",
            successMessage = "80mm页模式咖啡小票打印成功" to "80mm page mode coffee receipt printed successfully",
            errorPrefix = "80mm页模式打印失败: " to "80mm page mode print failed: ",
            logTag = TAG,
            onStart = { Log.d(TAG, "Printing 80mm page mode coffee receipt") },
            printAction = { conn -> PageMode80mmPrinter.print(sdk, conn) }
        )
    }

    /**
     * The 40×30 and 60×40 label tests differ only in their messages and the printer object they
     * call.
     */
    fun print40x30Label() {
        PrintJobRunner.run(
            activity = activity,
            startMessage = "正在打印 40×30 标签..." to "Printing 40×30 label...",
            successMessage = "40×30 标签打印成功" to "40×30 label printed successfully",
            errorPrefix = "40×30 标签打印失败: " to "40×30 label print failed: ",
            logTag = TAG,
            onStart = { Log.d(TAG, "Printing 40x30 label") },
            printAction = { conn -> Label40x30Printer.print(sdk, conn) }
        )
    }

    fun print60x40Label() {
        PrintJobRunner.run(
            activity = activity,
            startMessage = "正在打印 60×40 标签..." to "Printing 60×40 label...",
            successMessage = "60×40 标签打印成功" to "60×40 label printed successfully",
            errorPrefix = "60×40 标签打印失败: " to "60×40 label print failed: ",
            logTag = TAG,
            onStart = { Log.d(TAG, "Printing 60x40 label") },
            printAction = { conn -> Label60x40Printer.print(sdk, conn) }
        )
    }

    fun print58mmGraphicReceipt() {
        // This graphic printer is the only one here that also receives the activity itself.
        PrintJobRunner.run(
            activity = activity,
            startMessage = "正在打印58mm图形票据..." to "Printing 58mm graphic receipt...",
            successMessage = "58mm图形票据打印成功" to "58mm graphic receipt printed successfully",
            errorPrefix = "58mm图形票据打印失败: " to "58mm graphic receipt print failed: ",
            logTag = TAG,
            onStart = { Log.d(TAG, "Printing 58mm graphic receipt (dragon image)") },
            printAction = { conn -> GraphicReceipt58mmPrinter.print(activity, sdk, conn) }
        )
    }

    fun print80mmGraphicReceipt() {
        PrintJobRunner.run(
            activity = activity,
            startMessage = "正在打印80mm图形票据..." to "Printing 80mm graphic receipt...",
            successMessage = "80mm图形票据打印成功" to "80mm graphic receipt printed successfully",
            errorPrefix = "80mm图形票据打印失败: " to "80mm graphic receipt print failed: ",
            logTag = TAG,
            onStart = { Log.d(TAG, "Printing 80mm graphic receipt (raster)") },
            printAction = { conn -> GraphicReceipt80mmPrinter.print(sdk, conn) }
        )
    }

    fun printTableTest() {
        // Passes the UI language flag into the table printer as well as into the messages.
        PrintJobRunner.run(
            activity = activity,
            startMessage = "正在打印表格测试页..." to "Printing table test page...",
            successMessage = "表格测试打印成功" to "Table test printed successfully",
            errorPrefix = "表格测试打印失败: " to "Table test print failed: ",
            logTag = TAG,
            onStart = { Log.d(TAG, "Printing table/tab test") },
            printAction = { conn -> TableTabPrinter.print(sdk, conn, activity.isChinese) }
        )
    }

    fun showRasterImageApiTest() {
        // Without a connection, this explains the problem in a dialog rather than a toast, and the
        // API picker is not shown.
        if (activity.currentConnection == null) {
            AlertDialog.Builder(activity)
                .setTitle(if (activity.isChinese) "未连接" else "Not Connected")
                .setMessage(
                    if (activity.isChinese) {
                        "请先连接打印机后再进行测试"
                    } else {
                        "Please connect the printer before running this test"
                    }
                )
                .setPositiveButton(if (activity.isChinese) "确定" else "OK", null)
                .show()
            return
        }
        val items: Array<CharSequence> = if (activity.isChinese) {
            arrayOf(
                "printRasterImageFromFile",
                "printRasterImageFromData",
                "printRasterImageFromPixels",
                "全部测试（依次打印三种）"
            )
        } else {
            arrayOf(
                "printRasterImageFromFile",
                "printRasterImageFromData",
                "printRasterImageFromPixels",
                "Test All (print 3 APIs in sequence)"
            )
        }
        val title = if (activity.isChinese) "光栅图 API 测试" else "Raster Image API Test"
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setItems(items) { _, which ->
                val api = when (which) {
                    0 -> RasterImageApi.FROM_FILE
                    1 -> RasterImageApi.FROM_DATA
                    2 -> RasterImageApi.FROM_PIXELS
                    else -> RasterImageApi.ALL
                }
                runRasterImageApiTest(api)
            }
            .setNegativeButton(if (activity.isChinese) "取消" else "Cancel", null)
            .show()
    }

    private fun runRasterImageApiTest(api: RasterImageApi) {
        // The start message names the chosen API; only ALL gets its own success message, since it
        // covers three APIs in sequence.
        val startMsg = when (api) {
            RasterImageApi.FROM_FILE ->
                "正在测试 printRasterImageFromFile..." to "Testing printRasterImageFromFile..."
            RasterImageApi.FROM_DATA ->
                "正在测试 printRasterImageFromData..." to "Testing printRasterImageFromData..."
            RasterImageApi.FROM_PIXELS ->
                "正在测试 printRasterImageFromPixels..." to "Testing printRasterImageFromPixels..."
            RasterImageApi.ALL ->
                "正在依次测试三种光栅图 API..." to "Testing all 3 raster image APIs..."
        }
        val successMsg = when (api) {
            RasterImageApi.ALL -> "光栅图 API 全部测试完成" to "All raster image API tests completed"
            else -> "光栅图 API 测试打印成功" to "Raster image API test printed successfully"
        }
        // The selected api value is passed through to RasterImageTestPrinter together with the
        // activity, the SDK and the connection.
        PrintJobRunner.run(
            activity = activity,
            startMessage = startMsg,
            successMessage = successMsg,
            errorPrefix = "光栅图 API 测试失败: " to "Raster image API test failed: ",
            logTag = TAG,
            onStart = { Log.d(TAG, "Raster image API test: $api") },
            printAction = { conn -> RasterImageTestPrinter.print(activity, sdk, conn, api) }
        )
    }

    fun checkPrinterStatus() {
        if (activity.currentConnection == null) {
            Toast.makeText(
                activity,
                if (activity.isChinese) "请先连接打印机" else "Please connect printer first",
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        // Cancelable, unlike the self-test dialog. If the user dismisses it, the timeout finds
        // isShowing false and does nothing, but a later result still opens the report, because
        // finishWithMessage checks only finished.
        val progressDialog = AlertDialog.Builder(activity)
            .setTitle(if (activity.isChinese) "查询中" else "Querying")
            .setMessage(if (activity.isChinese) "正在查询打印机状态..." else "Querying printer status...")
            .setCancelable(true)
            .create()
        progressDialog.show()

        val mainHandler = Handler(Looper.getMainLooper())
        // Shared by the timeout, the worker's result, the lost-connection path and the error path;
        // whichever sets it first wins and the rest are skipped.
        var finished = false

        // A local function that closes over finished, the handler and the dialog; it opens a
        // dialog, so callers invoke it on the main thread. Clearing all handler callbacks cancels
        // the pending timeout.
        fun finishWithMessage(title: String, message: String) {
            if (finished) return
            finished = true
            mainHandler.removeCallbacksAndMessages(null)
            if (progressDialog.isShowing) progressDialog.dismiss()
            AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(if (activity.isChinese) "确定" else "OK", null)
                .show()
        }

        // After 8000 ms with no outcome, reports a timeout. The worker may still be waiting on
        // queries; its later result is then dropped by the finished checks.
        mainHandler.postDelayed({
            if (!finished && progressDialog.isShowing) {
                finishWithMessage(
                    if (activity.isChinese) "打印机状态" else "Printer Status",
                    if (activity.isChinese) {
                        "查询超时。请确认打印机已连接，且支持 DLE EOT / GS r 状态回读。"
                    } else {
                        "Status query timed out. Check connection and DLE EOT / GS r support."
                    }
                )
            }
        }, 8000L)

        Thread {
            try {
                val conn = activity.currentConnection
                // Same first-outcome guard as finishWithMessage, but hands off to
                // handleConnectionLost instead of showing a report.
                if (conn == null || !conn.isConnected) {
                    activity.runOnUiThread {
                        if (!finished) {
                            finished = true
                            mainHandler.removeCallbacksAndMessages(null)
                            progressDialog.dismiss()
                            activity.handleConnectionLost()
                        }
                    }
                    return@Thread
                }

                // Status types: 1 printer, 2 offline, 3 error, 4 paper sensor
                val printerStatus = queryStatus(conn, PrinterConstants.STATUS_TYPE_PRINTER)
                // The four queries run one after another on this thread, and each may make two SDK
                // calls, so up to eight reads can happen before a result.
                val offlineStatus = queryStatus(conn, PrinterConstants.STATUS_TYPE_OFFLINE)
                val errorStatus = queryStatus(conn, PrinterConstants.STATUS_TYPE_ERROR)
                val paperStatus = queryStatus(conn, PrinterConstants.STATUS_TYPE_PAPER_SENSOR)

                // Skips building the report if the timeout already won; finishWithMessage checks
                // again on the main thread.
                if (finished) return@Thread

                // Composed bits as read back below: 0x01 online, 0x02 paper missing, 0x04 cover
                // open.
                var combinedStatus = 0
                if (printerStatus != null && printerStatus.isNotEmpty()) {
                    // Marks online when bit 0x08 of the first printer byte is clear. Masking with
                    // 0xFF first maps a negative byte into 0 to 255.
                    if (((printerStatus[0].toInt() and 0xFF) and 0x08) == 0) {
                        combinedStatus = combinedStatus or PrinterConstants.STATUS_ONLINE
                    }
                }
                if (offlineStatus != null && offlineStatus.isNotEmpty()) {
                    // Only the first byte is used; for example 0x24 has both 0x04 and 0x20 set, so
                    // it adds 0x04 and 0x02.
                    val b = offlineStatus[0].toInt() and 0xFF
                    if ((b and 0x04) != 0) combinedStatus = combinedStatus or PrinterConstants.STATUS_COVER_OPEN
                    if ((b and 0x20) != 0) combinedStatus = combinedStatus or PrinterConstants.STATUS_PAPER_OUT
                }
                if (paperStatus != null && paperStatus.isNotEmpty()) {
                    // Either bit of 0x60 in the paper byte sets the same paper-missing flag 0x02
                    // that the offline byte can set.
                    if ((paperStatus[0].toInt() and 0xFF and 0x60) != 0) {
                        combinedStatus = combinedStatus or PrinterConstants.STATUS_PAPER_OUT
                    }
                }

                // Worked example: printer byte 0x12 has 0x08 clear, giving 0x01; offline byte 0x24
                // adds 0x06; combinedStatus is 7. The report shows online, no paper, cover open
                // and code "0x7", since toHexString does not pad.
                val isOnline = (combinedStatus and PrinterConstants.STATUS_ONLINE) != 0
                val hasPaper = (combinedStatus and PrinterConstants.STATUS_PAPER_OUT) == 0
                val isCoverOpen = (combinedStatus and PrinterConstants.STATUS_COVER_OPEN) != 0
                // Only the printer query decides this. When it is missing, the three summary lines
                // give way to a no-response line, but the composed code and the raw bytes of the
                // other queries are still listed.
                val noResponse = printerStatus == null || printerStatus.isEmpty()

                // Both language branches build the same layout; only the fixed text differs.
                val statusInfo = if (activity.isChinese) {
                    buildString {
                        appendLine("打印机状态信息:")
                        appendLine("================")
                        if (noResponse) {
                            appendLine("结果: 无状态响应（请确认连接与机型是否支持 DLE EOT/GS r）")
                        } else {
                            appendLine("在线状态: ${if (isOnline) "在线" else "离线"}")
                            appendLine("纸张状态: ${if (hasPaper) "有纸" else "缺纸"}")
                            appendLine("盖子状态: ${if (isCoverOpen) "开盖" else "合盖"}")
                        }
                        appendLine("合成状态码: 0x${Integer.toHexString(combinedStatus)}")
                        appendLine()
                        appendLine("原始状态字节:")
                        appendLine(formatRaw("打印机(n=1)", "Printer(n=1)", printerStatus))
                        appendLine(formatRaw("脱机(n=2)", "Offline(n=2)", offlineStatus))
                        appendLine(formatRaw("错误(n=3)", "Error(n=3)", errorStatus))
                        appendLine(formatRaw("纸传感器(n=4)", "Paper(n=4)", paperStatus))
                    }
                } else {
                    buildString {
                        appendLine("Printer Status Information:")
                        appendLine("==========================")
                        if (noResponse) {
                            appendLine("Result: No status response (check connection / DLE EOT or GS r support)")
                        } else {
                            appendLine("Online: ${if (isOnline) "Online" else "Offline"}")
                            appendLine("Paper: ${if (hasPaper) "Has Paper" else "No Paper"}")
                            appendLine("Cover: ${if (isCoverOpen) "Open" else "Closed"}")
                        }
                        appendLine("Composed Code: 0x${Integer.toHexString(combinedStatus)}")
                        appendLine()
                        appendLine("Raw Status Bytes:")
                        // formatRaw chooses the label from isChinese itself, which is why both
                        // labels are passed in either branch.
                        appendLine(formatRaw("打印机(n=1)", "Printer(n=1)", printerStatus))
                        appendLine(formatRaw("脱机(n=2)", "Offline(n=2)", offlineStatus))
                        appendLine(formatRaw("错误(n=3)", "Error(n=3)", errorStatus))
                        appendLine(formatRaw("纸传感器(n=4)", "Paper(n=4)", paperStatus))
                    }
                }

                // trim drops the trailing newline left by the last appendLine.
                activity.runOnUiThread {
                    finishWithMessage(
                        if (activity.isChinese) "打印机状态" else "Printer Status",
                        statusInfo.trim()
                    )
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to get printer status", e)
                activity.runOnUiThread {
                    // Same first-outcome guard as finishWithMessage, but the failure is reported
                    // with a toast instead of a dialog.
                    if (finished) return@runOnUiThread
                    finished = true
                    mainHandler.removeCallbacksAndMessages(null)
                    if (progressDialog.isShowing) progressDialog.dismiss()
                    Toast.makeText(
                        activity,
                        if (activity.isChinese) {
                            "获取打印机状态失败: ${e.message}"
                        } else {
                            "Failed to get printer status: ${e.message}"
                        },
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }.start()
    }

    // Tries the real-time status query first, then falls back to the transmit status query
    private fun queryStatus(conn: PrinterConnection, type: Int): ByteArray? {
        // An empty real-time reply counts as no reply, so the transmit query is tried next. Its
        // result, including null or empty, is returned as is, and both calls get the same 800
        // argument.
        val rt = sdk.queryRTStatus(conn, type, 800)
        if (rt != null && rt.isNotEmpty()) return rt
        return sdk.queryTransmitStatus(conn, type, 800)
    }

    private fun formatRaw(labelZh: String, labelEn: String, data: ByteArray?): String {
        val label = if (activity.isChinese) labelZh else labelEn
        return if (data != null && data.isNotEmpty()) {
            // Masking keeps each byte to two hex digits: byte -1 prints as FF, not FFFFFFFF. Bytes
            // 0x12 and 0x0A become "Printer(n=1): 0x12 0A".
            val hex = data.joinToString(" ") { "%02X".format(it.toInt() and 0xFF) }
            "$label: 0x$hex"
        } else {
            // Null and empty data both produce the no-response text.
            if (activity.isChinese) "$label: (无响应)" else "$label: (no response)"
        }
    }

    /**
     * Only the title comes from the arguments, chosen by language; the body text is fixed.
     */
    private fun showTestNotImplemented(chineseTitle: String, englishTitle: String) {
        val title = if (activity.isChinese) chineseTitle else englishTitle
        val message = if (activity.isChinese) {
            "此测试功能正在开发中，敬请期待！\n\n当前已实现的功能：\n• 58mm票据测试\n• 58mm页模式测试"
        } else {
            "This test feature is under development, stay tuned!\n\nCurrently implemented features:\n• 58mm Receipt Test\n• 58mm Page Mode Test"
        }

        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(if (activity.isChinese) "确定" else "OK", null)
            .show()
    }
}
