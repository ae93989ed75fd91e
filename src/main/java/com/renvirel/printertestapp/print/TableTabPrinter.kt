/*
 * Prints a fixed 72mm table test page: it sets up the printer, prints a title, info lines, a bold
 * header row, five item rows and a bold total between dash rules, then feeds and cuts. Each row
 * comes from formatRow, which pads the name on the right and the quantity and amount on the left.
 * Widths are counted by displayWidth, where every non-ASCII char takes two columns. printText
 * sends either the Chinese or the English string through PrintFormatUtils.
 */
package com.renvirel.printertestapp.print

import com.renvirel.printerSDK.PrinterConstants
import com.renvirel.printerSDK.PrinterSDK
import com.renvirel.printerSDK.communication.PrinterConnection

object TableTabPrinter {
    // 表格列宽定义（总计48字符，适用于72mm纸）
    private const val COL_NAME = 28  // 名称列
    private const val COL_QTY = 8    // 数量列
    private const val COL_AMT = 12   // 金额列
    /**
     * 28 + 8 + 12 = 48. Both the rule length and the sum of the column widths use this value.
     */
    private const val LINE_WIDTH = COL_NAME + COL_QTY + COL_AMT  // 48

    /**
     * 72mm 表格测试打印
     * 对齐方式：格式化为固定宽度字符串，用空格填充
     */
    fun print(sdk: PrinterSDK, connection: PrinterConnection, isChinese: Boolean) {
        sdk.initPrinter(connection)
        sdk.resetPrinter(connection)
        // 576 dots is the printable width that the info line reports for 72mm paper.
        sdk.setPrintAreaWidth(connection, PrinterConstants.PAPER_WIDTH_80MM)

        if (isChinese) {
            // Runs before the first printText so all Chinese output uses the prepared encoding.
            PrintFormatUtils.prepareChinesePrintEncoding(sdk, connection)
        }

        // 标题
        sdk.setAlignment(connection, PrinterConstants.ALIGNMENT_CENTER)
        sdk.setBold(connection, true)
        printText(sdk, connection, isChinese, "表格测试 (72mm)\n", "Table Test (72mm)\n")
        sdk.setBold(connection, false)

        printRule(sdk, connection, isChinese)

        // 说明
        sdk.setAlignment(connection, PrinterConstants.ALIGNMENT_LEFT)
        printText(sdk, connection, isChinese,
            "时间: ${PrintFormatUtils.getCurrentTime()}\n",
            "Time: ${PrintFormatUtils.getCurrentTime()}\n")
        printText(sdk, connection, isChinese,
            "纸宽: 72mm 有效打印 / 576点\n",
            "Width: 72mm printable / 576 dots\n")
        printText(sdk, connection, isChinese,
            "对齐方式: 固定列宽空格填充\n\n",
            "Align: fixed-width space padding\n\n")

        sdk.setBold(connection, true)
        printText(sdk, connection,
            isChinese,
            formatRow("品名", "数量", "金额"),
            formatRow("Item", "Qty", "Amt"))
        sdk.setBold(connection, false)
        printRule(sdk, connection, isChinese)

        // 商品行
        printText(sdk, connection,
            isChinese,
            formatRow("可乐", "2", "6.00"),
            formatRow("Coke", "2", "6.00"))
        printText(sdk, connection,
            isChinese,
            formatRow("薯条", "1", "12.50"),
            formatRow("Fries", "1", "12.50"))
        printText(sdk, connection,
            isChinese,
            formatRow("汉堡", "1", "18.00"),
            formatRow("Burger", "1", "18.00"))
        printText(sdk, connection,
            isChinese,
            formatRow("咖啡", "3", "27.00"),
            formatRow("Coffee", "3", "27.00"))
        // The Chinese name has 7 chars, each counted as width 2, so its width is 14 and it gets 14
        // spaces to reach 28. "Vanilla Sundae" also has width 14 and gets the same padding.
        printText(sdk, connection,
            isChinese,
            formatRow("香草冰淇淋圣代", "1", "15.80"),
            formatRow("Vanilla Sundae", "1", "15.80"))

        printRule(sdk, connection, isChinese)

        // 合计
        sdk.setBold(connection, true)
        // The totals are literals, not computed: quantities 2+1+1+3+1 = 8 and amounts
        // 6.00+12.50+18.00+27.00+15.80 = 79.30.
        printText(sdk, connection,
            isChinese,
            formatRow("合计", "8", "79.30"),
            formatRow("Total", "8", "79.30"))
        sdk.setBold(connection, false)

        printText(sdk, connection, isChinese, "\n", "\n")

        // 说明
        sdk.setAlignment(connection, PrinterConstants.ALIGNMENT_CENTER)
        printText(sdk, connection,
            isChinese,
            "列宽: $COL_NAME / $COL_QTY / $COL_AMT (共 $LINE_WIDTH)\n感谢惠顾\n\n",
            "Cols: $COL_NAME / $COL_QTY / $COL_AMT (total $LINE_WIDTH)\nThank you\n\n")

        sdk.feedLine(connection)
        sdk.cutPaper(connection, PrinterConstants.CUT_PARTIAL)
    }

    private fun printRule(sdk: PrinterSDK, connection: PrinterConnection, isChinese: Boolean) {
        val rule = "-".repeat(LINE_WIDTH) + "\n"
        printText(sdk, connection, isChinese, rule, rule)
    }

    /**
     * 格式化为固定宽度的一行: 左对齐品名(补空格) + 右对齐数量 + 右对齐金额
     */
    private fun formatRow(name: String, qty: String, amount: String): String {
        // For example, "Coke" (width 4) gets 24 spaces, "2" becomes 7 spaces plus "2", and "6.00"
        // becomes 8 spaces plus "6.00". The row is 48 columns before the newline.
        val namePadded = padRight(name, COL_NAME)
        val qtyPadded = padLeft(qty, COL_QTY)
        val amtPadded = padLeft(amount, COL_AMT)
        return namePadded + qtyPadded + amtPadded + "\n"
    }

    // 非ASCII字符按双宽计算
    private fun displayWidth(text: String): Int {
        // Any char above 0x7F counts as 2, including accented Latin letters. A character outside
        // the BMP is two UTF-16 chars, so it counts as 4.
        return text.sumOf { if (it.code > 0x7F) 2 else 1 }
    }

    private fun padRight(text: String, width: Int): String {
        val w = displayWidth(text)
        // Text wider than the column gets zero padding, so the row runs past 48 and shifts the
        // later columns right.
        val padding = (width - w).coerceAtLeast(0)
        return text + " ".repeat(padding)
    }

    private fun padLeft(text: String, width: Int): String {
        val w = displayWidth(text)
        val padding = (width - w).coerceAtLeast(0)
        return " ".repeat(padding) + text
    }

    private fun printText(
        sdk: PrinterSDK,
        connection: PrinterConnection,
        isChinese: Boolean,
        chineseText: String,
        englishText: String
    ) {
        // Only the string for the chosen language is sent. The other one is ignored.
        if (isChinese) PrintFormatUtils.printChineseText(sdk, connection, chineseText)
        else PrintFormatUtils.printEnglishText(sdk, connection, englishText)
    }
}
