/*
 * Renders the 80mm receipt to a bitmap, initializes the printer, sends the pixels as one raster
 * image with a 576-dot paper width, then feeds and cuts. The rendered bitmap is recycled in the
 * finally block whether or not printing throws. The SDK only receives the copied pixel array,
 * never the bitmap.
 */
package com.renvirel.printertestapp.print

import com.renvirel.printerSDK.PrinterConstants
import com.renvirel.printerSDK.PrinterSDK
import com.renvirel.printerSDK.communication.PrinterConnection

/**
 * Prints the receipt rendered by [GraphicReceipt80mmRenderer] via [PrinterSDK.printRasterImageFromPixels].
 */
object GraphicReceipt80mmPrinter {
    private const val PAPER_WIDTH = PrinterConstants.PAPER_WIDTH_80MM
    private const val FEED_LINES_BEFORE_CUT = 10

    fun print(sdk: PrinterSDK, connection: PrinterConnection) {
        val rendered = GraphicReceipt80mmRenderer.render()
        try {
            sdk.initPrinter(connection)

            requireSdk(
                "printRasterImageFromPixels",
                sdk.printRasterImageFromPixels(
                    connection,
                    rendered.pixels,
                    rendered.width,
                    rendered.height,
                    PAPER_WIDTH,
                    0,
                    PrinterConstants.RASTER_COMPRESSION_AUTO,
                ),
            )
            sdk.feedLine(connection)
            sdk.feedPaper(connection, FEED_LINES_BEFORE_CUT)
            sdk.cutPaper(connection, PrinterConstants.CUT_PARTIAL)
        } finally {
            rendered.bitmap.recycle()
        }
    }

    private fun requireSdk(step: String, ok: Boolean) {
        if (!ok) {
            throw Exception("$step failed")
        }
    }
}
