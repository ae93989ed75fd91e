package com.renvirel.printertestapp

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
    private val rows = Array(height) { y -> ByteArray(width / 8) { x -> if (y in 100..199 && x in 10..29) -1 else 0 } }

    private fun u16le(b: ByteArray, at: Int) = (b[at].toInt() and 0xFF) or ((b[at + 1].toInt() and 0xFF) shl 8)
    private fun u32be(b: ByteArray, at: Int) = (0 until 4).fold(0) { v, i -> (v shl 8) or (b[at + i].toInt() and 0xFF) }

    @Test
    fun jbigModeSendsStripesOfJbigImageEntitiesSmallerThanGsV0() {
        val jbig = RasterImageCompressor.compress(rows, width, height, RasterImageCompressor.MODE_JBIG)
        val gsV0 = RasterImageCompressor.compress(rows, width, height, RasterImageCompressor.MODE_GS_V0)
        assertTrue("${jbig.size} < ${gsV0.size}", jbig.size < gsV0.size)

        val stripeHeights = mutableListOf<Int>()
        var p = 0
        while (p < jbig.size) {
            assertEquals(bytes(0x1F, 0x28, 0x4A).toList(), jbig.slice(p until p + 3))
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
        assertEquals(listOf(255, 45), stripeHeights)
        assertArrayEquals(jbig, RasterImageCompressor.compress(rows, width, height, RasterImageCompressor.MODE_AUTO))
    }
}
