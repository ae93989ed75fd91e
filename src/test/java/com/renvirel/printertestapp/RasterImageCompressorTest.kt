/*
 * Checks how RasterImageCompressor packs bitmaps into 1-bit rows, eight pixels per byte. It then
 * checks the exact bytes of its GS v 0, line RLE and JBIG forms and which form each mode picks,
 * plus how ImageUtils scales pixels to a target size.
 */
package com.renvirel.printertestapp

import android.graphics.Bitmap
import android.graphics.Color
import com.renvirel.printerSDK.utils.ImageUtils
import com.renvirel.printerSDK.utils.RasterImageCompressor
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RasterImageCompressorTest {
    /** 384 dots wide, 300 rows: white with one black block, so it compresses well. */
    private val width = 384
    private val height = 300
    /**
     * Each row is width / 8 = 48 bytes; rows 100 to 199 have bytes 10 to 29 set to 0xFF, a black
     * block of 160 × 100 pixels.
     */
    private val rows = Array(height) { y -> ByteArray(width / 8) { x -> if (y in 100..199 && x in 10..29) -1 else 0 } }

    /**
     * Little-endian 16-bit read, as the JBIG stripe header stores its length and width.
     */
    private fun u16le(b: ByteArray, at: Int) = (b[at].toInt() and 0xFF) or ((b[at + 1].toInt() and 0xFF) shl 8)
    /**
     * Big-endian 32-bit read, as the image entity stores XD and YD.
     */
    private fun u32be(b: ByteArray, at: Int) = (0 until 4).fold(0) { v, i -> (v shl 8) or (b[at + i].toInt() and 0xFF) }

    @Test
    fun jbigModeSendsStripesOfJbigImageEntitiesSmallerThanGsV0() {
        // JBIG must come out smaller than GS v 0 on this mostly white image.
        val jbig = RasterImageCompressor.compress(rows, width, height, RasterImageCompressor.MODE_JBIG)
        val gsV0 = RasterImageCompressor.compress(rows, width, height, RasterImageCompressor.MODE_GS_V0)
        assertTrue("${jbig.size} < ${gsV0.size}", jbig.size < gsV0.size)

        val stripeHeights = mutableListOf<Int>()
        var p = 0
        // Walks the entities in turn: 3 command bytes, a 2-byte length, a 2-byte width, a 1-byte
        // stripe height, then the image entity. The length counts everything after itself, so the
        // next entity starts at p + 5 + length.
        while (p < jbig.size) {
            assertEquals(hex("1F 28 4A").toList(), jbig.slice(p until p + 3))
            val length = u16le(jbig, p + 3)
            assertEquals(width, u16le(jbig, p + 5))
            val stripeHeight = jbig[p + 7].toInt() and 0xFF
            stripeHeights += stripeHeight
            // The payload is a T.82 bi-level image entity: DL 0, D 0, one plane, then XD and YD.
            val bie = jbig.copyOfRange(p + 8, p + 5 + length)
            assertEquals(listOf<Byte>(0, 0, 1), bie.take(3))
            assertEquals(width, u32be(bie, 4))
            assertEquals(stripeHeight, u32be(bie, 8))
            p += 5 + length
        }
        // A one-byte stripe height caps a stripe at 255 rows, so the 300 rows split into 255 + 45.
        assertEquals(listOf(255, 45), stripeHeights)
        // For this image AUTO yields exactly the JBIG bytes.
        assertArrayEquals(jbig, RasterImageCompressor.compress(rows, width, height, RasterImageCompressor.MODE_AUTO))
    }

    @Test
    fun rowsArePackedLeftmostPixelFirstAndThresholded() {
        val bitmap = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.WHITE)
            setPixel(0, 0, Color.BLACK)
            setPixel(7, 0, Color.rgb(127, 127, 127))
            setPixel(8, 0, Color.rgb(160, 160, 160))
            setPixel(9, 0, Color.BLACK)
        }
        val packed = RasterImageCompressor.extractMonoRows(bitmap, 128)
        assertEquals(listOf("81 40", "00 00"), packed.map { it.hex() })
        assertEquals("81 C0", RasterImageCompressor.extractMonoRows(bitmap, 200)[0].hex())
    }

    @Test
    fun gsV0AndLineRleLayouts() {
        val two = arrayOf(hex("01 02 03"), hex("00 00 00"))
        // GS v 0 puts the bytes per row (03 00) and the row count (02 00), both little-endian,
        // before the raw rows.
        assertEquals("1D 76 30 00 03 00 02 00 01 02 03 00 00 00", RasterImageCompressor.buildGsV0(two, 2).hex())
        // A blank row packs to one run; a row that runs do not shrink goes raw behind a 0 marker.
        assertEquals("1F 28 50 04 00 00 01 02 03 1F 28 50 02 00 03 00", RasterImageCompressor.buildLineRle(two, 2).hex())
    }

    @Test
    fun eachModeChoosesTheSmallerFormAndAutoLeavesOutLineRle() {
        // One blank 16-pixel row: GS v 0 takes 10 bytes and line RLE takes 7.
        val blank = arrayOf(ByteArray(2))
        val gsV0 = "1D 76 30 00 02 00 01 00 00 00"
        assertEquals(gsV0, RasterImageCompressor.compress(blank, 16, 1, RasterImageCompressor.MODE_GS_V0).hex())
        assertEquals("1F 28 50 02 00 02 00", RasterImageCompressor.compress(blank, 16, 1, RasterImageCompressor.MODE_LINE_RLE).hex())
        // Line RLE is smaller here but AUTO only weighs JBIG, which is larger for so small an image.
        assertEquals(gsV0, RasterImageCompressor.compress(blank, 16, 1, RasterImageCompressor.MODE_AUTO).hex())
        // JBIG mode falls back to GS v 0 when JBIG is larger, and line RLE mode does the same for
        // rows with no runs.
        assertEquals(gsV0, RasterImageCompressor.compress(blank, 16, 1, RasterImageCompressor.MODE_JBIG).hex())
        val noisy = arrayOf(hex("01 02"), hex("03 04"))
        assertEquals("1D 76 30 00 02 00 02 00 01 02 03 04", RasterImageCompressor.compress(noisy, 16, 2, RasterImageCompressor.MODE_LINE_RLE).hex())
    }

    @Test
    fun imagesAreScaledToTheTargetWidthKeepingTheAspectUnlessAHeightIsGiven() {
        val pixels = IntArray(100 * 50) { Color.BLACK }
        fun header(maxWidth: Int, maxHeight: Int) = ImageUtils.printRasterImageFromPixels(
            pixels, 100, 50, maxWidth, maxHeight, RasterImageCompressor.MODE_GS_V0)?.copyOfRange(0, 8)?.hex()
        // The header holds width in bytes, then height. 100 × 50 scaled to 200 wide keeps the
        // aspect: 25 bytes (0x19) by 100 rows (0x64). Width 203 with height 30 gives 26 bytes
        // (0x1A, 203 / 8 rounded up) by 30 rows (0x1E). A zero width gives null, as does 5000
        // pixels given as 100 × 49.
        assertEquals("1D 76 30 00 19 00 64 00", header(200, 0))
        assertEquals("1D 76 30 00 1A 00 1E 00", header(203, 30))
        assertEquals(null, header(0, 0))
        assertEquals(null, ImageUtils.printRasterImageFromPixels(pixels, 100, 49, 200, 0))
    }
}
