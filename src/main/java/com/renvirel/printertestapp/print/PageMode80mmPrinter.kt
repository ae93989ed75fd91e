/*
 * Builds a sample 80 mm coffee-shop receipt on a 576×1100 dot page in page mode: a stored logo, a
 * centred header, item, total and payment rows, and a footer. Every element is placed by a running
 * y that each row advances by lineSpacing. Column positions assume a fixed 12-dot character width,
 * and both the full-width rule and the right-aligned values depend on it. The page is printed once
 * at the end, then the printer leaves page mode, feeds and cuts.
 */
package com.renvirel.printertestapp.print

import com.renvirel.printerSDK.PrinterConstants
import com.renvirel.printerSDK.PrinterSDK
import com.renvirel.printerSDK.communication.PrinterConnection

/** 80mm 页面模式测试小票。 */
object PageMode80mmPrinter {
    fun print(sdk: PrinterSDK, connection: PrinterConnection) {
        val pageWidth = PrinterConstants.PAPER_WIDTH_80MM
        val pageHeight = 1100
        val lineSpacing = 36
        val charWidth = 12
        // 576 / 12 gives a rule of 48 '=' characters spanning the page width.
        val fullLine = "=".repeat(pageWidth / charWidth)
        val nvLogoNumber = 1
        val nvLogoWidth = 256
        val nvLogoHeight = 100

        sdk.initPrinter(connection)
        sdk.setTextScale(connection, 0, 0)
        sdk.setBold(connection, false)

        sdk.selectPageModeEx(connection, 200, 200, 0, 0, pageWidth, pageHeight)
        var y = 40

        sdk.drawNvBitmapCenteredInPageMode(connection, pageWidth, y, nvLogoNumber, PrinterConstants.NV_BITMAP_MODE_NORMAL, nvLogoWidth)
        // Text starts 8 dots below the logo's fixed 100-dot height, at y = 148; the height comes
        // from the constant, not from the printer.
        y += nvLogoHeight + 8

        sdk.drawTextCenteredInPageMode(connection, pageWidth, y, "2847 Madison Avenue")
        y += lineSpacing
        sdk.drawTextCenteredInPageMode(connection, pageWidth, y, "New York, NY 10017")
        y += lineSpacing
        sdk.drawTextCenteredInPageMode(connection, pageWidth, y, "(212) 555-0142")
        y += lineSpacing
        sdk.drawTextCenteredInPageMode(connection, pageWidth, y, PrintFormatUtils.getCoffeeReceiptDateTime())
        y += lineSpacing

        sdk.drawTextInPageMode(connection, 0, y, fullLine)
        y += lineSpacing
        sdk.drawTextInPageMode(connection, 0, y, "Order #: 10847")
        y += lineSpacing
        sdk.drawTextInPageMode(connection, 0, y, "Cashier: Sarah M.")
        y += lineSpacing
        sdk.drawTextInPageMode(connection, 0, y, "Register: 3")
        y += lineSpacing
        sdk.drawTextInPageMode(connection, 0, y, fullLine)
        y += lineSpacing

        // Local function that captures and advances the outer y; a null qty draws no quantity
        // column, and modifier lines pass nameX 36 to sit slightly left of item names at 40.
        fun printItemRow(qty: String?, name: String, price: String, nameX: Int = 40) {
            qty?.let { sdk.drawTextInPageMode(connection, 0, y, it) }
            sdk.drawTextInPageMode(connection, nameX, y, name)
            sdk.drawTextRightInPageMode(connection, pageWidth, y, price, charWidth)
            y += lineSpacing
        }

        printItemRow("1", "Grande Latte", "$5.25")
        printItemRow(null, "+ Oat Milk", "$0.50", nameX = 36)
        printItemRow(null, "+ Extra Shot", "$1.20", nameX = 36)
        printItemRow("1", "Blueberry Muffin", "$3.00")
        printItemRow("1", "Americano (Tall)", "$3.90")

        sdk.drawTextInPageMode(connection, 0, y, fullLine)
        y += lineSpacing

        fun printTotalRow(label: String, value: String) {
            // Places the label 24 dots before the value: for "Subtotal" and "$10.94", valueStartX
            // = 576 − 6×12 = 504 and labelX = 504 − 24 − 8×12 = 384.
            val valueStartX = pageWidth - (value.length * charWidth)
            val labelX = valueStartX - 24 - (label.length * charWidth)
            sdk.drawTextInPageMode(connection, labelX, y, label)
            sdk.drawTextRightInPageMode(connection, pageWidth, y, value, charWidth)
            y += lineSpacing
        }

        printTotalRow("Subtotal", "$10.94")
        printTotalRow("Tax", "$2.91")
        printTotalRow("Total", "$13.85")
        sdk.drawTextInPageMode(connection, 0, y, fullLine)
        y += lineSpacing

        sdk.drawTextLineLeftRightInPageMode(connection, pageWidth, y, "Bank Card", "**** **** **** 1234", charWidth)
        y += lineSpacing
        sdk.drawTextLineLeftRightInPageMode(connection, pageWidth, y, "Entry Mode", "Swiped", charWidth)
        y += lineSpacing
        sdk.drawTextLineLeftRightInPageMode(connection, pageWidth, y, "Card Type", "Visa", charWidth)
        y += lineSpacing
        sdk.drawTextInPageMode(connection, 0, y, fullLine)
        y += lineSpacing

        sdk.drawTextCenteredInPageMode(connection, pageWidth, y, "Thank you!")
        y += lineSpacing
        // The last line sits at y 1012, leaving room below it within the 1100-dot page.
        sdk.drawTextCenteredInPageMode(connection, pageWidth, y, "Earn rewards with every visit!")

        sdk.pagePrintPage(connection)
        sdk.exitPageMode(connection)
        sdk.feedPaper(connection, 5)
        sdk.cutPaper(connection, PrinterConstants.CUT_PARTIAL)
    }
}
