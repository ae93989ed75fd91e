/*
 * Exercises each print job of the main screen over a network connection to a StandInPrinter,
 * checking it by its success toast and by the bytes the printer received. The activity starts when
 * the test instance is built and the printer in @Before; @After destroys the activity before
 * closing the printer. Tests that need other printer behaviour close the field's printer and put a
 * new one in its place, which @After then closes. Each check first waits for a toast or dialog and
 * only then reads what the printer received.
 */
package com.renvirel.printertestapp

import android.view.View
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class NetworkPrintJobsTest {
    private lateinit var printer: StandInPrinter
    private val controller = startActivity()
    private val activity get() = controller.get()

    @Before
    fun startPrinter() {
        printer = StandInPrinter()
    }

    @After
    fun finish() {
        controller.pause().stop().destroy()
        printer.close()
    }

    /**
     * Only the port is passed to connectNetwork; the host is whatever the screen uses for it.
     */
    private fun connect() {
        activity.connectNetwork("${printer.port}")
        awaitToast("网络打印机连接成功")
    }

    /** Connects, presses [button] and returns what the printer received once the job's toast is shown. */
    private fun printJob(button: Int, successToast: String): ByteArray {
        connect()
        activity.click(button)
        awaitToast(successToast)
        return printer.awaitQuiet()
    }

    /** Raster jobs pick the smaller form, which for these images is JBIG (1F 28 4A) over GS v 0. */
    private fun assertRaster(got: ByteArray) = assertTrue(got.indexOf(hex("1F 28 4A")) >= 0)

    /**
     * Connecting switches the title and badge and shows the disconnect and self-test buttons.
     * Disconnecting toasts, restores the unconnected texts, hides the self-test button and clears
     * currentConnection.
     */
    @Test
    fun networkConnectShowsTheConnectionAndDisconnectResetsTheScreen() {
        connect()
        assertEquals("已连接 (Network)", activity.text(R.id.connectionStatusTitle))
        assertEquals("已连接", activity.text(R.id.connectionBadge))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.disconnectBtn).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.printTestBtn).visibility)

        activity.click(R.id.disconnectBtn)
        assertEquals("打印机已断开连接", ShadowToast.getTextOfLatestToast())
        assertEquals("请连接打印机", activity.text(R.id.connectionStatusTitle))
        assertEquals("未连接", activity.text(R.id.connectionBadge))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.printTestBtn).visibility)
        assertEquals(null, activity.currentConnection)
    }

    /**
     * A non-numeric port falls back to 9100, so a second StandInPrinter bound to 9100 must find
     * that port free on the host. The per-test printer on its own port must receive nothing.
     */
    @Test
    fun aPortThatIsNotANumberFallsBackTo9100() {
        StandInPrinter(9100).use { onDefaultPort ->
            activity.connectNetwork("abc")
            awaitToast("网络打印机连接成功")
            activity.click(R.id.printTestBtn)
            awaitToast("自检页已发送")
            onDefaultPort.awaitBytes(hex("1D 28 41 02 00 00 02"))
        }
        assertEquals(0, printer.received().size)
    }

    /**
     * Binding port 0 and closing at once yields a port with no listener, so connecting ends in the
     * failure toast and the screen keeps its unconnected title.
     */
    @Test
    fun aPortWhereNothingListensEndsInTheFailureToast() {
        val freePort = ServerSocket(0).use { it.localPort }
        activity.connectNetwork("$freePort")
        awaitToast("网络打印机连接失败")
        assertEquals("请连接打印机", activity.text(R.id.connectionStatusTitle))
    }

    @Test
    fun selfTest() {
        connect()
        activity.click(R.id.printTestBtn)
        awaitToast("自检页已发送")
        printer.awaitBytes(hex("1D 28 41 02 00 00 02"))
    }

    /**
     * A receipt job starts with 1B 40, the same bytes initPrinter sends in SdkCommandsTest.
     */
    @Test
    fun receipt58mm() {
        val got = printJob(R.id.test1, "58mm票据测试页打印成功")
        assertEquals(hex("1B 40").toList(), got.take(2))
    }

    /**
     * Page-mode jobs contain 1B 4C, which selectPageMode also sends in SdkCommandsTest.
     */
    @Test
    fun pageMode58mm() {
        val got = printJob(R.id.test2, "58mm页模式订单小票打印成功")
        assertTrue(got.indexOf(hex("1B 4C")) >= 0)
    }

    @Test
    fun receipt80mm() {
        val got = printJob(R.id.test3, "80mm票据测试打印成功")
        assertEquals(hex("1B 40").toList(), got.take(2))
    }

    @Test
    fun pageMode80mm() {
        val got = printJob(R.id.test4, "80mm页模式咖啡小票打印成功")
        assertTrue(got.indexOf(hex("1B 4C")) >= 0)
    }

    /**
     * The 1A 5B header carries the label size in dots, low byte first: 0x0140 = 320 by 0x00F0 =
     * 240, or 8 dots per millimetre of a 40 × 30 label. The 60 × 40 label gives 0x01E0 = 480 by
     * 0x0140 = 320, and both label jobs end with the same seven bytes.
     */
    @Test
    fun label40x30() {
        val got = printJob(R.id.test5, "40×30 标签打印成功")
        assertTrue(got.indexOf(hex("1A 5B 01 00 00 00 00 40 01 F0 00 00")) >= 0)
        assertEquals("1A 4F 01 01 1C 4C 00", got.copyOfRange(got.size - 7, got.size).hex())
    }

    @Test
    fun label60x40() {
        val got = printJob(R.id.test6, "60×40 标签打印成功")
        assertTrue(got.indexOf(hex("1A 5B 01 00 00 00 00 E0 01 40 01 00")) >= 0)
        assertTrue(got.indexOf(hex("1A 31 00 00 02 06 01 0E 00 04 00 'https://www.example.com/product/PRD-06040' 00")) >= 0)
        assertEquals("1A 4F 01 01 1C 4C 00", got.copyOfRange(got.size - 7, got.size).hex())
    }

    @Test
    fun graphic58mm() = assertRaster(printJob(R.id.test7, "58mm图形票据打印成功"))

    @Test
    fun graphic80mm() = assertRaster(printJob(R.id.test8, "80mm图形票据打印成功"))

    /**
     * The table job starts with two 1B 40 and then 1D 57 40 02, the command that
     * setPrintAreaWidth(512) sends as 1D 57 00 02, here with 0x0240 = 576. It ends with 1B 6D, the
     * bytes of cutPaper(c, 1).
     */
    @Test
    fun tableTest() {
        val got = printJob(R.id.test11, "表格测试打印成功")
        assertEquals("1B 40 1B 40 1D 57 40 02", got.copyOfRange(0, 8).hex())
        assertEquals("1B 6D", got.copyOfRange(got.size - 2, got.size).hex())
    }

    /**
     * The raster API button opens a dialog: rows 0 to 2 print from a file, from data and from
     * pixels, and row 3 runs all three under its own toast. Each choice must start with 1B 40 and
     * contain the JBIG entity header.
     */
    private fun rasterApi(choice: Int, successToast: String) {
        connect()
        activity.click(R.id.test10)
        latestDialog().clickItem(choice)
        awaitToast(successToast)
        val got = printer.awaitQuiet()
        assertEquals(hex("1B 40").toList(), got.take(2))
        assertRaster(got)
    }

    @Test
    fun rasterImageFromFile() = rasterApi(0, "光栅图 API 测试打印成功")

    @Test
    fun rasterImageFromData() = rasterApi(1, "光栅图 API 测试打印成功")

    @Test
    fun rasterImageFromPixels() = rasterApi(2, "光栅图 API 测试打印成功")

    @Test
    fun rasterImageAllThree() = rasterApi(3, "光栅图 API 全部测试完成")

    /**
     * Polls until the latest dialog's message starts with the status-info heading, then returns
     * that message.
     */
    private fun statusReport(): String {
        connect()
        activity.click(R.id.test9)
        idleUntil("status report") { latestDialog().message().startsWith("打印机状态信息") }
        return latestDialog().message()
    }

    @Test
    fun statusReportOfAReadyPrinter() {
        val report = statusReport()
        assertTrue(report, report.contains("在线状态: 在线\n纸张状态: 有纸\n盖子状态: 合盖\n合成状态码: 0x1\n"))
        assertTrue(report, report.contains("打印机(n=1): 0x12\n脱机(n=2): 0x12"))
        printer.awaitBytes(hex("10 04 01 10 04 02 10 04 03 10 04 04"))
    }

    /**
     * The replacement printer starts with the cover-open and paper-out flags. The report composes
     * offline, paper out and cover open into code 0x6 and lists all four raw replies.
     */
    @Test
    fun statusReportComposesCoverOpenAndPaperOut() {
        printer.close()
        printer = StandInPrinter(0, "--cover-open", "--paper-out")
        val report = statusReport()
        assertTrue(report, report.contains("在线状态: 离线\n纸张状态: 缺纸\n盖子状态: 开盖\n合成状态码: 0x6\n"))
        assertTrue(report, report.contains("打印机(n=1): 0x1A\n脱机(n=2): 0x36\n错误(n=3): 0x12\n纸传感器(n=4): 0x72"))
    }

    /**
     * With --mute nothing answers, so the report states that there was no status response and
     * marks query 1 as unanswered.
     */
    @Test
    fun statusReportOfAPrinterThatDoesNotAnswer() {
        printer.close()
        printer = StandInPrinter(0, "--mute")
        val report = statusReport()
        assertTrue(report, report.contains("结果: 无状态响应"))
        assertTrue(report, report.contains("打印机(n=1): (无响应)"))
        // Each query fell back from DLE EOT to GS r.
        printer.awaitBytes(hex("10 04 04 1D 72 04"))
    }

    /**
     * The connection is closed behind the screen's back. The next job finds it gone, toasts to
     * reconnect and resets the screen as a disconnect would.
     */
    @Test
    fun aJobThatFindsTheConnectionGoneResetsTheScreen() {
        connect()
        activity.currentConnection!!.disconnect()
        activity.click(R.id.test1)
        awaitToast("连接已断开，请重新连接打印机")
        assertEquals(null, activity.currentConnection)
        assertEquals("请连接打印机", activity.text(R.id.connectionStatusTitle))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.disconnectBtn).visibility)
    }

    /**
     * The printer is started but never connected. Ten jobs open a dialog asking to connect first,
     * while the self-test and status buttons only toast. ShadowToast.reset keeps an earlier toast
     * from passing the second check, and the 300 ms sleep gives any stray send time to arrive
     * before the test asserts that nothing did.
     */
    @Test
    fun withoutAConnectionEveryJobSaysSoAndSendsNothing() {
        val dialogJobs = listOf(R.id.test1, R.id.test2, R.id.test3, R.id.test4, R.id.test5, R.id.test6,
            R.id.test7, R.id.test8, R.id.test10, R.id.test11)
        for (button in dialogJobs) {
            activity.click(button)
            assertEquals("请先连接打印机后再进行测试", latestDialog().message())
            latestDialog().dismiss()
        }
        for (button in listOf(R.id.printTestBtn, R.id.test9)) {
            ShadowToast.reset()
            activity.click(button)
            assertEquals("请先连接打印机", ShadowToast.getTextOfLatestToast())
        }
        Thread.sleep(300)
        assertEquals(0, printer.received().size)
    }
}
