/*
 * Loads a bundled PNG asset, crops away its outer frame by finding the box around the dark pixels
 * inside an edge margin, and prints the result as a raster image for 384-dot paper. print first
 * builds the image through loadCroppedImage, which decodes the asset, passes it through
 * cropWithoutOuterFrame and copies the pixels into an IntArray. Only after that does it send
 * printer commands. PreparedImage owns the cropped bitmap, and print's finally block recycles it.
 */
package com.renvirel.printertestapp.print

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import com.renvirel.printerSDK.PrinterConstants
import com.renvirel.printerSDK.PrinterSDK
import com.renvirel.printerSDK.communication.PrinterConnection
import kotlin.math.min

/**
 * Prints the bundled 58mm dragon graphic via [PrinterSDK.printRasterImageFromPixels]
 * (PNG → cropped bitmap → pixels).
 */
object GraphicReceipt58mmPrinter {
    private const val ASSET_PATH = "graphics/dragon_58mm.png"
    private const val PAPER_WIDTH = PrinterConstants.PAPER_WIDTH_58MM
    private const val FEED_LINES_BEFORE_CUT = 10

    /**
     * Fraction of the shorter side skipped at each edge when stripping the outer frame.
     */
    private const val OUTER_MARGIN_RATIO = 0.09f
    private const val CONTENT_THRESHOLD = 235

    fun print(context: Context, sdk: PrinterSDK, connection: PrinterConnection) {
        // This runs before the try, so a decode failure throws before any printer command and
        // leaves nothing to recycle.
        val prepared = loadCroppedImage(context)
        try {
            sdk.initPrinter(connection)
            sdk.setAlignment(connection, PrinterConstants.ALIGNMENT_CENTER)
            PrintFormatUtils.printEnglishText(
                sdk,
                connection,
                "58mm Graphic Test\n",
            )
            sdk.setAlignment(connection, PrinterConstants.ALIGNMENT_LEFT)
            sdk.feedLine(connection)

            // Only this call's result is checked. A false return throws and skips the feed and the
            // cut, but the finally block still recycles the bitmap.
            requireSdk(
                "printRasterImageFromPixels",
                sdk.printRasterImageFromPixels(
                    connection,
                    prepared.pixels,
                    prepared.width,
                    prepared.height,
                    PAPER_WIDTH,
                    0,
                    PrinterConstants.RASTER_COMPRESSION_AUTO,
                ),
            )
            sdk.feedLine(connection)
            sdk.feedPaper(connection, FEED_LINES_BEFORE_CUT)
            sdk.cutPaper(connection, PrinterConstants.CUT_PARTIAL)
        } finally {
            prepared.bitmap.recycle()
        }
    }

    private data class PreparedImage(
        val bitmap: Bitmap,
        val pixels: IntArray,
        val width: Int,
        val height: Int,
    )

    private fun loadCroppedImage(context: Context): PreparedImage {
        val bitmap = context.assets.open(ASSET_PATH).use { input ->
            BitmapFactory.decodeStream(input) ?: error("Failed to decode $ASSET_PATH")
        }
        val cropped = cropWithoutOuterFrame(bitmap)
        /**
         * cropWithoutOuterFrame can return the source itself, so the original is recycled only
         * when a separate bitmap now holds the image.
         */
        if (cropped !== bitmap) {
            bitmap.recycle()
        }
        val pixels = IntArray(cropped.width * cropped.height)
        cropped.getPixels(pixels, 0, cropped.width, 0, 0, cropped.width, cropped.height)
        return PreparedImage(cropped, pixels, cropped.width, cropped.height)
    }

    /**
     * Removes the outer frame around the logo by cropping to the dark content
     * found inside the edge margin, plus a small inset.
     */
    private fun cropWithoutOuterFrame(bitmap: Bitmap): Bitmap {
        val w = bitmap.width
        val h = bitmap.height
        // For example, a 500×400 image gives a margin of 36, so the scan covers x 36..463 and y
        // 36..363 and skips anything drawn near the edges.
        val margin = (min(w, h) * OUTER_MARGIN_RATIO).toInt()

        var left = w
        var top = h
        var right = 0
        var bottom = 0

        for (y in margin until h - margin) {
            for (x in margin until w - margin) {
                if (isDarkPixel(bitmap.getPixel(x, y))) {
                    if (x < left) left = x
                    if (x > right) right = x
                    if (y < top) top = y
                    if (y > bottom) bottom = y
                }
            }
        }

        // If no dark pixel was found, left stays at w and right stays at 0, so this test holds and
        // the uncropped bitmap is returned.
        if (right <= left || bottom <= top) {
            return bitmap
        }

        // For example, a shorter side of 400 gives an inset of 4. Any side under 300 floors to 2
        // or less and is raised to 2, and the result is then clamped to the image bounds.
        val inset = (min(w, h) * 0.01f).toInt().coerceAtLeast(2)
        val cropLeft = (left - inset).coerceAtLeast(0)
        val cropTop = (top - inset).coerceAtLeast(0)
        val cropRight = (right + inset).coerceAtMost(w - 1)
        val cropBottom = (bottom + inset).coerceAtMost(h - 1)

        // right and bottom are inclusive pixel indices, hence the +1 in the width and height.
        return Bitmap.createBitmap(
            bitmap,
            cropLeft,
            cropTop,
            cropRight - cropLeft + 1,
            cropBottom - cropTop + 1,
        )
    }

    private fun isDarkPixel(pixel: Int): Boolean {
        // Alpha is ignored. For example, RGB (240, 240, 200) averages 226 and counts as dark.
        val gray = (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3
        return gray < CONTENT_THRESHOLD
    }

    private fun requireSdk(step: String, ok: Boolean) {
        if (!ok) {
            throw Exception("$step failed")
        }
    }
}
