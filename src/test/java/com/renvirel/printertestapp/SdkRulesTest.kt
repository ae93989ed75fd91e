/*
 * These tests check the SDK's guards and the byte builders in PrinterCommands, with
 * RecordingConnection as the only transport. Each case either expects false together with a byte
 * count of zero, or compares the exact hex that was written. The status test queues canned replies
 * in the order the SDK reads them, so the sequence of queries it sends is checked as well as the
 * number it returns.
 */
package com.renvirel.printertestapp

import com.renvirel.printerSDK.PrinterCommands
import com.renvirel.printerSDK.PrinterSDK
import com.renvirel.printerSDK.communication.PrinterConnection
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules that the SDK's calls rest on: fallbacks, clamps, range checks and status composition. */
@RunWith(RobolectricTestRunner::class)
class SdkRulesTest {
    private val sdk = PrinterSDK.getInstance(RuntimeEnvironment.getApplication())

    @After
    fun release() = sdk.release()

    @Test
    fun withoutAConnectionCallsFallBackAndSendNothing() {
        // Besides null, a connection that reports connected = false is the second case. Its byte
        // count is checked after the loop to show that nothing reached it.
        val closed = RecordingConnection().apply { connected = false }
        for (c in listOf<PrinterConnection?>(null, closed)) {
            val results = listOf(
                sdk.initPrinter(c), sdk.printText(c, "x"), sdk.printTextInGBK(c, "x"), sdk.setAlignment(c, 1),
                sdk.setTextScale(c, 1, 1), sdk.printBarcode(c, 73, "1", 2, 50, 2), sdk.printQRCode(c, "x", 4),
                sdk.printRasterImageFromPixels(c, IntArray(4), 2, 2), sdk.cutPaper(c, 0), sdk.feedPaper(c, 2),
                sdk.openCashDrawer(c, 0), sdk.sendCommand(c, hex("1B 40")), sdk.clearPrinterBuffer(c), sdk.cancelPrint(c),
                sdk.selectPageMode(c), sdk.drawTextInPageMode(c, 0, 0, "x"), sdk.pagePrintPage(c),
                sdk.enableLabelMode(c), sdk.labelPageBegin(c, 0, 0, 100, 100, 0), sdk.printLabelText(c, "x", 0, 0, 24),
                sdk.labelPagePrint(c), sdk.isPrinterOnline(c), sdk.isCoverOpen(c),
            )
            // Every boolean call returns false here, the two state queries isPrinterOnline and
            // isCoverOpen included.
            assertEquals("$c: $results", List(results.size) { false }, results)
            assertNull(sdk.queryRTStatus(c, 1, 10))
            assertNull(sdk.queryTransmitStatus(c, 1, 10))
            // Without a connection the status is 0, and hasPaper reports true rather than false.
            assertEquals(0, sdk.getPrinterStatus(c))
            assertTrue(sdk.hasPaper(c))
        }
        assertEquals(0, closed.bytes().size)

        // Empty input is refused before anything is sent, too.
        val open = RecordingConnection()
        assertFalse(sdk.printText(open, ""))
        assertFalse(sdk.sendCommand(open, ByteArray(0)))
        assertFalse(sdk.printBarcode(open, 73, "", 2, 50, 2))
        assertFalse(sdk.drawTextInPageMode(open, 0, 0, ""))
        assertFalse(sdk.printLabelText(open, "", 0, 0, 24))
        // Equal arguments 10 and 10 are refused here, and PrinterCommands.printHorizontalLine(10,
        // 5) returns null further down.
        assertFalse(sdk.printHorizontalLine(open, 10, 10))
        assertEquals(0, open.bytes().size)
    }

    @Test
    fun printerCommandsClampTheirArguments() {
        // 9 and -1 come out as 7 and 0, packed into the single byte 70.
        assertEquals("1D 21 70", PrinterCommands.setTextScale(9, -1).hex())
        // 300 is capped at FF and -1 is raised to 00.
        assertEquals("1B 65 FF 1B 65 00", (PrinterCommands.reverseFeed(300) + PrinterCommands.reverseFeed(-1)).hex())
        // null gives an empty list closed by 00, and 40 positions of 300 are cut to 32, each
        // capped at FF.
        assertEquals("1B 44 00", PrinterCommands.setTabPositions(null).hex())
        assertEquals(hex("1B 44 ${"FF ".repeat(32)} 00").hex(), PrinterCommands.setTabPositions(IntArray(40) { 300 }).hex())
        // 0 is raised to 1 and 9 is lowered to 4.
        assertEquals("1D 72 01 1D 72 04", (PrinterCommands.transmitStatus(0) + PrinterCommands.transmitStatus(9)).hex())
        assertEquals("1D 50 00 FF", PrinterCommands.setMovementUnits(-5, 999).hex())
        // An out-of-range 7 becomes 00, not the highest value.
        assertEquals("1B 54 00", PrinterCommands.setPrintAreaDirection(7).hex())
        assertEquals("1C 70 FF 03", PrinterCommands.printNvBitmap(300, 9).hex())
        // -3 and 70000 are held to 0 and 65535. The 65535 goes out first, as FF FF in 1D 24, and
        // the 0 follows in 1B 24.
        assertEquals("1D 24 FF FF 1B 24 00 00", PrinterCommands.setPrintPositionInPageMode(-3, 70000).hex())
        // Null text is accepted. Every block has the fixed length 03 00, so no data bytes are
        // carried.
        assertEquals(hex("1B 61 00 1D 28 6B 03 00 31 43 03 1D 28 6B 03 00 31 45 33 1D 28 6B 03 00 31 50 30 1D 28 6B 03 00 31 51 30").hex(),
            PrinterCommands.printQRCodeStandard(null, 0, 5, 9).hex())
        // Only bytes 8 to 23 are compared, and there the third argument, 20, is sent as 10, which
        // is 16.
        assertEquals(hex("1D 28 6B 03 00 31 43 10 1D 28 6B 03 00 31 45 33").hex(),
            PrinterCommands.drawQRCodeInPageMode(0, 0, 20, 4, "Q").copyOfRange(8, 24).hex())
        // The first 41 bytes are the settings before the data: 40 is capped at 1E (30), 100 at 5A
        // (90), 1 is raised to 02 and 9 is lowered to 08.
        assertEquals(hex("1D 28 6B 03 00 30 41 1E 1D 28 6B 03 00 30 42 5A 1D 28 6B 03 00 30 43 02 1D 28 6B 03 00 30 44 08 1D 28 6B 04 00 30 45 30 00").hex(),
            PrinterCommands.printPDF417(40, 100, 1, 9, -1, 0, "x").copyOfRange(0, 41).hex())
        // Type 67 goes out as 43, followed by the data length 01 and the data "1" as 31.
        assertEquals("1D 48 00 1D 68 37 1D 77 06 1D 6B 43 01 31", PrinterCommands.drawBarcodeInPageModeBody(67, "1", 0, 0, 9).hex())
        assertEquals(hex("1D 28 51 0E 00 31 0A 00 0A 00 0B 00 0B 00 01 01 30 30 01").hex(),
            PrinterCommands.drawRectangleOutlineInPageMode(10, 10, 5, 5, 7).hex())
        // The last argument, 9, is sent as 1 at byte index 15.
        assertEquals(1, PrinterCommands.drawLineInPageMode(0, 0, 1, 1, 9)[15].toInt())
        assertNull(PrinterCommands.printHorizontalLine(10, 5))
        // The status type is clamped to 1..4 before DLE EOT is sent.
        val conn = RecordingConnection()
        sdk.queryRTStatus(conn, 0, 10)
        sdk.queryRTStatus(conn, 9, 10)
        assertEquals("10 04 01 10 04 04", conn.bytes().hex())
    }

    @Test
    fun pageModeDefaults() {
        val conn = RecordingConnection()
        assertTrue(sdk.selectPageModeEx(conn))
        assertTrue(sdk.selectPageModeEx(conn, 8, 16, 384, 400))
        assertTrue(sdk.selectPageModeEx(conn, 100, 50, 0, 0, 200, 100))
        // With no arguments the area is 0, 0 and 576 x 1200 (40 02 B0 04) at units 200, 200 (C8
        // C8). The second call sends 8, 16, 384, 400 as 08 00 10 00 80 01 90 01. The third call
        // takes units 100 and 50 (64 32) and a 200 x 100 area. Every call ends with the same 1B 54
        // 00 and a zero position.
        assertEquals(hex("1D 50 C8 C8 1B 4C 1B 57 00 00 00 00 40 02 B0 04 1B 54 00 1D 24 00 00 1B 24 00 00 " +
            "1D 50 C8 C8 1B 4C 1B 57 08 00 10 00 80 01 90 01 1B 54 00 1D 24 00 00 1B 24 00 00 " +
            "1D 50 64 32 1B 4C 1B 57 00 00 00 00 C8 00 64 00 1B 54 00 1D 24 00 00 1B 24 00 00").hex(), conn.bytes().hex())
    }

    @Test
    fun labelCommandsRejectArgumentsOutOfRangeAndSendNothing() {
        val conn = RecordingConnection()
        // x 576 and y 1200 are refused, and so is x 100 with width 500, whose sum is 600. A width
        // of 0, a height of 1201 and a last argument of 2 are refused as well.
        val refused = listOf(
            sdk.labelPageBegin(conn, 576, 0, 1, 1, 0), sdk.labelPageBegin(conn, 0, 1200, 1, 1, 0),
            sdk.labelPageBegin(conn, 100, 0, 500, 100, 0), sdk.labelPageBegin(conn, 0, 0, 0, 100, 0),
            sdk.labelPageBegin(conn, 0, 0, 100, 1201, 0), sdk.labelPageBegin(conn, 0, 0, 100, 100, 2),
            sdk.labelPagePrint(conn, 0), sdk.printLabelText(conn, "x", -1, 0, 24), sdk.printLabelText(conn, "x", 0, 0, 0),
            sdk.printLabelBarcode(conn, 0, 0, 30, 60, 2, 0, "1"), sdk.printLabelBarcode(conn, 0, 0, 1, 0, 2, 0, "1"),
            sdk.printLabelBarcode(conn, 0, 0, 1, 60, 5, 0, "1"), sdk.printLabelQRCode(conn, 0, 0, 21, 2, 3, 0, "Q"),
            sdk.printLabelQRCode(conn, 0, 0, 1, 0, 3, 0, "Q"), sdk.printLabelQRCode(conn, 0, 0, 1, 2, 5, 0, "Q"),
            sdk.printLabelQRCode(conn, 0, 0, 1, 2, 3, 4, "Q"), sdk.printLabelPDF417Code(conn, 0, 0, 31, 2, 3, 3, 0, "P"),
            sdk.printLabelPDF417Code(conn, 0, 0, 1, 9, 3, 3, 0, "P"), sdk.printLabelPDF417Code(conn, 0, 0, 1, 2, 3, 4, 0, "P"),
            sdk.setLabelBarcodeTextPosition(conn, 4), sdk.drawLabelImageFromPixels(conn, 0, 0, IntArray(3), 2, 2),
        )
        assertEquals(refused.toString(), List(refused.size) { false }, refused)
        assertEquals(0, conn.bytes().size)
        // The page edges themselves are accepted, and the print count is capped at 255.
        assertTrue(sdk.labelPageBegin(conn, 575, 1199, 1, 1200, 1))
        assertTrue(sdk.labelPagePrint(conn, 300))
        // 575, 1199 and 1200 go out as 3F 02, AF 04 and B0 04, and a print count of 300 goes out
        // as FF.
        assertEquals("1A 5B 01 3F 02 AF 04 01 00 B0 04 01 1A 4F 01 FF", conn.bytes().hex())
    }

    @Test
    fun printerStatusIsComposedFromTheOnlineOfflineAndPaperBytes() {
        // No answer to the printer query: 0, and the other queries are skipped.
        val silent = RecordingConnection()
        assertEquals(0, sdk.getPrinterStatus(silent))
        // The unanswered 10 04 01 is followed by 1D 72 01. When that is silent too, no further
        // query is sent.
        assertEquals("10 04 01 1D 72 01", silent.bytes().hex())
        // An empty real-time answer falls back to GS r; a missing offline byte adds nothing; paper bit 5 is paper out.
        val fallback = RecordingConnection(ByteArray(0), hex("12"), ByteArray(0), ByteArray(0), hex("20"))
        // Replies are taken in order: empty for 10 04 01, 12 for 1D 72 01, nothing for the 10 04
        // 02 and 1D 72 02 pair, then 20 for 10 04 04.
        assertEquals(3, sdk.getPrinterStatus(fallback))
        assertEquals("10 04 01 1D 72 01 10 04 02 1D 72 02 10 04 04", fallback.bytes().hex())
        // Offline bit 3 clears online; cover bit 2 and paper bit 6 both count.
        assertEquals(6, sdk.getPrinterStatus(RecordingConnection(hex("1A"), hex("16"), hex("52"))))
        // queryRTStatus returns the reply bytes unchanged.
        assertArrayEquals(hex("12"), sdk.queryRTStatus(RecordingConnection(hex("12")), 1, 10))
    }
}
