/*
 * Robolectric tests that run the SDK's label-mode calls against a RecordingConnection and compare
 * the exact bytes written with expected hex built by hex(). The first test gathers every label
 * call into one list, so the bytes arrive in list order and must match one joined expected stream.
 * Each image call then gets its own fresh connection, and only the fixed header is compared
 * because the raster bytes that follow are not spelled out. The SDK singleton is released after
 * each test.
 */
package com.renvirel.printertestapp

import android.graphics.Bitmap
import android.graphics.Color
import com.renvirel.printerSDK.PrinterSDK
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SdkLabelModeTest {
    private val sdk = PrinterSDK.getInstance(RuntimeEnvironment.getApplication())
    /**
     * JUnit builds a new test instance for each test, so this recorder starts empty every time and
     * the expected hex begins at the first command.
     */
    private val conn = RecordingConnection()

    @After
    fun release() = sdk.release()

    @Test
    fun labelModeFromEnableToPrint() {
        // The same 16 x 2 black pixels feed the pixel call and are encoded as the PNG, so all
        // three image calls draw the same image.
        val pixels = IntArray(16 * 2) { Color.BLACK }
        val calls = listOf(
            sdk.enableLabelMode(conn), sdk.labelPageBegin(conn, 0, 0, 400, 240, 0),
            sdk.printLabelText(conn, "AB", 10, 20, 24), sdk.printLabelTextUTF8(conn, "中", 0, 0),
            sdk.printLabelTextGBK(conn, "中", 0, 0), sdk.printLabelBarcode(conn, 0, 0, 1, 60, 2, 0, "123"),
            sdk.setLabelBarcodeTextPosition(conn, 2), sdk.printLabelQRCode(conn, 0, 0, 3, 2, 4, 0, "Q"),
            sdk.printLabelQRCode(conn, "Q", 0, 0, 5), sdk.printLabelPDF417Code(conn, 0, 0, 2, 1, 3, 2, 0, "P"),
            sdk.drawLabelLine(conn, 0, 0, 100, 0), sdk.drawLabelLine(conn, 0, 0, 0, 50, 2, 1),
            sdk.drawLabelRect(conn, 0, 0, 100, 50), sdk.drawLabelRect(conn, 0, 0, 100, 50, 3, 1),
            sdk.drawLabelBox(conn, 0, 0, 10, 10, 1), sdk.backPaperToPrintPosition(conn),
            sdk.labelPagePrint(conn), sdk.labelPagePrint(conn, 3), sdk.disableLabelMode(conn),
        )
        // The message prints the whole list, so a single false can be found by its position.
        assertTrue("results: $calls", calls.all { it })
        // Numbers go out little-endian: labelPageBegin's 400 and 240 appear as 90 01 and F0 00,
        // and printLabelText's 10 and 20 as 0A 00 14 00. Quoted text is its bytes followed by 00,
        // and the same "中" goes out as E4 B8 AD through the UTF-8 call and as D6 D0 through the
        // GBK call.
        assertEquals(hex("1C 4C 1A 5B 01 00 00 00 00 90 01 F0 00 00 1A 54 01 0A 00 14 00 18 00 00 00 'AB' 00 " +
            "1B 39 01 1A 54 00 00 00 00 00 E4 B8 AD 00 1B 39 00 1A 54 00 00 00 00 00 D6 D0 00 " +
            "1A 30 00 00 00 00 00 01 3C 02 00 '123' 00 1D 48 02 1A 31 00 03 02 00 00 00 00 04 00 'Q' 00 " +
            "1A 31 00 00 02 00 00 00 00 03 00 'Q' 00 1A 31 01 02 01 03 00 00 00 00 02 00 'P' 00 " +
            "1A 5C 00 00 00 00 00 64 00 00 00 1A 5C 01 00 00 00 00 00 00 32 00 02 00 01 " +
            "1A 26 00 00 00 00 00 64 00 32 00 1A 26 01 00 00 00 00 64 00 32 00 03 00 01 " +
            "1A 2A 00 00 00 00 00 0A 00 0A 00 01 1C 42 1A 4F 01 01 1A 4F 01 03 1C 4C 00").hex(), conn.bytes().hex())

        // Images: the bitmap command at (8, 16), 16 x 2 dots, then the image's raster bytes.
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(pixels, 16, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        // The PNG is written to a real file so the file-path call reads the same bytes that the
        // data call is given.
        val file = File.createTempFile("label", ".png").apply { writeBytes(png); deleteOnExit() }
        val draws = listOf<(RecordingConnection) -> Boolean>(
            { sdk.drawLabelImageFromPixels(it, 8, 16, pixels, 16, 2) },
            { sdk.drawLabelImageFromData(it, 8, 16, png) },
            { sdk.drawLabelImageFromFile(it, 8, 16, file.path) },
        )
        for (draw in draws) {
            val image = RecordingConnection()
            assertTrue(draw(image))
            // The header carries 8 and 16 as 08 00 10 00, then width 16 and height 2 as 10 00 02
            // 00. Only these 11 bytes are compared, and the size check below only asks that raster
            // bytes follow.
            assertEquals("1A 21 00 08 00 10 00 10 00 02 00", image.bytes().copyOfRange(0, 11).hex())
            assertTrue(image.bytes().size > 11)
        }
    }

    @Test
    fun pdf417ShortFormSendsItsCommand() {
        // The three-argument form fills in its other parameters itself, and the expected bytes
        // show them as 01 01 02 03 before the position 0A 00 14 00 and as 03 00 after it.
        assertTrue(sdk.printLabelPDF417Code(conn, "PDF417", 10, 20))
        assertEquals(hex("1A 31 01 01 02 03 0A 00 14 00 03 00 'PDF417' 00").hex(), conn.bytes().hex())
    }
}
