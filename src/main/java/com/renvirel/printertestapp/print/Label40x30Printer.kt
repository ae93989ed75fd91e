/*
 * Resets the printer and switches it to label mode, lays out a 320×240-dot page with three text
 * lines and one barcode, and prints it. The finally block always leaves label mode. Every checked
 * SDK step that reports failure throws, which skips the rest of the drawing and printing.
 */
package com.renvirel.printertestapp.print

import com.renvirel.printerSDK.PrinterConstants
import com.renvirel.printerSDK.PrinterSDK
import com.renvirel.printerSDK.communication.PrinterConnection

/**
 * Prints a 40mm × 30mm test label in label mode: three text lines and a barcode.
 *
 *   label pipeline: enableLabelMode → labelPageBegin → printLabelText × N
 *                   → printLabelBarcode → labelPagePrint → disableLabelMode
 *
 * Geometry: 320 × 240 dots.
 */
object Label40x30Printer {
    private const val LABEL_W = 320
    private const val LABEL_H = 240
    private const val FONT_SIZE_PX = 24
    private const val BARCODE_MODULE_WIDTH = 2

    fun print(sdk: PrinterSDK, connection: PrinterConnection) {
        sdk.resetPrinter(connection)
        // This check runs before the try, so a failed switch throws without disableLabelMode being
        // called.
        if (!sdk.enableLabelMode(connection)) throw Exception("enableLabelMode failed")
        try {
            sdk.backPaperToPrintPosition(connection)
            if (!sdk.labelPageBegin(connection, 0, 0, LABEL_W, LABEL_H, 0)) {
                throw Exception("labelPageBegin failed")
            }

            val padX = 8
            // Text lines start at y 16, 46 and 76. The SKU line uses a 20px font.
            val lineHeight = FONT_SIZE_PX + 6

            requireSdk("printLabelText title", sdk.printLabelText(connection, "40x30 Label", padX, 16, FONT_SIZE_PX))
            requireSdk("printLabelText product", sdk.printLabelText(connection, "Test Product", padX, 16 + lineHeight, FONT_SIZE_PX))
            requireSdk("printLabelText sku", sdk.printLabelText(connection, "SKU: PRD-001", padX, 16 + lineHeight * 2, FONT_SIZE_PX - 4))

            // 16 + 60 + 24 + 6 = 106, which places the barcode one font height plus a 6-dot gap
            // below the top of the SKU line.
            val barcodeY = 16 + lineHeight * 2 + FONT_SIZE_PX + 6
            val barcodeData = "6901234567890"
            requireSdk(
                "printLabelBarcode",
                sdk.printLabelBarcode(
                    connection,
                    PrinterConstants.LABEL_BARCODE_TYPE_CODE128,
                    barcodeData,
                    padX,
                    barcodeY,
                    52,
                    BARCODE_MODULE_WIDTH,
                ),
            )

            sdk.backPaperToPrintPosition(connection)
            requireSdk("labelPagePrint", sdk.labelPagePrint(connection))
            // Blocks the calling thread for 300 ms before the finally block disables label mode.
            Thread.sleep(300)
        } finally {
            sdk.disableLabelMode(connection)
        }
    }

    private fun requireSdk(step: String, ok: Boolean) {
        if (!ok) throw Exception("$step failed")
    }
}
