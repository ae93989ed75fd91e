/*
 * Checks PrinterSDK calls group by group, by the exact bytes they write to a RecordingConnection;
 * replies passed to its constructor answer the status queries. Each test collects the boolean
 * results of its calls and requires all of them to be true. It then compares everything written,
 * in call order, with an expected hex string in which quoted text stands for its ASCII bytes.
 */
package com.renvirel.printertestapp

import android.graphics.Bitmap
import android.graphics.Color
import com.renvirel.printerSDK.PrinterCommands
import com.renvirel.printerSDK.PrinterSDK
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayOutputStream
import java.io.File

/** Each group of PrinterSDK calls, checked by the bytes that reach the connection. */
@RunWith(RobolectricTestRunner::class)
class SdkCommandsTest {
    /**
     * Taken from the application with getInstance and released after each test.
     */
    private val sdk = PrinterSDK.getInstance(RuntimeEnvironment.getApplication())

    @After
    fun release() = sdk.release()

    /** Runs [calls] on a recording connection; every call must succeed. */
    private fun sent(vararg replies: ByteArray, calls: (RecordingConnection) -> List<Boolean>): String {
        val conn = RecordingConnection(*replies)
        val results = calls(conn)
        // The message lists every result, so a failing call shows its position.
        assertTrue("results: $results", results.all { it })
        return conn.bytes().hex()
    }

    @Test
    fun textInEachEncodingAndTheLeftRightLine() {
        val got = sent { c ->
            listOf(
                sdk.printText(c, "Hi"), sdk.printTextInUTF8(c, "中"), sdk.printTextInGBK(c, "中"),
                sdk.printTextInBIG5(c, "中"), sdk.printTextInShiftJIS(c, "日"), sdk.printTextInEUCKR(c, "한"),
                sdk.printTextLineLeftRight(c, "Tea", "9.50"),
            )
        }
        // Each text call ends with 0A; "中" is E4 B8 AD in UTF-8 and D6 D0 in GBK. The left-right
        // line moves to 0x0210 = 528 with 1B 24, the command the page-mode draws use for x.
        assertEquals(hex("'Hi' 0A E4 B8 AD 0A D6 D0 0A A4 A4 0A 93 FA 0A C7 D1 0A 'Tea' 1B 24 10 02 '9.50' 0A").hex(), got)
    }

    @Test
    fun formatting() {
        val got = sent { c ->
            listOf(
                sdk.initPrinter(c), sdk.setAlignment(c, 1), sdk.setBold(c, true), sdk.setUnderline(c, true),
                sdk.setReverse(c, true), sdk.setLineSpacing(c, 30), sdk.setCharSpacing(c, 2), sdk.setTextScale(c, 1, 2),
                sdk.setAsciiTextFontType(c, 1), sdk.setPrintMode(c, 8), sdk.setTextUpsideDown(c, true),
                sdk.setTextRotate(c, true), sdk.setTextLineHeight(c, 24), sdk.setAsciiTextCharRightSpacing(c, 3),
                sdk.setKanjiTextCharSpacing(c, 1, 2), sdk.setPrintPosition(c, 300), sdk.setPrintAreaLeftMargin(c, 16),
                sdk.setPrintAreaWidth(c, 512), sdk.setHorizontalAbsolutePrintPosition(c, 100),
                sdk.setHorizontalRelativePrintPosition(c, 20), sdk.setVerticalAbsolutePrintPosition(c, 50),
                sdk.setVerticalRelativePrintPosition(c, 10), sdk.printHorizontalLine(c, 10, 13), sdk.fixedHorizontalLine(c),
            )
        }
        assertEquals(hex("1B 40 1B 61 01 1B 45 01 1B 2D 01 1D 42 01 1B 33 1E 1B 20 02 1D 21 12 1B 4D 01 1B 21 08 " +
            "1B 7B 01 1B 56 01 1B 33 18 1B 20 03 1B 43 01 02 1B 24 2C 01 1D 4C 10 00 1D 57 00 02 1B 24 64 00 " +
            "1B 5C 14 00 1D 24 32 00 1D 5C 0A 00 1B 24 0A 00 5F 5F 5F 1D 27 03 00 00 C8 00 C9 00 90 01 91 01 3F 02").hex(), got)
    }

    @Test
    fun characterSetsAndChineseModes() {
        val got = sent { c ->
            listOf(
                sdk.setCharacterSet(c, 15), sdk.setCharacterCodepage(c, 17), sdk.setSingleByteMode(c), sdk.setChineseMode(c),
                sdk.setChineseDoubleSize(c, true), sdk.setChineseDoubleSize(c, 2), sdk.setDoubleByteEncoding(c, 1),
            )
        }
        assertEquals(hex("1B 52 0F 1B 74 11 1C 2E 1C 26 1C 57 01 1C 57 00 1B 39 01").hex(), got)
    }

    @Test
    fun barcodesAndTwoDimensionalCodes() {
        val got = sent { c ->
            listOf(
                sdk.printBarcode(c, 73, "12345", 2, 80, 2), sdk.printBarcode(c, 67, "123456789012", 0, 60, 3),
                sdk.printQRCode(c, "abc", 6), sdk.printQRCodeStandard(c, "abc", 8, 1, 2),
                sdk.printPDF417(c, 3, 10, 3, 3, 2, 0, "PDF"), sdk.setBarcodeHRIPosition(c, 2), sdk.setBarcodeHeight(c, 100),
                sdk.setBarcodeWidth(c, 3), sdk.setBarcodeReadableTextFontType(c, 1), sdk.setBarcodeReadableTextPosition(c, 1),
            )
        }
        // Barcode type 73 prefixes the data with "{B" and counts it, so "12345" gets length 07,
        // while type 67 sends its 12 digits unchanged with 0C; heights 80 and 60 appear as 0x50
        // and 0x3C. Each QR starts with an alignment command 1B 61, and its store command's length
        // is the data length plus 3, 06 for "abc".
        assertEquals(hex("1D 48 02 1D 68 50 1D 77 02 1D 6B 49 07 '{B12345' " +
            "1D 48 00 1D 68 3C 1D 77 03 1D 6B 43 0C '123456789012' " +
            "1B 61 00 1D 28 6B 03 00 31 43 06 1D 28 6B 03 00 31 45 30 1D 28 6B 06 00 31 50 30 'abc' 1D 28 6B 03 00 31 51 30 " +
            "1B 61 01 1D 28 6B 03 00 31 43 08 1D 28 6B 03 00 31 45 32 1D 28 6B 06 00 31 50 30 'abc' 1D 28 6B 03 00 31 51 30 " +
            "1D 28 6B 03 00 30 41 03 1D 28 6B 03 00 30 42 0A 1D 28 6B 03 00 30 43 03 1D 28 6B 03 00 30 44 03 " +
            "1D 28 6B 04 00 30 45 30 02 1D 28 6B 03 00 30 46 00 1D 28 6B 06 00 30 50 30 'PDF' 1D 28 6B 03 00 30 51 30 " +
            "1D 48 02 1D 68 64 1D 77 03 1D 66 01 1D 48 01").hex(), got)

        val doubleQr = sent { c -> listOf(sdk.printDoubleQRCode(c, 20, 10, "A", 1, 3, 300, "BC", 2, 4)) }
        assertTrue(doubleQr, doubleQr.startsWith(hex("1F 51 02 14 00 0A 00 01 01 03 'A' 01 2C 00 02 02 04 'BC'").hex()))

        // The one-command QR builder's pL pH count exactly the bytes that follow them.
        val qr = PrinterCommands.printQRCode("abc", 6)
        assertEquals(qr.size - 5, (qr[3].toInt() and 0xFF) + (qr[4].toInt() and 0xFF) * 256)
    }

    /** A 16 x 2 black image, as pixels and as PNG bytes. */
    private val pixels = IntArray(32) { Color.BLACK }
    private val png = ByteArrayOutputStream().also {
        Bitmap.createBitmap(pixels, 16, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()
    /**
     * The 16 × 2 black image in GS v 0: 02 00 bytes per row, 02 00 rows, then four FF bytes.
     */
    private val gsV0 = "1D 76 30 00 02 00 02 00 FF FF FF FF"

    @Test
    fun rasterImagesAndTheNvBitmap() {
        val file = File.createTempFile("raster", ".png").apply { writeBytes(png); deleteOnExit() }
        val got = sent { c ->
            listOf(
                sdk.printRasterImageFromFile(c, file.path, 16, 0, 0), sdk.printRasterImageFromData(c, png, 16, 0, 0),
                sdk.printRasterImageFromPixels(c, pixels, 16, 2, 16, 0, 0), sdk.printNvBitmap(c, 1, 0),
            )
        }
        // Decoding the PNG from a file or from bytes yields the same block as the raw pixels.
        assertEquals(hex("$gsV0 $gsV0 $gsV0 1C 70 01 00").hex(), got)
    }

    @Test
    fun paperAndPeripherals() {
        val got = sent { c ->
            listOf(
                sdk.cutPaper(c, 0), sdk.cutPaper(c, 1), sdk.feedAndCutPaper(c), sdk.feedLine(c), sdk.feedPaper(c, 3),
                sdk.feedPaper(c), sdk.reverseFeed(c, 2), sdk.printAndFeedDots(c, 24), sdk.horizontalTab(c),
                sdk.setTabPositions(c, intArrayOf(8, 16)), sdk.openCashDrawer(c, 1), sdk.openCashDrawer(c, 0),
                sdk.beep(c, 2, 3), sdk.beep(c),
            )
        }
        // cutPaper(0) and cutPaper(1) differ, 1B 69 against 1B 6D, and the parameterless feedPaper
        // and beep send fixed values.
        assertEquals(hex("1B 69 1B 6D 1D 56 42 00 0A 1B 64 03 1B 4A 00 1B 65 02 1B 4A 18 09 1B 44 08 10 00 " +
            "1B 70 01 32 32 1B 70 00 32 32 1B 42 02 03 1B 42 01 64").hex(), got)
    }

    @Test
    fun rawCommandClearBufferAndCancel() {
        val got = sent { c ->
            listOf(
                sdk.sendCommand(c, hex("1B 40 'x'")), sdk.sendSelfTest(c), sdk.clearBuffer(c), sdk.clearPrinterBuffer(c),
                sdk.cancelPrint(c), sdk.cancelPrintCmd(c), sdk.resetPrinter(c),
            )
        }
        // The four buffer and cancel calls send one 18 byte each, and resetPrinter sends the same
        // 1B 40 as initPrinter.
        assertEquals(hex("1B 40 'x' 1D 28 41 02 00 00 02 18 18 18 18 1B 40").hex(), got)
    }

    /**
     * The connection hands out one reply per query in order. getPrinterStatus sends queries n = 1,
     * 2 and 4 and folds their replies into 7. Each single check gets the ready replies with one
     * changed: 1A first makes the printer offline, 04 second makes the cover open, and 60 third
     * means no paper.
     */
    @Test
    fun statusAnsweredOneByteAQuery() {
        val ready = RecordingConnection(hex("12"), hex("24"), hex("12"))
        assertEquals(7, sdk.getPrinterStatus(ready))
        assertEquals(hex("10 04 01 10 04 02 10 04 04").hex(), ready.bytes().hex())
        assertFalse(sdk.isPrinterOnline(RecordingConnection(hex("1A"), hex("12"), hex("12"))))
        assertFalse(sdk.hasPaper(RecordingConnection(hex("12"), hex("12"), hex("60"))))
        assertTrue(sdk.isCoverOpen(RecordingConnection(hex("12"), hex("04"), hex("12"))))
        val transmit = RecordingConnection(hex("12"))
        // queryTransmitStatus(1, 100) sends 1D 72 01 and returns the reply bytes as received.
        assertEquals(hex("12").toList(), sdk.queryTransmitStatus(transmit, 1, 100).toList())
        assertEquals("1D 72 01", transmit.bytes().hex())
    }

    @Test
    fun pageMode() {
        // In page mode each draw is preceded by its position, y after 1D 24 and then x after 1B
        // 24, both little-endian. Drawing at x 5, y 6 gives 1D 24 06 00 1B 24 05 00.
        val image = "1D 24 06 00 1B 24 05 00 $gsV0"
        val file = File.createTempFile("raster", ".png").apply { writeBytes(png); deleteOnExit() }
        val got = sent { c ->
            listOf(
                sdk.selectPageMode(c), sdk.pageSetPageArea(c, 0, 0, 384, 200), sdk.pageSetPageDrawDirection(c, 1),
                sdk.drawTextInPageMode(c, 10, 20, "Hi"), sdk.drawTextUTF8InPageMode(c, 0, 0, "中"),
                sdk.drawTextGBKInPageMode(c, 0, 0, "中"), sdk.drawTextBIG5InPageMode(c, 0, 0, "中"),
                sdk.drawTextShiftJISInPageMode(c, 0, 0, "日"), sdk.drawTextEUCKRInPageMode(c, 0, 0, "한"),
                sdk.drawTextCenteredInPageMode(c, 384, 40, "AB"), sdk.drawTextRightInPageMode(c, 384, 40, "AB"),
                sdk.drawTextLineLeftRightInPageMode(c, 384, 60, "L", "R"), sdk.drawLineInPageMode(c, 0, 0, 100, 0),
                sdk.drawRectangleBorderInPageMode(c, 10, 10, 50, 20), sdk.drawFilledRectangleInPageMode(c, 0, 0, 10, 1),
                sdk.drawBarcodeInPageMode(c, 0, 100, 73, "123"), sdk.drawQRCodeInPageMode(c, 0, 0, 4, 2, "Q"),
                sdk.drawImageFromPixelsInPageMode(c, 5, 6, pixels, 16, 2, 16, 0),
                sdk.drawImageFromDataInPageMode(c, 5, 6, png, 16, 0), sdk.drawImageFromFileInPageMode(c, 5, 6, file.path, 16, 0),
                sdk.drawNvBitmapInPageMode(c, 8, 9, 1, 0), sdk.drawNvBitmapCenteredInPageMode(c, 384, 10, 1, 0, 100),
                sdk.drawBarcodeInPageModeWithCenteredHri(c, 0, 0, 73, "12", 50, 2, 4),
                sdk.pagePrintPage(c), sdk.pageClearPage(c), sdk.exitPageMode(c),
            )
        }
        // Centring and right alignment count 12 dots per ASCII character. "AB" in 384 dots starts
        // at 0xB4 = 180 when centred and at 0x0168 = 360 when right-aligned, and the "R" of the
        // left-right line starts at 0x0174 = 372. The centred NV bitmap of width 100 lands at (384
        // − 100) / 2 = 142, 0x8E, and pageSetPageArea 384 × 200 appears as 80 01 C8 00.
        assertEquals(hex("1D 50 C8 C8 1B 4C 1B 57 00 00 00 00 40 02 B0 04 1B 54 00 1D 24 00 00 1B 24 00 00 " +
            "1B 57 00 00 00 00 80 01 C8 00 1B 54 01 1D 24 14 00 1B 24 0A 00 'Hi' " +
            "1D 24 00 00 1B 24 00 00 E4 B8 AD 1D 24 00 00 1B 24 00 00 D6 D0 1D 24 00 00 1B 24 00 00 A4 A4 " +
            "1D 24 00 00 1B 24 00 00 93 FA 1D 24 00 00 1B 24 00 00 C7 D1 " +
            "1D 24 28 00 1B 24 B4 00 'AB' 1D 24 28 00 1B 24 68 01 'AB' 1D 24 3C 00 1B 24 00 00 'L' 1D 24 3C 00 1B 24 74 01 'R' " +
            "1D 28 51 0C 00 30 00 00 00 00 64 00 00 00 01 01 30 " +
            "1D 28 51 0E 00 31 0A 00 0A 00 3C 00 1E 00 01 01 30 30 01 " +
            "1D 28 51 0C 00 30 00 00 00 00 0A 00 00 00 01 01 30 1D 28 51 0C 00 30 00 00 01 00 0A 00 01 00 01 01 30 " +
            "1D 24 64 00 1B 24 00 00 1D 48 02 1D 68 37 1D 77 04 1D 6B 49 05 '{B123' " +
            "1D 24 00 00 1B 24 00 00 1D 28 6B 03 00 31 43 04 1D 28 6B 03 00 31 45 31 1D 28 6B 04 00 31 50 30 'Q' 1D 28 6B 03 00 31 51 30 " +
            "$image $image $image 1D 24 09 00 1B 24 08 00 1C 70 01 00 1D 24 0A 00 1B 24 8E 00 1C 70 01 00 " +
            "1D 24 00 00 1B 24 00 00 1D 48 00 1D 68 32 1D 77 02 1D 6B 49 04 '{B12' 1D 24 36 00 1B 24 2D 00 '12' " +
            "0C 18 1B 53").hex(), got)
    }
}
