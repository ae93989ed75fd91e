package com.renvirel.printertestapp

import com.renvirel.printerSDK.PrinterSDK
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SdkLabelModeTest {
    private val sdk = PrinterSDK.getInstance(RuntimeEnvironment.getApplication())
    private val conn = RecordingConnection()

    @After
    fun release() = sdk.release()

    @Test
    fun pdf417ShortFormSendsItsCommand() {
        assertTrue(sdk.printLabelPDF417Code(conn, "PDF417", 10, 20))
        val header = bytes(0x1A, 0x31, 0x01, 1, 2, 3, 10, 0, 20, 0, 3, 0)
        assertEquals((header + "PDF417".toByteArray() + 0).toList(), conn.bytes().toList())
    }
}
