/*
 * Lays out a sample 58 mm order slip on a 384×850 dot page in page mode, drawing each line at an
 * explicit y that a running counter advances, then prints the page, leaves page mode, feeds and
 * cuts. Text scale and bold are reset before the page and restored right after the enlarged
 * heading, so later lines stay normal size. Barcode height and module width are set once up front
 * and reused for both the width estimate and the draw.
 */
package com.renvirel.printertestapp.print

import com.renvirel.printerSDK.PrinterConstants
import com.renvirel.printerSDK.PrinterSDK
import com.renvirel.printerSDK.communication.PrinterConnection

/** 58mm 页面模式测试小票（页面宽度 384 dot）。 */
object PageMode58mmPrinter {
    fun print(sdk: PrinterSDK, connection: PrinterConnection) {
        val pageWidth = PrinterConstants.PAPER_WIDTH_58MM
        val pageHeight = 850
        val lineSpacing = 36
        val itemSpacing = 44

        sdk.initPrinter(connection)
        sdk.setTextScale(connection, 0, 0)
        sdk.setBold(connection, false)
        val barcodeData = "10937"
        val barcodeWidth = 3
        val barcodeHeight = 80
        sdk.setBarcodeHeight(connection, barcodeHeight)
        sdk.setBarcodeWidth(connection, barcodeWidth)

        sdk.selectPageModeEx(connection, 200, 200, 0, 0, pageWidth, pageHeight)
        // Traced from 40, rows land at 76, 140, 208, 244, 280, 316 and 376 (the dashed rule), then
        // four item rows from 412 in steps of 44.
        var y = 40

        sdk.drawTextInPageMode(connection, 0, y, "Order Details")
        y += lineSpacing

        sdk.drawTextInPageMode(connection, 0, y, PrintFormatUtils.getOrderDateTime())
        y += lineSpacing + 28

        sdk.setBold(connection, true)
        sdk.setTextScale(connection, 1, 1)
        sdk.drawTextInPageMode(connection, 0, y, "RENVIREL")
        sdk.setBold(connection, false)
        sdk.setTextScale(connection, 0, 0)
        y += 68

        sdk.drawTextInPageMode(connection, 0, y, "Self-pickup")
        y += lineSpacing
        sdk.drawTextInPageMode(connection, 0, y, "Alex Sample")
        sdk.drawTextInPageMode(connection, 220, y, "0800000000")
        y += lineSpacing
        sdk.drawTextInPageMode(connection, 0, y, "12/34 Example Road")
        y += lineSpacing
        sdk.drawTextInPageMode(connection, 0, y, "Sample District, Example Province")
        y += lineSpacing + 24

        sdk.drawTextInPageMode(connection, 0, y, "--------------------------------")
        y += lineSpacing
        val items = listOf(
            Triple("Car208", "71188727206703", "0.3kg 1"),
            Triple("Car199", "71188727206704", "2.4kg 1"),
            Triple("Car199", "71188727206705", "1.4kg 1"),
            Triple("Car199", "71188727206706", "1.4kg 1"),
        )
        for ((code, track, rest) in items) {
            sdk.drawTextInPageMode(connection, 0, y, "$code $track $rest")
            y += itemSpacing
        }

        // After the last item y is 588; this gap moves the barcode top to 664, so its 80-dot bars
        // end at 744, inside the 850-dot page.
        y += itemSpacing + 32
        val barcodeEstimatedWidth = sdk.estimateCode128WidthDots(barcodeData, barcodeWidth)
        // Centres horizontally: an estimated width of 200 dots would give x = (384 − 200) / 2 =
        // 92.
        val barcodeX = (pageWidth - barcodeEstimatedWidth) / 2
        sdk.drawBarcodeInPageModeWithCenteredHri(
            connection,
            barcodeX,
            y,
            PrinterConstants.BARCODE_TYPE_CODE128,
            barcodeData,
            barcodeHeight,
            barcodeWidth,
            -32,
        )

        sdk.pagePrintPage(connection)
        sdk.exitPageMode(connection)
        sdk.feedLine(connection)
        sdk.cutPaper(connection, PrinterConstants.CUT_PARTIAL)
    }
}
