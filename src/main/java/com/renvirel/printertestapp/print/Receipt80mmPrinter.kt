/*
 * Prints a fixed English 80mm sample receipt whose item and total rows are split into a left and a
 * right part. It first sets a print area width of 576 with no left margin. It then prints the
 * header, items, totals and payment details, with dotted rules between the groups. Bold and scale
 * persist on the printer, so they are switched on only around the business name and the total and
 * switched back right after.
 */
package com.renvirel.printertestapp.print

import com.renvirel.printerSDK.PrinterConstants
import com.renvirel.printerSDK.PrinterSDK
import com.renvirel.printerSDK.communication.PrinterConnection

object Receipt80mmPrinter {

    fun print(sdk: PrinterSDK, connection: PrinterConnection) {
        val width = PrinterConstants.PAPER_WIDTH_80MM
        // Width per character passed to printTextLineLeftRight; 576 / 12 gives 48.
        val charW = 12

        sdk.initPrinter(connection)
        sdk.setPrintAreaWidth(connection, width)
        sdk.setPrintAreaLeftMargin(connection, 0)
        sdk.setBold(connection, false)
        sdk.setTextScale(connection, 0, 0)
        sdk.setAlignment(connection, PrinterConstants.ALIGNMENT_CENTER)

        sdk.setBold(connection, true)
        sdk.setTextScale(connection, 1, 1)
        PrintFormatUtils.printEnglishText(sdk, connection, "BUSINESS NAME")
        sdk.feedPaper(connection, 1)
        sdk.setTextScale(connection, 0, 0)
        sdk.setBold(connection, false)
        PrintFormatUtils.printEnglishText(sdk, connection, "1234 Main Street")
        PrintFormatUtils.printEnglishText(sdk, connection, "Suite 567")
        PrintFormatUtils.printEnglishText(sdk, connection, "City Name, State 54321")
        PrintFormatUtils.printEnglishText(sdk, connection, "123-456-7890")

        PrintFormatUtils.print80mmDottedRule(sdk, connection)

        sdk.setAlignment(connection, PrinterConstants.ALIGNMENT_LEFT)
        // The product prices sum to the Sub Total string: 1.25 + 7.99 + 9.99 + 8.99 + 15.99 + 0.99
        // + 65.75 + 39.75 = 150.70. Adding the 5.29 tax gives the 155.99 total. All of these are
        // literals, so edits must keep them in step by hand.
        val products = listOf(
            "Lorem ipsum" to "$1.25",
            "Dolor sit amet" to "$7.99",
            "Consectetur" to "$9.99",
            "Adipiscing elit" to "$8.99",
            "Sed do eiusmod" to "$15.99",
            "Tempor incididunt" to "$0.99",
            "Ut labore et" to "$65.75",
            "Dolore magna" to "$39.75"
        )
        for ((name, price) in products) {
            sdk.printTextLineLeftRight(
                connection,
                name,
                price,
                width,
                charW
            )
        }
        sdk.printTextLineLeftRight(
            connection,
            "Sub Total",
            "$150.70",
            width,
            charW
        )
        sdk.printTextLineLeftRight(
            connection,
            "Sales Tax",
            "$5.29",
            width,
            charW
        )

        PrintFormatUtils.print80mmDottedRule(sdk, connection)

        sdk.setBold(connection, true)
        sdk.setTextScale(connection, 1, 1)
        // 24 is twice charW and is passed while text scale is (1, 1), so the ratio for this line
        // is 576 / 24 = 24.
        sdk.printTextLineLeftRight(
            connection,
            "TOTAL",
            "$155.99",
            width,
            24
        )
        sdk.setBold(connection, false)
        // Bold and scale are reset here so the rule and payment lines print at normal size.
        sdk.setTextScale(connection, 0, 0)

        PrintFormatUtils.print80mmDottedRule(sdk, connection)

        sdk.printTextLineLeftRight(
            connection,
            "Paid By:",
            "Credit",
            width,
            charW
        )
        PrintFormatUtils.printEnglishText(sdk, connection, "02/08/2022 09:36")
        PrintFormatUtils.printEnglishText(sdk, connection, "Transaction ID: 234-567890")
        PrintFormatUtils.printEnglishText(sdk, connection, "Vendor ID: 987654-321")

        sdk.feedLine(connection)
        sdk.setAlignment(connection, PrinterConstants.ALIGNMENT_CENTER)
        PrintFormatUtils.printEnglishText(sdk, connection, "Thank You For Supporting")
        PrintFormatUtils.printEnglishText(sdk, connection, "Local Business!")
        sdk.feedPaper(connection, 5)
        sdk.cutPaper(connection, PrinterConstants.CUT_PARTIAL)
    }
}
