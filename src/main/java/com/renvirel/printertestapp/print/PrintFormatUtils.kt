/*
 * Shared helpers for the print tests. They build timestamp strings in three formats from the
 * current time at each call, map a connection to a transport label, and send text through the SDK
 * with thin wrappers. getConnectionType matches the exact runtime class simple name, so a null
 * connection, or any other class including a subclass, yields "Unknown". The Chinese helpers split
 * preparation (mode, then encoding) from sending, so preparation is a separate call.
 */
package com.renvirel.printertestapp.print

import com.renvirel.printerSDK.PrinterConstants
import com.renvirel.printerSDK.PrinterSDK
import com.renvirel.printerSDK.communication.PrinterConnection
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** 打印测试公用的时间格式化、连接类型识别、中文编码准备等工具。 */
object PrintFormatUtils {
    /** 通用时间戳，格式 yyyy-MM-dd HH:mm:ss。 */
    fun getCurrentTime(): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())

    /** 订单时间，格式 yyyy-MM-dd HH:mm。 */
    fun getOrderDateTime(): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(Date())

    /** 咖啡小票时间，格式 MM/dd/yyyy, h:mm:ss a。 */
    fun getCoffeeReceiptDateTime(): String =
        SimpleDateFormat("MM/dd/yyyy, h:mm:ss a", Locale.US).format(Date())

    /** 根据连接实例类型返回连接方式标签（USB/Bluetooth/Serial/Network）。 */
    fun getConnectionType(connection: PrinterConnection?): String = when (connection?.javaClass?.simpleName) {
        "UsbPrinterConnection" -> "USB"
        "BluetoothPrinterConnection" -> "Bluetooth"
        "SerialPrinterConnection" -> "Serial"
        "NetworkPrinterConnection" -> "Network"
        else -> "Unknown"
    }

    /** 切到中文模式并设置双字节编码。 */
    fun prepareChinesePrintEncoding(sdk: PrinterSDK, connection: PrinterConnection) {
        sdk.setChineseMode(connection)
        sdk.setDoubleByteEncoding(connection, PrinterConstants.DOUBLE_BYTE_ENCODING_GBK)
    }

    /** 以 GBK 发送中文文本。 */
    fun printChineseText(sdk: PrinterSDK, connection: PrinterConnection, text: String) {
        sdk.printTextInGBK(connection, text)
    }

    /** 英文文本走默认编码发送。 */
    fun printEnglishText(sdk: PrinterSDK, connection: PrinterConnection, text: String) {
        sdk.printText(connection, text)
    }

    /** 打印分隔线（80mm 48 字符点线）。 */
    fun print80mmDottedRule(sdk: PrinterSDK, connection: PrinterConnection) {
        // 48 characters matches the 48-character '=' rule that PageMode80mmPrinter derives from
        // 576 / 12.
        val line = 48
        printEnglishText(sdk, connection, ".".repeat(line))
    }
}
