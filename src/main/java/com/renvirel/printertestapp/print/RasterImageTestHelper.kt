/*
 * Draws a fixed 200 by 80 test picture in memory and returns it in three forms, so the same image
 * can be fed to file, byte and pixel based print calls. prepare paints a white canvas, a black
 * border, a filled block and two text lines, writes a PNG to the cache directory, then captures
 * the pixels and the file's bytes before freeing the bitmap.
 */
package com.renvirel.printertestapp.print

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import java.io.File
import java.io.FileOutputStream

object RasterImageTestHelper {

    /**
     * Holds the cache path, the PNG bytes read back from that path, and ARGB pixels in row order;
     * pixels has width * height entries, 16000 here.
     */
    data class TestImage(
        val filePath: String,
        val pngBytes: ByteArray,
        val pixels: IntArray,
        val width: Int,
        val height: Int
    )

    fun prepare(context: Context): TestImage {
        val width = 200
        val height = 80
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)

        val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            style = Paint.Style.STROKE
            strokeWidth = 3f
        }
        canvas.drawRect(4f, 4f, width - 4f, height - 4f, borderPaint)

        val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
        }
        canvas.drawRect(16f, 16f, 72f, height - 16f, fillPaint)

        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            textSize = 22f
            isFakeBoldText = true
        }
        canvas.drawText("RENVIREL", 88f, 36f, textPaint)
        canvas.drawText("RASTER", 88f, 62f, textPaint)

        /**
         * The file name is fixed, so each call overwrites the previous test image.
         */
        val file = File(context.cacheDir, "raster_test.png")
        FileOutputStream(file).use { out ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        }

        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        /**
         * The bytes are read back from the written file, so the data and file print paths get
         * identical PNG content.
         */
        val pngBytes = file.readBytes()
        /**
         * Recycling comes last because getPixels and compress both need a live bitmap.
         */
        bitmap.recycle()

        return TestImage(
            filePath = file.absolutePath,
            pngBytes = pngBytes,
            pixels = pixels,
            width = width,
            height = height
        )
    }
}
