/*
 * Prints raster image test pages through the printer SDK. print builds the test image, initialises
 * the printer, runs one or all of three image calls, then feeds and cuts. Each image section
 * prints its API name as a header, makes one SDK call and passes the boolean result to requireSdk,
 * which throws on false. The exception leaves print before the feed and cut, and in the all-in-one
 * run it also skips the sections still to come.
 */
package com.renvirel.printertestapp.print

import android.content.Context
import com.renvirel.printerSDK.PrinterConstants
import com.renvirel.printerSDK.PrinterSDK
import com.renvirel.printerSDK.communication.PrinterConnection

object RasterImageTestPrinter {

    /**
     * Feed after the images is 18 lines when all three sections ran and 10 after a single one.
     */
    private const val FEED_LINES_ALL = 18
    private const val FEED_LINES_SINGLE = 10
    /**
     * The same width goes to all three image calls, so their printed results can be compared
     * directly.
     */
    private const val IMAGE_WIDTH = PrinterConstants.PAPER_WIDTH_58MM

    fun print(
        context: Context,
        sdk: PrinterSDK,
        connection: PrinterConnection,
        api: RasterImageApi
    ) {
        // The image is prepared before the printer is initialised, so a failure writing the cache
        // file throws before any command is sent.
        val testImage = RasterImageTestHelper.prepare(context)
        sdk.initPrinter(connection)

        when (api) {
            RasterImageApi.FROM_FILE -> printFromFile(sdk, connection, testImage.filePath)
            RasterImageApi.FROM_DATA -> printFromData(sdk, connection, testImage.pngBytes)
            RasterImageApi.FROM_PIXELS -> printFromPixels(sdk, connection, testImage)
            RasterImageApi.ALL -> printAll(sdk, connection, testImage)
        }

        val feedLines = if (api == RasterImageApi.ALL) {
            FEED_LINES_ALL
        } else {
            FEED_LINES_SINGLE
        }
        sdk.feedPaper(connection, feedLines)
        sdk.cutPaper(connection, PrinterConstants.CUT_PARTIAL)
    }

    private fun printFromFile(
        sdk: PrinterSDK,
        connection: PrinterConnection,
        filePath: String
    ) {
        printSectionHeader(sdk, connection, "printRasterImageFromFile")
        requireSdk(
            "printRasterImageFromFile",
            sdk.printRasterImageFromFile(
                connection,
                filePath,
                IMAGE_WIDTH,
                0,
                PrinterConstants.RASTER_COMPRESSION_AUTO
            )
        )
        sdk.feedLine(connection)
    }

    private fun printFromData(
        sdk: PrinterSDK,
        connection: PrinterConnection,
        imageData: ByteArray
    ) {
        printSectionHeader(sdk, connection, "printRasterImageFromData")
        requireSdk(
            "printRasterImageFromData",
            sdk.printRasterImageFromData(
                connection,
                imageData,
                IMAGE_WIDTH,
                0,
                PrinterConstants.RASTER_COMPRESSION_AUTO
            )
        )
        sdk.feedLine(connection)
    }

    private fun printFromPixels(
        sdk: PrinterSDK,
        connection: PrinterConnection,
        testImage: RasterImageTestHelper.TestImage
    ) {
        printSectionHeader(sdk, connection, "printRasterImageFromPixels")
        // Unlike the file and data calls, this one also passes the source size, 200 by 80, because
        // a bare pixel array carries no dimensions.
        requireSdk(
            "printRasterImageFromPixels",
            sdk.printRasterImageFromPixels(
                connection,
                testImage.pixels,
                testImage.width,
                testImage.height,
                IMAGE_WIDTH,
                0,
                PrinterConstants.RASTER_COMPRESSION_AUTO
            )
        )
        sdk.feedLine(connection)
    }

    private fun printAll(
        sdk: PrinterSDK,
        connection: PrinterConnection,
        testImage: RasterImageTestHelper.TestImage
    ) {
        sdk.setAlignment(connection, PrinterConstants.ALIGNMENT_CENTER)
        sdk.setBold(connection, true)
        PrintFormatUtils.printEnglishText(sdk, connection, "Raster Image API Test\n")
        sdk.setBold(connection, false)
        sdk.setAlignment(connection, PrinterConstants.ALIGNMENT_LEFT)
        PrintFormatUtils.printEnglishText(sdk, connection, "--------------------------------\n")

        // Three-line feeds separate the sections; the last section has none, because print adds
        // the final feed.
        printFromFile(sdk, connection, testImage.filePath)
        sdk.feedPaper(connection, 3)
        printFromData(sdk, connection, testImage.pngBytes)
        sdk.feedPaper(connection, 3)
        printFromPixels(sdk, connection, testImage)
    }

    private fun printSectionHeader(
        sdk: PrinterSDK,
        connection: PrinterConnection,
        apiName: String
    ) {
        sdk.setAlignment(connection, PrinterConstants.ALIGNMENT_CENTER)
        PrintFormatUtils.printEnglishText(sdk, connection, "$apiName\n")
        sdk.setAlignment(connection, PrinterConstants.ALIGNMENT_LEFT)
    }

    /**
     * Turns a false SDK result into an exception named after the step, for example
     * "printRasterImageFromData failed".
     */
    private fun requireSdk(step: String, ok: Boolean) {
        if (!ok) throw Exception("$step failed")
    }
}
