/*
 * Checks RxByteBuffer. Offered bytes, slices included, are joined and handed out by one poll,
 * which empties the buffer. A poll waits up to its timeout for an offer and returns null if none
 * comes.
 */
package com.renvirel.printertestapp

import com.renvirel.printerSDK.communication.RxByteBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class RxByteBufferTest {
    @Test
    fun pollJoinsWhatWasOfferedAndEmptiesTheBuffer() {
        val buffer = RxByteBuffer()
        // Offset 1 with length 2 takes 02 03; the null and empty offers add nothing.
        buffer.offer(hex("01 02 03"), 1, 2)
        buffer.offer(hex("04"))
        buffer.offer(null)
        buffer.offer(ByteArray(0))
        assertEquals("02 03 04", buffer.poll(10).hex())
        assertNull(buffer.poll(10))
        buffer.offer(hex("05"))
        buffer.clear()
        // clear drops the pending 05, so a poll with a zero timeout returns null.
        assertNull(buffer.poll(0))
    }

    @Test
    fun pollWaitsUntilAnOfferOrTheTimeout() {
        val buffer = RxByteBuffer()
        val start = System.nanoTime()
        assertNull(buffer.poll(100))
        assertTrue(System.nanoTime() - start >= 100_000_000)

        // An offer from another thread 100 ms later must end the wait well before the 5 s timeout.
        Thread { Thread.sleep(100); buffer.offer(hex("10")) }.start()
        val waited = System.nanoTime()
        assertEquals("10", buffer.poll(5_000).hex())
        assertTrue(System.nanoTime() - waited < 4_000_000_000)
    }
}
