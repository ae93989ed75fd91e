/*
 * Draws a fixed sample receipt with Canvas onto a tall white 576-pixel-wide bitmap, one line at a
 * time. A running y value is passed through the draw helpers, and each helper returns the next
 * line's top. The bitmap is then trimmed to the height actually used, and its pixels are copied
 * into an IntArray for raster printing. Text is placed centered, at the left margin or ending at a
 * right anchor. Product rows use four fixed column positions so that the columns line up.
 */
package com.renvirel.printertestapp.print

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import com.renvirel.printerSDK.PrinterConstants

/**
 * Renders a 576px (80mm) graphical receipt bitmap with fixed column anchors:
 * product (right) → price → quantity → value (first column at left margin).
 */
object GraphicReceipt80mmRenderer {
    private const val PAPER_WIDTH = PrinterConstants.PAPER_WIDTH_80MM

    /**
     * Every draw helper returns its input y plus this gap (or RULE_GAP for rules), so y always
     * marks the top of the next line.
     */
    private const val LINE_GAP = 34
    private const val RULE_GAP = 28
    private const val PADDING_H = 14
    private const val PADDING_TOP = 18
    private const val PADDING_BOTTOM = 24

    /**
     * These three are left edges where text starts. COL_PRODUCT is instead a right edge, 576 minus
     * PADDING_H, where product names and right-aligned lines end.
     */
    private const val COL_VALUE = 12f
    private const val COL_QTY = 168f
    private const val COL_PRICE = 248f
    private const val COL_PRODUCT = 562f

    data class RenderedBitmap(
        val bitmap: Bitmap,
        val pixels: IntArray,
        val width: Int,
        val height: Int,
    )

    fun render(): RenderedBitmap {
        /**
         * All content has to fit within this height, because the trim below never keeps more than
         * these rows.
         */
        val maxHeight = 1300
        val bitmap = Bitmap.createBitmap(PAPER_WIDTH, maxHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)

        val paint = createTextPaint(22f, bold = false)
        val smallPaint = createTextPaint(20f, bold = false)
        val boldPaint = createTextPaint(22f, bold = true)
        val totalLabelPaint = createTextPaint(24f, bold = true)
        val totalAmountPaint = createTextPaint(48f, bold = true)
        val rulePaint = createTextPaint(20f, bold = false)

        var y = PADDING_TOP.toFloat()
        y = drawCentered(canvas, "Touch Friendly Point Of Sale", y, paint)
        y = drawCentered(canvas, "تأسس 2016-2016", y, paint)
        y = drawCentered(canvas, "Printer.Ticket", y, paint)
        y += 8f

        y = drawRight(canvas, "رقم الفاتورة: 51", y, paint)
        y = drawRight(canvas, "وقت العملية: 05/05/2016 11:07:31 م", y, smallPaint)
        y = drawRight(canvas, "الفرع: Ali-Ali", y, paint)
        y = drawRight(canvas, "الموظف: Administrator", y, paint)
        y += 6f

        y = drawDottedRule(canvas, y, rulePaint)
        y = drawProductRow(canvas, y, boldPaint, "المنتج", "السعر", "عدد", "القيمة")
        y = drawProductRow(canvas, y, paint, "شيبسي بالجبنة", "4 ج.م.", "x1", "4 ج.م.")
        y = drawProductRow(canvas, y, paint, "شيبسي بالجمبري", "5 ج.م.", "x1", "5 ج.م.")
        y = drawProductRow(canvas, y, paint, "بيبسي دايت", "2.5 ج.م.", "x1", "2.5 ج.م.")
        y = drawDottedRule(canvas, y, rulePaint)

        y = drawRight(canvas, "عدد المنتجات: 3", y, paint)
        y = drawTotalLine(
            canvas,
            y,
            totalLabelPaint,
            totalAmountPaint,
            labelText = "القيمة الإجمالية",
            amountText = "11.5 ج.م.",
        )
        y += 4f

        y = drawLeft(canvas, "نقدي", y, paint)
        y = drawRight(canvas, "المدفوع: 12 ج.م.", y, paint)
        y = drawRight(canvas, "الباقي: 0.5 ج.م.", y, paint)
        y = drawRight(canvas, "صافي القيمة: 11.5 ج.م.", y, paint)
        y = drawRight(canvas, "الضريبة: 0 ج.م.", y, paint)
        y += 4f

        y = drawLeft(canvas, "Tax Exempt 11.5 ج.م. 0 ج.م.", y, smallPaint)
        y = drawLeft(canvas, "Tax Standard 0 ج.م. 0 ج.م.", y, smallPaint)
        y += 10f

        y = drawCentered(canvas, "شكرا", y, boldPaint)
        y = drawCentered(canvas, "نرجوكم العودة مرة أخرى", y, paint)

        /**
         * For example, if the last line leaves y at 900, the bitmap is cut to 924 rows. The cap
         * keeps the crop inside the canvas.
         */
        val contentHeight = (y + PADDING_BOTTOM).toInt().coerceAtMost(maxHeight)
        val exact = Bitmap.createBitmap(bitmap, 0, 0, PAPER_WIDTH, contentHeight)
        /**
         * createBitmap may return the same object when the crop covers the whole canvas, so the
         * canvas is recycled only when a separate copy exists.
         */
        if (exact !== bitmap) {
            bitmap.recycle()
        }

        val pixels = IntArray(PAPER_WIDTH * contentHeight)
        exact.getPixels(pixels, 0, PAPER_WIDTH, 0, 0, PAPER_WIDTH, contentHeight)
        return RenderedBitmap(exact, pixels, PAPER_WIDTH, contentHeight)
    }

    private fun createTextPaint(textSize: Float, bold: Boolean): Paint {
        return Paint().apply {
            color = Color.BLACK
            this.textSize = textSize
            isAntiAlias = true
            isSubpixelText = true
            typeface = if (bold) Typeface.DEFAULT_BOLD else Typeface.SANS_SERIF
        }
    }

    private fun drawCentered(canvas: Canvas, text: String, y: Float, paint: Paint): Float {
        val x = (PAPER_WIDTH - paint.measureText(text)) / 2f
        canvas.drawText(text, x, textHeight(paint) + y, paint)
        return y + LINE_GAP
    }

    private fun drawLeft(canvas: Canvas, text: String, y: Float, paint: Paint): Float {
        canvas.drawText(text, COL_VALUE, textHeight(paint) + y, paint)
        return y + LINE_GAP
    }

    private fun drawRight(canvas: Canvas, text: String, y: Float, paint: Paint): Float {
        val x = COL_PRODUCT - paint.measureText(text)
        canvas.drawText(text, x, textHeight(paint) + y, paint)
        return y + LINE_GAP
    }

    private fun drawDottedRule(canvas: Canvas, y: Float, paint: Paint): Float {
        val charW = paint.measureText("-")
        // The rule spans the width minus both paddings. For example, a dash 7px wide gives 548/7,
        // or 78 dashes, 546px wide and drawn from x 15. At least one dash is always drawn.
        val count = ((PAPER_WIDTH - PADDING_H * 2) / charW).toInt().coerceAtLeast(1)
        val line = "-".repeat(count)
        val x = (PAPER_WIDTH - paint.measureText(line)) / 2f
        canvas.drawText(line, x, textHeight(paint) + y, paint)
        return y + RULE_GAP
    }

    /**
     * Value, quantity and price start at their columns' left edges, while the product name ends at
     * COL_PRODUCT. All four share one baseline taken from the same paint.
     */
    private fun drawProductRow(
        canvas: Canvas,
        y: Float,
        paint: Paint,
        product: String,
        price: String,
        qty: String,
        value: String,
    ): Float {
        val baseline = textHeight(paint) + y
        canvas.drawText(value, COL_VALUE, baseline, paint)
        canvas.drawText(qty, COL_QTY, baseline, paint)
        canvas.drawText(price, COL_PRICE, baseline, paint)
        val productW = paint.measureText(product)
        canvas.drawText(product, COL_PRODUCT - productW, baseline, paint)
        return y + LINE_GAP
    }

    private fun drawTotalLine(
        canvas: Canvas,
        y: Float,
        labelPaint: Paint,
        amountPaint: Paint,
        labelText: String,
        amountText: String,
    ): Float {
        val labelW = labelPaint.measureText(labelText)
        // The baseline comes from the 48px amount paint, so the smaller label sits on the same
        // baseline as the tall amount. The extra 24 in the return leaves room because this line is
        // taller than a normal one.
        val baseline = textHeight(amountPaint) + y
        canvas.drawText(amountText, COL_VALUE, baseline, amountPaint)
        canvas.drawText(labelText, COL_PRODUCT - labelW, baseline, labelPaint)
        return y + LINE_GAP + 24f
    }

    /**
     * Ascent is negative above the baseline, so negating it gives the distance from a line's top y
     * down to the baseline drawText needs.
     */
    private fun textHeight(paint: Paint): Float = -paint.fontMetrics.ascent
}
