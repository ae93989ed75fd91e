/*
 * Prints a fixed Chinese 58mm sample receipt in one pass over a connection. Formatting is
 * stateful: alignment, scale and bold stay set until changed. Each block therefore sets them
 * before printing, and resets them after the heading and the total. The connection label is the
 * only caller-supplied text, and the time is read when its line is printed.
 */
package com.renvirel.printertestapp.print

import com.renvirel.printerSDK.PrinterConstants
import com.renvirel.printerSDK.PrinterSDK
import com.renvirel.printerSDK.communication.PrinterConnection

object Receipt58mmPrinter {

    fun print(sdk: PrinterSDK, connection: PrinterConnection, connectionTypeLabel: String) {
        sdk.initPrinter(connection)
        // The Chinese encoding is prepared right after init and before any Chinese text is sent.
        PrintFormatUtils.prepareChinesePrintEncoding(sdk, connection)
        sdk.setAlignment(connection, PrinterConstants.ALIGNMENT_CENTER)
        sdk.setTextScale(connection, 1, 1)
        sdk.setBold(connection, true)
        PrintFormatUtils.printChineseText(sdk, connection, "58mm票据测试页\n")
        PrintFormatUtils.printChineseText(sdk, connection, "================\n\n")

        sdk.setBold(connection, false)
        sdk.setTextScale(connection, 0, 0)
        sdk.setAlignment(connection, PrinterConstants.ALIGNMENT_LEFT)
        PrintFormatUtils.printChineseText(sdk, connection, "打印时间: ${PrintFormatUtils.getCurrentTime()}")
        PrintFormatUtils.printChineseText(sdk, connection, "连接方式: $connectionTypeLabel")
        PrintFormatUtils.printChineseText(sdk, connection, "测试类型: 58mm票据测试\n\n")

        // Prices, quantities and sums are fixed strings, not computed: 15.80 × 2 = 31.60 and 25.50
        // × 1 = 25.50, giving the 57.10 total. Changing one line means updating the others by
        // hand.
        PrintFormatUtils.printChineseText(sdk, connection, "商品名称: 测试商品A")
        PrintFormatUtils.printChineseText(sdk, connection, "商品单价: ￥15.80")
        PrintFormatUtils.printChineseText(sdk, connection, "购买数量: 2")
        PrintFormatUtils.printChineseText(sdk, connection, "小计金额: ￥31.60\n\n")

        PrintFormatUtils.printChineseText(sdk, connection, "商品名称: 测试商品B")
        PrintFormatUtils.printChineseText(sdk, connection, "商品单价: ￥25.50")
        PrintFormatUtils.printChineseText(sdk, connection, "购买数量: 1")
        PrintFormatUtils.printChineseText(sdk, connection, "小计金额: ￥25.50\n\n")

        PrintFormatUtils.printChineseText(sdk, connection, "--------------------------------\n")
        sdk.setBold(connection, true)
        PrintFormatUtils.printChineseText(sdk, connection, "总计金额: ￥57.10\n")
        sdk.setBold(connection, false)

        PrintFormatUtils.printChineseText(sdk, connection, "支付方式: 现金支付")
        PrintFormatUtils.printChineseText(sdk, connection, "收银员: 测试员")
        PrintFormatUtils.printChineseText(sdk, connection, "门店: 测试门店\n\n")

        sdk.setAlignment(connection, PrinterConstants.ALIGNMENT_CENTER)
        // The alignment set just before stays in force for both the QR code and the barcode below.
        sdk.printQRCodeStandard(connection, "https://www.example.com/58mm-test", 8, 1, 1)
        PrintFormatUtils.printChineseText(sdk, connection, "\n")

        sdk.printBarcode(
            connection,
            PrinterConstants.BARCODE_TYPE_CODE128,
            "1234567890123",
            PrinterConstants.BARCODE_HRI_BELOW,
            80,
            2
        )
        PrintFormatUtils.printChineseText(sdk, connection, "\n")

        // The encoding is prepared again after the QR code and barcode commands, and alignment is
        // set again, before the closing lines.
        PrintFormatUtils.prepareChinesePrintEncoding(sdk, connection)
        sdk.setAlignment(connection, PrinterConstants.ALIGNMENT_CENTER)
        sdk.feedLine(connection)
        PrintFormatUtils.printChineseText(sdk, connection, "感谢您的惠顾！")
        PrintFormatUtils.printChineseText(sdk, connection, "欢迎再次光临\n\n")

        sdk.feedLine(connection)
        sdk.cutPaper(connection, PrinterConstants.CUT_PARTIAL)
    }
}
