/*
 * Prints one 60×40 mm test label of 480×320 dots in the printer's label mode, placing three text
 * lines, a QR code and a barcode on a label page and printing them together. Each checked SDK
 * call's Boolean goes through requireSdk, so the first failed step throws and skips the rest. The
 * finally block always leaves label mode again.
 */
package com.renvirel.printertestapp.print

import com.renvirel.printerSDK.PrinterConstants
import com.renvirel.printerSDK.PrinterSDK
import com.renvirel.printerSDK.communication.PrinterConnection

/** 60mm × 40mm 标签纸（全宽 480 dot）。 */
object Label60x40Printer {
    fun print(sdk: PrinterSDK, connection: PrinterConnection) {
        val pageWidth = 480
        val pageHeight = 320
        val qrData = "https://www.example.com/product/PRD-06040"
        val barcodeData = "6901234567890123456789"

        sdk.resetPrinter(connection)
        // Label mode is enabled before the try, so if this step fails nothing is printed and
        // disableLabelMode is not called.
        requireSdk("enableLabelMode", sdk.enableLabelMode(connection))
        try {
            sdk.backPaperToPrintPosition(connection)
            requireSdk("labelPageBegin", sdk.labelPageBegin(connection, 0, 0, pageWidth, pageHeight, 0))
            requireSdk("printLabelText title", sdk.printLabelText(connection, "60x40 Label", 12, 16, 24))
            requireSdk("printLabelText product", sdk.printLabelText(connection, "Coffee Beans", 12, 46, 24))
            requireSdk("printLabelText sku", sdk.printLabelText(connection, "SKU: PRD-06040", 12, 76, 20))

            requireSdk("printLabelQRCode", sdk.printLabelQRCode(connection, 262, 14, 0, 2, 4, 0, qrData))
            requireSdk("printLabelBarcode", sdk.printLabelBarcode(connection, PrinterConstants.LABEL_BARCODE_TYPE_CODE128, barcodeData, 12, 198, 52, 2))

            sdk.backPaperToPrintPosition(connection)
            requireSdk("labelPagePrint", sdk.labelPagePrint(connection))
            // Leaves 300 ms between the print command and the finally block's disableLabelMode.
            Thread.sleep(300)
        } finally {
            sdk.disableLabelMode(connection)
        }
    }

    private fun requireSdk(step: String, ok: Boolean) {
        if (!ok) throw Exception("$step failed")
    }
}
