/*
 * Turns images into printer raster command bytes. Each public entry point takes a different source
 * (a Bitmap, a file path, encoded image bytes or an ARGB pixel array), checks its arguments,
 * decodes the source to a Bitmap and passes it to the five-argument bitmapToPrinterBytes. That
 * method scales the image with resizeBitmap, thresholds it into packed rows with
 * RasterImageCompressor.extractMonoRows and lets RasterImageCompressor.compress choose the
 * encoding. Every failure is logged and returned as null rather than thrown. Shorter overloads
 * fill in width 384, height 0 (keep the aspect ratio), threshold 128 and MODE_AUTO, and the
 * remaining helpers decode sizes or pixels, read files and build a black-and-white preview.
 */
package com.renvirel.printerSDK.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;

import com.renvirel.printerSDK.PrinterConstants;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 图片处理工具类
 * 使用Bitmap类处理图片，提供常用的打印功能
 */
public class ImageUtils {
    private static final String TAG = "ImageUtils";

    /**
     * 将Bitmap转换为打印机图像数据
     *
     * @param bitmap 原始图片
     * @return byte[] 打印机图像数据
     */
    public static byte[] bitmapToPrinterBytes(Bitmap bitmap) {
        // Scales to a width of 384 and lets the height follow the aspect ratio, so an 800x600
        // image becomes 384x288.
        return bitmapToPrinterBytes(bitmap, PrinterConstants.PAPER_WIDTH_58MM, 0);
    }

    /**
     * 将Bitmap转换为打印机图像数据（带尺寸）
     *
     * @param bitmap 原始图片
     * @param maxWidth 目标宽度（必须大于0）
     * @param maxHeight 目标高度（0表示按宽度等比缩放）
     * @return byte[] 打印机图像数据
     */
    public static byte[] bitmapToPrinterBytes(Bitmap bitmap, int maxWidth, int maxHeight) {
        // Uses a grey threshold of 128 and MODE_AUTO, so the result is whichever of GS v 0 and
        // JBIG is smaller.
        return bitmapToPrinterBytes(bitmap, maxWidth, maxHeight, 128, RasterImageCompressor.MODE_AUTO);
    }

    /**
     * 将Bitmap转换为打印机图像数据（带尺寸、阈值和压缩模式）
     *
     * @param bitmap 原始图片
     * @param maxWidth 目标宽度（必须大于0）
     * @param maxHeight 目标高度（0表示按宽度等比缩放）
     * @param threshold 黑白阈值（灰度低于该值的像素打印为黑色）
     * @param compressionMode 压缩模式
     * @return byte[] 打印机图像数据
     */
    public static byte[] bitmapToPrinterBytes(Bitmap bitmap, int maxWidth, int maxHeight, int threshold, int compressionMode) {
        // Only the bitmap and the width are validated. A maxHeight at or below 0 means keep the
        // aspect ratio, and threshold is used as given, so 0 prints nothing black and 256 prints
        // every pixel black.
        if (bitmap == null) {
            Log.e(TAG, "Bitmap为空");
            return null;
        }

        // A non-positive width would give resizeBitmap a zero or negative horizontal scale factor,
        // so it is turned away before any work is done.
        if (maxWidth <= 0) {
            Log.e(TAG, "目标宽度无效: " + maxWidth);
            return null;
        }

        // Any exception from scaling, pixel reads or encoding is caught below and turned into a
        // null result, the same as the early returns.
        try {

            // 调整图片尺寸
            Bitmap processedBitmap = resizeBitmap(bitmap, maxWidth, maxHeight);

            // 获取处理后的图片尺寸
            int width = processedBitmap.getWidth();
            // From here on the scaled size, not the input size, drives everything: the row width
            // in bytes and the height written into the command headers.
            int height = processedBitmap.getHeight();
            Log.d(TAG, "处理图片尺寸: " + width + "x" + height + ", compression=" + compressionMode);

            // Produces one byte array per scaled row, eight pixels per byte, with bit 1 for black
            // when the weighted grey value is below threshold; a 384-wide image gives 48 bytes per
            // row.
            byte[][] rows = RasterImageCompressor.extractMonoRows(processedBitmap, threshold);
            // compress builds the GS v 0 form first and falls back to it whenever the alternatives
            // are missing or not smaller, so the mode only decides which alternatives are tried.
            byte[] command = RasterImageCompressor.compress(rows, width, height, compressionMode);
            if (command == null) {
                Log.e(TAG, "光栅压缩失败");
                return null;
            }

            Log.d(TAG, "光栅指令长度: " + command.length + " bytes");
            return command;

        } catch (Exception e) {
            Log.e(TAG, "转换图像数据失败: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * 将Bitmap转换为打印机图像数据（带阈值）
     *
     * @param bitmap 原始图片
     * @param maxWidth 目标宽度（必须大于0）
     * @param maxHeight 目标高度（0表示按宽度等比缩放）
     * @param threshold 黑白阈值
     * @return byte[] 打印机图像数据
     */
    public static byte[] bitmapToPrinterBytes(Bitmap bitmap, int maxWidth, int maxHeight, int threshold) {
        // Same as the five-argument form with MODE_AUTO; only the threshold differs from the
        // two-size overload.
        return bitmapToPrinterBytes(bitmap, maxWidth, maxHeight, threshold, RasterImageCompressor.MODE_AUTO);
    }

   
    /**
     * Same defaults as the single-Bitmap overload: width 384, height from the aspect ratio,
     * MODE_AUTO.
     */
    public static byte[] printRasterImageFromFile(String path) {
        return printRasterImageFromFile(path, PrinterConstants.PAPER_WIDTH_58MM, 0);
    }

    public static byte[] printRasterImageFromFile(String path, int maxWidth, int maxHeight) {
        return printRasterImageFromFile(path, maxWidth, maxHeight, RasterImageCompressor.MODE_AUTO);
    }

    /**
     * Checks run cheapest first: an empty path, a bad width and a missing file all return null
     * before any decoding. The threshold is fixed at 128 on this path; a caller that needs another
     * value must decode the Bitmap itself and call bitmapToPrinterBytes.
     */
    public static byte[] printRasterImageFromFile(String path, int maxWidth, int maxHeight, int compressionMode) {
        if (path == null || path.isEmpty()) {
            Log.e(TAG, "文件路径为空");
            return null;
        }

        if (maxWidth <= 0) {
            Log.e(TAG, "目标宽度无效: " + maxWidth);
            return null;
        }

        File file = new File(path);
        if (!file.exists()) {
            Log.e(TAG, "文件不存在: " + path);
            return null;
        }

        try {

            // 从文件加载图片（Android通用方法）
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            // BitmapFactory.decodeFile returns null when the file exists but cannot be decoded as
            // an image, and this case is logged separately from a missing file.
            if (bitmap == null) {
                Log.e(TAG, "无法解码图片文件: " + path);
                return null;
            }

            // 转换为打印机数据
            return bitmapToPrinterBytes(bitmap, maxWidth, maxHeight, 128, compressionMode);

        } catch (Exception e) {
            Log.e(TAG, "从文件读取图片失败: " + e.getMessage(), e);
            return null;
        }
    }

 
    /**
     * Takes encoded image bytes in any format BitmapFactory can decode, with width 384 and an
     * aspect-preserving height.
     */
    public static byte[] printRasterImageFromData(byte[] imageData) {
        return printRasterImageFromData(imageData, PrinterConstants.PAPER_WIDTH_58MM, 0);
    }

    public static byte[] printRasterImageFromData(byte[] imageData, int maxWidth, int maxHeight) {
        return printRasterImageFromData(imageData, maxWidth, maxHeight, RasterImageCompressor.MODE_AUTO);
    }

    /**
     * Mirrors the file variant but starts from bytes already in memory. An empty array is rejected
     * before decoding, and the fixed threshold of 128 applies here too.
     */
    public static byte[] printRasterImageFromData(byte[] imageData, int maxWidth, int maxHeight, int compressionMode) {
        if (imageData == null || imageData.length == 0) {
            Log.e(TAG, "图片数据为空");
            return null;
        }

        if (maxWidth <= 0) {
            Log.e(TAG, "目标宽度无效: " + maxWidth);
            return null;
        }

        try {

            // 从字节数据创建Bitmap
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            // decodeByteArray yields null rather than throwing for data it does not recognise as
            // an image.
            if (bitmap == null) {
                Log.e(TAG, "无法解码图片数据");
                return null;
            }

            // 转换为打印机数据
            return bitmapToPrinterBytes(bitmap, maxWidth, maxHeight, 128, compressionMode);

        } catch (Exception e) {
            Log.e(TAG, "从字节数据创建图片失败: " + e.getMessage(), e);
            return null;
        }
    }

 
    /**
     * Raw pixels are read as ARGB_8888 ints in row-major order. Defaults are width 384 and an
     * aspect-preserving height.
     */
    public static byte[] printRasterImageFromPixels(int[] pixels, int inWidth, int inHeight) {
        return printRasterImageFromPixels(pixels, inWidth, inHeight, PrinterConstants.PAPER_WIDTH_58MM, 0);
    }


    public static byte[] printRasterImageFromPixels(int[] pixels, int inWidth, int inHeight,
                                                     int maxWidth, int maxHeight) {
        return printRasterImageFromPixels(pixels, inWidth, inHeight, maxWidth, maxHeight,
                RasterImageCompressor.MODE_AUTO);
    }


    public static byte[] printRasterImageFromPixels(int[] pixels, int inWidth, int inHeight,
                                                     int maxWidth, int maxHeight, int compressionMode) {
        if (pixels == null || pixels.length == 0) {
            Log.e(TAG, "像素数据为空");
            return null;
        }

        if (inWidth <= 0 || inHeight <= 0) {
            Log.e(TAG, "图片尺寸无效: " + inWidth + "x" + inHeight);
            return null;
        }

        if (maxWidth <= 0) {
            Log.e(TAG, "目标宽度无效: " + maxWidth);
            return null;
        }

        // The array must hold exactly one int per pixel: a 10x5 image needs 50 entries, and both
        // shorter and longer arrays are refused.
        if (pixels.length != inWidth * inHeight) {
            Log.e(TAG, "像素数据长度与图片尺寸不匹配");
            return null;
        }

        try {

            // 从像素数据创建Bitmap
            Bitmap bitmap = Bitmap.createBitmap(pixels, inWidth, inHeight, Bitmap.Config.ARGB_8888);
            if (bitmap == null) {
                Log.e(TAG, "无法从像素数据创建图片");
                return null;
            }

            // 转换为打印机数据
            return bitmapToPrinterBytes(bitmap, maxWidth, maxHeight, 128, compressionMode);

        } catch (Exception e) {
            Log.e(TAG, "从像素数据创建图片失败: " + e.getMessage(), e);
            return null;
        }
    }

  

    /**
     * 按宽度调整图片尺寸（高度等比缩放）
     */
    private static Bitmap resizeBitmap(Bitmap bitmap, int targetWidth) {
        // Convenience form that keeps the aspect ratio by passing 0 as the height.
        return resizeBitmap(bitmap, targetWidth, 0);
    }

    /**
     * 调整图片尺寸；未指定高度时保持原始宽高比
     *
     * @param bitmap 原始Bitmap
     * @param targetWidth 目标宽度
     * @param targetHeight 目标高度（0表示按宽度等比缩放）
     * @return 调整后的Bitmap
     */
    private static Bitmap resizeBitmap(Bitmap bitmap, int targetWidth, int targetHeight) {
        // Scales to targetWidth exactly, enlarging as well as shrinking. A 200-wide source with
        // targetWidth 384 is stretched by 1.92, so the width is a target rather than a limit.
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();

        // 计算缩放比例
        float scaleWidth = (float) targetWidth / originalWidth;
        float scaleHeight;

        // 如果指定了高度，使用高度缩放；否则使用宽度缩放
        if (targetHeight > 0) {
            // An explicit height gets its own factor, which can distort the image: 800x600 at
            // 384x200 scales by 0.48 across and about 0.333 down.
            scaleHeight = (float) targetHeight / originalHeight;
        } else {
            // Reusing the width factor keeps the ratio: 800x600 at width 384 gives 0.48 in both
            // directions and a 384x288 result.
            scaleHeight = scaleWidth;
        }

        // 使用矩阵进行缩放
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        // The whole source rectangle is transformed, so the output size is the original size times
        // the scale factors. The filter flag smooths the sampling, which softens edges before
        // thresholding.
        return Bitmap.createBitmap(bitmap, 0, 0, originalWidth, originalHeight, matrix, true);
    }



    /**
     * 将彩色图片转换为灰度图
     *
     * @param bitmap 原始图片
     * @return 灰度图片
     */
    private static Bitmap toGrayscale(Bitmap bitmap) {
        // Builds a new ARGB_8888 bitmap pixel by pixel with getPixel and setPixel, so cost grows
        // with width times height. Alpha is dropped, and every output pixel is opaque grey.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap grayscaleBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(grayscaleBitmap);

        // 灰度处理公式
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bitmap.getPixel(x, y);
                int red = Color.red(pixel);
                int green = Color.green(pixel);
                int blue = Color.blue(pixel);
                // Standard luma weights, the same ones extractMonoRows uses: pure red (255,0,0)
                // gives 76 and pure green gives 149.
                int gray = (int) (0.299 * red + 0.587 * green + 0.114 * blue);

                int grayPixel = Color.rgb(gray, gray, gray);
                grayscaleBitmap.setPixel(x, y, grayPixel);
            }
        }

        return grayscaleBitmap;
    }

    /**
     * 将图片转换为黑白图
     *
     * @param bitmap 原始图片
     * @return 黑白图片
     */
    public static Bitmap convertToBlackAndWhite(Bitmap bitmap) {
        // Returns a new bitmap containing only opaque black and white pixels. A null input returns
        // null without logging.
        if (bitmap == null) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap bwBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // 黑白阈值处理
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bitmap.getPixel(x, y);
                int red = Color.red(pixel);
                int green = Color.green(pixel);
                int blue = Color.blue(pixel);

                // 计算灰度值
                int gray = (red + green + blue) / 3;

                // 阈值处理
                int bwPixel;
                // This preview uses a plain average and a fixed cut-off of 128, unlike the
                // weighted grey value and adjustable threshold used for printing, so the two can
                // disagree. Pure green averages 85 and turns black here, but its grey value is
                // 149, so it prints white at threshold 128.
                if (gray < 128) {
                    bwPixel = Color.BLACK;
                } else {
                    bwPixel = Color.WHITE;
                }

                bwBitmap.setPixel(x, y, bwPixel);
            }
        }

        return bwBitmap;
    }

    /**
     * 将图片字节数据解码为ARGB_8888像素数组
     *
     * @param imageData 图片字节数据
     * @return 像素数组 (int[])，长度为 width * height，格式为 ARGB_8888
     *         返回 null 表示解码失败
     */
    public static int[] decodeImageToPixels(byte[] imageData) {
        // Decodes the whole image but returns only its pixels. The width and height are not
        // returned, so callers need getImageDimensions, which decodes again, to interpret the
        // array.
        if (imageData == null || imageData.length == 0) {
            Log.e(TAG, "图片数据为空");
            return null;
        }

        try {

            // 解码图片为Bitmap
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            if (bitmap == null) {
                Log.e(TAG, "无法解码图片数据");
                return null;
            }

            // 获取图片尺寸
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // 创建像素数组
            int[] pixels = new int[width * height];

            // 获取像素数据 (ARGB_8888 格式)
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

            // With offset 0 and stride equal to width, the array is packed row by row, with pixel
            // (x, y) at index y * width + x. This is the layout printRasterImageFromPixels
            // expects.
            return pixels;

        } catch (Exception e) {
            Log.e(TAG, "解码图片数据失败: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * 获取图片尺寸信息
     *
     * @param imageData 图片字节数据
     * @return 尺寸数组 [width, height]，返回 null 表示解码失败
     */
    public static int[] getImageDimensions(byte[] imageData) {
        // Decodes the full image just to read its size. Null or empty input and undecodable data
        // all give null.
        if (imageData == null || imageData.length == 0) {
            Log.e(TAG, "图片数据为空");
            return null;
        }

        try {

            // 解码图片为Bitmap
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            if (bitmap == null) {
                Log.e(TAG, "无法解码图片数据");
                return null;
            }

            // 获取图片尺寸
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            return new int[]{width, height};

        } catch (Exception e) {
            Log.e(TAG, "获取图片尺寸失败: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * 获取图片宽度
     *
     * @param imageData 图片字节数据
     * @return 宽度值，返回 -1 表示解码失败
     */
    public static int getImageWidth(byte[] imageData) {
        // -1 marks any failure that getImageDimensions reports as null; the same holds for the
        // height getter.
        int[] dimensions = getImageDimensions(imageData);
        return dimensions != null ? dimensions[0] : -1;
    }

    /**
     * 获取图片高度
     *
     * @param imageData 图片字节数据
     * @return 高度值，返回 -1 表示解码失败
     */
    public static int getImageHeight(byte[] imageData) {
        int[] dimensions = getImageDimensions(imageData);
        return dimensions != null ? dimensions[1] : -1;
    }

    /**
     * 从文件路径读取图片数据
     *
     * @param filePath 图片文件路径
     * @return byte[] 图片数据的字节数组，如果读取失败则返回null
     */
    public static byte[] loadImageFromFile(String filePath) {
        // Because of the trim, a path made only of whitespace is rejected here, unlike in
        // printRasterImageFromFile.
        if (filePath == null || filePath.trim().isEmpty()) {
            Log.e(TAG, "文件路径为空");
            return null;
        }

        File imageFile = new File(filePath);
        if (!imageFile.exists()) {
            Log.e(TAG, "文件不存在: " + filePath);
            return null;
        }

        // Existence and readability are checked separately so the log shows which one failed; both
        // cases return null.
        if (!imageFile.canRead()) {
            Log.e(TAG, "文件无法读取: " + filePath);
            return null;
        }

        try (FileInputStream fis = new FileInputStream(imageFile)) {
            // The buffer is sized from File.length() cast to int and filled whole by readFully,
            // and the stream is closed on every path. The bytes are returned undecoded.
            byte[] imageData = new byte[(int) imageFile.length()];
            new DataInputStream(fis).readFully(imageData);

            Log.d(TAG, "成功读取图片文件: " + filePath + ", 大小: " + imageData.length + " 字节");
            return imageData;

        } catch (IOException e) {
            Log.e(TAG, "读取图片文件失败: " + e.getMessage(), e);
            return null;
        } catch (Exception e) {
            Log.e(TAG, "读取图片文件异常: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * 从文件路径读取图片并转换为打印机图像数据
     * 先把文件读入内存，再解码转换
     *
     * @param filePath 图片文件路径
     * @param targetWidth 目标宽度
     * @param targetHeight 目标高度（0=保持比例）
     * @return byte[] 打印机图像数据
     */
    public static byte[] printRasterImageFromFileOptimized(String filePath, int targetWidth, int targetHeight) {
        // 第一步：从文件系统读取图片到内存
        byte[] imageData = loadImageFromFile(filePath);
        // loadImageFromFile has already logged the reason. Width validation, decoding, the fixed
        // threshold of 128 and MODE_AUTO all come from printRasterImageFromData.
        if (imageData == null) {
            return null;
        }

        // 第二步：解码图片
        return printRasterImageFromData(imageData, targetWidth, targetHeight);
    }

}
