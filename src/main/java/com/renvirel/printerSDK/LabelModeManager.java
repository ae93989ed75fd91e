/*
 * Wraps a PrinterConnection with static helpers for label-mode printing. Each helper checks that
 * the handle is connected and validates a few arguments, has JPLCommands build the command bytes,
 * and sends them with a single handle.write call. The boolean that write returns becomes the
 * method's result. The class keeps no state between calls, so nothing here records whether label
 * mode is on or a page has begun; the caller must issue enable, page begin, drawing, page print
 * and disable in whatever order the printer expects. Image helpers first turn file, encoded or
 * pixel data into bitmap bytes with ImageUtils and then send one bitmap command.
 */
package com.renvirel.printerSDK;

import android.util.Log;

import com.renvirel.printerSDK.communication.PrinterConnection;
import com.renvirel.printerSDK.utils.ImageUtils;

public class LabelModeManager {
    /**
     * Every log line in the class uses this tag, so filtering logcat by it shows connection
     * errors, validation rejections and write results for all helpers together.
     */
    private static final String TAG = "LabelModeManager";

    // ========== 标签模式控制 ==========

    /**
     * 启用标签模式
     */
    public static boolean Label_EnableLabelMode(PrinterConnection handle) throws Exception {
        // A missing or disconnected handle returns false rather than throwing, even though this
        // method declares throws Exception. A false result can therefore mean either no connection
        // or a write that reported failure.
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }

        try {
            // The command is built fresh on every call; nothing is cached between the enable and
            // disable helpers.
            byte[] command = JPLCommands.enableLabelMode();
            // The write result is returned unchanged, so true means only that write reported
            // success for these bytes.
            boolean result = handle.write(command);
            if (result) {
                Log.d(TAG, "启用标签模式成功");
            } else {
                Log.e(TAG, "启用标签模式失败");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "启用标签模式异常: " + e.getMessage(), e);
            // Any exception from building or writing the command is rethrown as a new plain
            // Exception carrying only the message text with a prefix. The original exception
            // object appears only in the log call above, so callers must catch Exception and read
            // the message.
            throw new Exception("启用标签模式失败: " + e.getMessage());
        }
    }

    /**
     * 禁用标签模式
     */
    public static boolean Label_DisableLabelMode(PrinterConnection handle) throws Exception {
        // Mirrors Label_EnableLabelMode: false when not connected, the write result otherwise, and
        // a wrapped Exception on any throw.
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }

        try {
            byte[] command = JPLCommands.disableLabelMode();
            boolean result = handle.write(command);
            if (result) {
                Log.d(TAG, "禁用标签模式成功");
            } else {
                Log.e(TAG, "禁用标签模式失败");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "禁用标签模式异常: " + e.getMessage(), e);
            throw new Exception("禁用标签模式失败: " + e.getMessage());
        }
    }

    /**
     * 标签页开始
     */
    public static boolean Label_PageBegin(PrinterConnection handle, int x, int y,
                                       int width, int height, int rotation) throws Exception {
        // The connection check runs before argument validation. Out-of-range arguments on a
        // disconnected handle therefore return false instead of throwing IllegalArgumentException.
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }

        // 参数校验
        if (x < 0 || x > 575) {
            // Accepted ranges are x 0..575, y 0..1199, width 1..576 and height 1..1200, with both
            // ends inclusive. Any value outside them throws before anything is sent.
            throw new IllegalArgumentException("x坐标超出范围(0~575): " + x);
        }
        if (y < 0 || y > 1199) {
            throw new IllegalArgumentException("y坐标超出范围(0~1199): " + y);
        }
        if (width < 1 || width > PrinterConstants.PAPER_WIDTH_80MM) {
            throw new IllegalArgumentException("页宽超出范围(1~576): " + width);
        }
        if (height < 1 || height > 1200) {
            throw new IllegalArgumentException("页高超出范围(1~1200): " + height);
        }
        // The separate range checks still let the right edge pass the limit, so their sum is
        // checked too. For example, x=500 with width=100 passes both single checks, but the sum is
        // 600 and is rejected; x=476 with width=100 gives exactly 576 and is allowed. Only the
        // horizontal sum is tested here: y=1000 with height=1200 passes these checks.
        if (x + width > PrinterConstants.PAPER_WIDTH_80MM) {
            throw new IllegalArgumentException("x+width超出页面宽度限制: " + (x + width));
        }
        // Only 0 and 1 are accepted. Any other rotation value, such as 2 or -1, throws before a
        // command is built.
        if (rotation != 0 && rotation != 1) {
            throw new IllegalArgumentException("旋转角度无效(0或1): " + rotation);
        }

        // The IllegalArgumentExceptions above are thrown outside this try, so they reach the
        // caller as they are. Failures inside the try are rewrapped as a plain Exception.
        try {
            byte[] command = JPLCommands.pageBegin(x, y, width, height, rotation);
            boolean result = handle.write(command);
            if (result) {
                Log.d(TAG, "标签页开始成功: x=" + x + ", y=" + y + ", width=" + width +
                      ", height=" + height + ", rotation=" + rotation);
            } else {
                Log.e(TAG, "标签页开始失败");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "标签页开始异常: " + e.getMessage(), e);
            // As in the enable and disable helpers, the wrapped exception keeps only the message
            // text.
            throw new Exception("标签页开始失败: " + e.getMessage());
        }
    }

    // ========== 标签页操作 ==========

    /**
     * 回退纸张到打印位置
     */
    public static boolean Label_BackPaperToPrintPosition(PrinterConnection handle) {
        // From here on the helpers declare no checked exception. Every failure, whether no
        // connection, a rejected argument or a thrown exception, is reported as false.
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }

        try {
            byte[] command = JPLCommands.backPaperToPrintPosition();
            boolean result = handle.write(command);
            if (result) {
                Log.d(TAG, "回退纸张到打印位置成功");
            } else {
                Log.e(TAG, "回退纸张到打印位置失败");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "回退纸张到打印位置异常: " + e.getMessage(), e);
            // The exception is logged with its stack trace and then swallowed, so the caller sees
            // the same false as for a failed write.
            return false;
        }
    }

    /**
     * 标签页打印
     */
    public static boolean Label_PagePrint(PrinterConnection handle) {
        // Delegates with a count of 1, which takes the single-copy branch below and sends the
        // no-argument pagePrint command.
        return Label_PagePrint(handle, 1);
    }

    public static boolean Label_PagePrint(PrinterConnection handle, int printNum) {
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }

        try {
            byte[] command;
            // Only a count of exactly 1 selects the no-argument command. Every other value,
            // including 0 and negatives, is passed to pagePrint(int) with no range check here.
            if (printNum == 1) {
                // 单份
                command = JPLCommands.pagePrint();
            } else {
                // 指定份数
                command = JPLCommands.pagePrint(printNum);
            }

            // One write sends the whole print command whatever the count; copies are not looped on
            // this side.
            boolean result = handle.write(command);
            if (result) {
                Log.d(TAG, "标签页打印成功: 份数=" + printNum);
            } else {
                Log.e(TAG, "标签页打印失败");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "标签页打印异常: " + e.getMessage(), e);
            return false;
        }
    }

    // ========== 标签内容绘制 ==========

    /**
     * 标签文本绘制 (基础字体)
     */
    public static boolean Label_DrawText(PrinterConnection handle, int x, int y, String text) {
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }

        // Null and empty text are both rejected before any command is built. The false result
        // looks the same as for a missing connection, so only the log tells them apart.
        if (text == null || text.isEmpty()) {
            Log.e(TAG, "文本内容为空");
            return false;
        }

        try {
            // The coordinates are passed on without checks. The page bounds enforced in
            // Label_PageBegin are not applied to drawing calls.
            byte[] command = JPLCommands.drawText(x, y, text);
            boolean result = handle.write(command);
            if (result) {
                // The full text is written to the debug log on success, so long or sensitive
                // strings appear in logcat as they are.
                Log.d(TAG, "标签文本绘制成功: x=" + x + ", y=" + y + ", text=" + text);
            } else {
                Log.e(TAG, "标签文本绘制失败");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "标签文本绘制异常: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * 标签文本绘制 (可选字体)
     */
    public static boolean Label_DrawText(PrinterConnection handle, int x, int y,
                                      int fontHeight, int fontType, String text) {
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }

        if (text == null || text.isEmpty()) {
            Log.e(TAG, "文本内容为空");
            return false;
        }

        try {
            // fontHeight and fontType are forwarded as given; any range rule for them lives in
            // JPLCommands or the printer, not here.
            byte[] command = JPLCommands.drawText(x, y, fontHeight, fontType, text);
            boolean result = handle.write(command);
            if (result) {
                Log.d(TAG, "标签文本绘制成功: x=" + x + ", y=" + y + ", fontHeight=" + fontHeight +
                      ", fontType=" + fontType + ", text=" + text);
            } else {
                Log.e(TAG, "标签文本绘制失败");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "标签文本绘制异常: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * 标签文本绘制 (UTF-8 + 基础字体)
     */
    public static boolean Label_DrawTextInUTF8(PrinterConnection handle, int x, int y, String text) {
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }

        if (text == null || text.isEmpty()) {
            Log.e(TAG, "文本内容为空");
            return false;
        }

        try {
            // Apart from the log wording, this differs from Label_DrawText only in calling the
            // UTF-8 command builder; any text encoding is done inside JPLCommands.
            byte[] command = JPLCommands.drawTextInUTF8(x, y, text);
            boolean result = handle.write(command);
            if (result) {
                Log.d(TAG, "标签UTF-8文本绘制成功: x=" + x + ", y=" + y + ", text=" + text);
            } else {
                Log.e(TAG, "标签UTF-8文本绘制失败");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "标签UTF-8文本绘制异常: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * 标签文本绘制 (UTF-8 + 可选字体)
     */
    public static boolean Label_DrawTextInUTF8(PrinterConnection handle, int x, int y,
                                            int fontHeight, int fontType, String text) {
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }

        if (text == null || text.isEmpty()) {
            Log.e(TAG, "文本内容为空");
            return false;
        }

        try {
            // Same flow as the UTF-8 basic variant, with fontHeight and fontType forwarded
            // unchecked.
            byte[] command = JPLCommands.drawTextInUTF8(x, y, fontHeight, fontType, text);
            boolean result = handle.write(command);
            if (result) {
                Log.d(TAG, "标签UTF-8文本绘制成功: x=" + x + ", y=" + y + ", fontHeight=" + fontHeight +
                      ", fontType=" + fontType + ", text=" + text);
            } else {
                Log.e(TAG, "标签UTF-8文本绘制失败");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "标签UTF-8文本绘制异常: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * 标签文本绘制 (GBK + 基础字体)
     */
    public static boolean Label_DrawTextInGBK(PrinterConnection handle, int x, int y, String text) {
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }

        if (text == null || text.isEmpty()) {
            Log.e(TAG, "文本内容为空");
            return false;
        }

        try {
            // Same guard and write flow as the other text helpers, but builds the GBK variant of
            // the command.
            byte[] command = JPLCommands.drawTextInGBK(x, y, text);
            boolean result = handle.write(command);
            if (result) {
                Log.d(TAG, "标签GBK文本绘制成功: x=" + x + ", y=" + y + ", text=" + text);
            } else {
                Log.e(TAG, "标签GBK文本绘制失败");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "标签GBK文本绘制异常: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * 标签文本绘制 (GBK + 可选字体)
     */
    public static boolean Label_DrawTextInGBK(PrinterConnection handle, int x, int y,
                                           int fontHeight, int fontType, String text) {
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }

        if (text == null || text.isEmpty()) {
            Log.e(TAG, "文本内容为空");
            return false;
        }

        try {
            // The GBK variant with an explicit font, again forwarding fontHeight and fontType
            // without checks.
            byte[] command = JPLCommands.drawTextInGBK(x, y, fontHeight, fontType, text);
            boolean result = handle.write(command);
            if (result) {
                Log.d(TAG, "标签GBK文本绘制成功: x=" + x + ", y=" + y + ", fontHeight=" + fontHeight +
                      ", fontType=" + fontType + ", text=" + text);
            } else {
                Log.e(TAG, "标签GBK文本绘制失败");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "标签GBK文本绘制异常: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * 标签条形码绘制 (基本版本)
     */
    public static boolean Label_DrawBarcode(PrinterConnection handle, int x, int y,
                                         int barcodeType, int barcodeHeight,
                                         int unitWidth, int rotate, String data) {
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }

        // Empty barcode data is rejected here. Whether the data suits barcodeType is not checked
        // in this class.
        if (data == null || data.isEmpty()) {
            Log.e(TAG, "条形码数据为空");
            return false;
        }

        try {
            // barcodeType, barcodeHeight, unitWidth and rotate all go to the builder unvalidated.
            byte[] command = JPLCommands.drawBarcode(x, y, barcodeType, barcodeHeight, unitWidth, rotate, data);
            boolean result = handle.write(command);
            if (result) {
                Log.d(TAG, "标签条形码绘制成功: x=" + x + ", y=" + y +
                      ", type=" + barcodeType + ", data=" + data);
            } else {
                Log.e(TAG, "标签条形码绘制失败");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "标签条形码绘制异常: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * 标签条形码绘制 (简化版本，使用默认参数)
     */
    public static boolean Label_DrawBarcode(PrinterConnection handle, int x, int y,
                                         int barcodeType, String data) {
        // Fills barcodeHeight=80, unitWidth=2 and rotate=0 by position. For example,
        // Label_DrawBarcode(h, 10, 20, t, "123") sends exactly what Label_DrawBarcode(h, 10, 20,
        // t, 80, 2, 0, "123") sends.
        return Label_DrawBarcode(handle, x, y, barcodeType, PrinterConstants.LABEL_BARCODE_HEIGHT_DEFAULT,
                PrinterConstants.LABEL_BARCODE_UNIT_WIDTH_2, 0, data);
    }

    /**
     * 标签条形码绘制时控制字文本打印位置
     */
    public static boolean Label_SetBarcodeTextPosition(PrinterConnection handle, int position) {
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }

        try {
            // Sends its own standalone command; position is not validated, and the class keeps no
            // record of the setting for later barcode calls.
            byte[] command = JPLCommands.setBarcodeTextPosition(position);
            boolean result = handle.write(command);
            if (result) {
                Log.d(TAG, "条形码文本位置设置成功: position=" + position);
            } else {
                Log.e(TAG, "条形码文本位置设置失败");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "条形码文本位置设置异常: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * 标签二维码绘制 (基本版本)
     */
    public static boolean Label_DrawQRCode(PrinterConnection handle, int x, int y,
                                        int version, int eccLevel, int unitWidth,
                                        int rotate, String data) {
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }

        if (data == null || data.isEmpty()) {
            Log.e(TAG, "二维码数据为空");
            return false;
        }

        try {
            // version, eccLevel, unitWidth and rotate are passed through unchecked. Only empty
            // data and a missing connection are caught above.
            byte[] command = JPLCommands.drawQRCode(x, y, version, eccLevel, unitWidth, rotate, data);
            boolean result = handle.write(command);
            if (result) {
                Log.d(TAG, "标签二维码绘制成功: x=" + x + ", y=" + y +
                      ", version=" + version + ", ecc=" + eccLevel + ", data=" + data);
            } else {
                Log.e(TAG, "标签二维码绘制失败");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "标签二维码绘制异常: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * 标签二维码绘制 (简化版本，使用默认参数)
     */
    public static boolean Label_DrawQRCode(PrinterConnection handle, int x, int y, String data) {
        // Fills version=0, eccLevel=2, unitWidth=3 and rotate=0 by position before delegating to
        // the full QR helper.
        return Label_DrawQRCode(handle, x, y, 0, 2, 3, 0, data);
    }

    /**
     * 标签 PDF417 码绘制 (基本版本)
     */
    public static boolean Label_DrawPDF417Code(PrinterConnection handle, int x, int y,
                                            int colNum, int eccLevel, int lwRatio,
                                            int unitWidth, int rotate, String data) {
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }

        if (data == null || data.isEmpty()) {
            Log.e(TAG, "PDF417数据为空");
            return false;
        }

        try {
            // All five PDF417 layout parameters go to the builder as given; the log line records
            // only position and data.
            byte[] command = JPLCommands.drawPDF417Code(x, y, colNum, eccLevel, lwRatio, unitWidth, rotate, data);
            boolean result = handle.write(command);
            if (result) {
                Log.d(TAG, "标签PDF417码绘制成功: x=" + x + ", y=" + y +
                      ", data=" + data);
            } else {
                Log.e(TAG, "标签PDF417码绘制失败");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "标签PDF417码绘制异常: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * 标签 PDF417 码绘制 (简化版本，使用默认参数)
     */
    public static boolean Label_DrawPDF417Code(PrinterConnection handle, int x, int y, String data) {
        // Fills colNum=1 (the smallest that drawPDF417Code accepts), eccLevel=2, lwRatio=3,
        // unitWidth=3 and rotate=0 by position before delegating.
        return Label_DrawPDF417Code(handle, x, y, 1, 2, 3, 3, 0, data);
    }

    /**
     * 标签图片绘制 (从文件路径加载)
     */
    public static boolean Label_DrawImageFromFile(PrinterConnection handle, int x, int y, String imagePath) {
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }

        // Trimming rejects a path made only of whitespace, but the untrimmed path is what gets
        // loaded and logged.
        if (imagePath == null || imagePath.trim().isEmpty()) {
            Log.e(TAG, "图片路径为空");
            return false;
        }

        try {
            // 1. 从文件加载图片数据
            byte[] imageData = ImageUtils.loadImageFromFile(imagePath);
            // A null or zero-length result from the loader ends the call with false before any
            // decoding is tried.
            if (imageData == null || imageData.length == 0) {
                Log.e(TAG, "无法读取图片文件: " + imagePath);
                return false;
            }

            // 2. 解码为像素数组
            int[] pixels = ImageUtils.decodeImageToPixels(imageData);
            // Decoding failure, shown as null or empty pixels, stops the call before the size is
            // read.
            if (pixels == null || pixels.length == 0) {
                Log.e(TAG, "无法解码图片数据: " + imagePath);
                return false;
            }

            // 3. 获取图片尺寸
            int width = ImageUtils.getImageWidth(imageData);
            // Width and height are read again from the encoded bytes, separately from the decode.
            // Unlike the pixel-array helpers, this path never compares pixels.length with
            // width*height.
            int height = ImageUtils.getImageHeight(imageData);

            // 4. 使用ImageUtils.printRasterImageFromPixels转换为位图数据
            byte[] bitmapData = ImageUtils.printRasterImageFromPixels(pixels, width, height);
            // An empty conversion result is treated as failure, so a zero-length bitmap command is
            // never sent.
            if (bitmapData == null || bitmapData.length == 0) {
                Log.e(TAG, "无法转换图片为位图格式: " + imagePath);
                return false;
            }

            // 5. 绘制到标签
            byte[] command = JPLCommands.drawBitmap(x, y, width, height, bitmapData);
            // The bitmap command carries the same width and height that were read from the image
            // data.
            boolean result = handle.write(command);
            if (result) {
                Log.d(TAG, "标签图片绘制成功: x=" + x + ", y=" + y +
                      ", width=" + width + ", height=" + height + ", path=\"" + imagePath + "\"");
            } else {
                Log.e(TAG, "标签图片绘制失败");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "标签图片绘制异常: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * 标签图片绘制 (从内存数据)
     */
    public static boolean Label_DrawImageFromData(PrinterConnection handle, int x, int y, byte[] imageData) {
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }

        // The same pipeline as Label_DrawImageFromFile without the file step: decode, read size,
        // convert, draw.
        if (imageData == null || imageData.length == 0) {
            Log.e(TAG, "图片数据为空");
            return false;
        }

        try {
            // 1. 解码为像素数组
            int[] pixels = ImageUtils.decodeImageToPixels(imageData);
            // A null or empty pixel array from the decoder ends the call with false.
            if (pixels == null || pixels.length == 0) {
                Log.e(TAG, "无法解码图片数据");
                return false;
            }

            // 2. 获取图片尺寸
            int width = ImageUtils.getImageWidth(imageData);
            // As in the file variant, the size comes from the encoded bytes and is not checked
            // against the decoded pixel count.
            int height = ImageUtils.getImageHeight(imageData);

            // 3. 使用ImageUtils.printRasterImageFromPixels转换为位图数据
            byte[] bitmapData = ImageUtils.printRasterImageFromPixels(pixels, width, height);
            if (bitmapData == null || bitmapData.length == 0) {
                Log.e(TAG, "无法转换图片为位图格式");
                return false;
            }

            // 4. 绘制到标签
            byte[] command = JPLCommands.drawBitmap(x, y, width, height, bitmapData);
            // Success is logged with the encoded input size, not the bitmap size.
            boolean result = handle.write(command);
            if (result) {
                Log.d(TAG, "标签图片绘制成功: x=" + x + ", y=" + y +
                      ", width=" + width + ", height=" + height + ", dataSize=" + imageData.length);
            } else {
                Log.e(TAG, "标签图片绘制失败");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "标签图片绘制异常: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * 标签图片绘制 (从像素数组)
     */
    public static boolean Label_DrawImageFromPixels(PrinterConnection handle, int x, int y,
                                                 int[] pixels, int width, int height) {
        // The caller supplies raw pixels and their size, so this helper validates them itself
        // before converting.
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }

        if (pixels == null || pixels.length == 0) {
            Log.e(TAG, "像素数据为空");
            return false;
        }

        // Zero or negative sizes are rejected before the product is used in the length check
        // below.
        if (width <= 0 || height <= 0) {
            Log.e(TAG, "图片尺寸无效: width=" + width + ", height=" + height);
            return false;
        }

        // The array length must equal width times height exactly. For example, width 3 and height
        // 2 need 6 entries, and arrays of 5 or 7 are rejected.
        if (pixels.length != width * height) {
            Log.e(TAG, "像素数据长度与尺寸不匹配: pixels.length=" + pixels.length +
                  ", width*height=" + (width * height));
            return false;
        }

        try {
            // 1. 使用ImageUtils.printRasterImageFromPixels转换为位图数据
            byte[] bitmapData = ImageUtils.printRasterImageFromPixels(pixels, width, height);
            // An empty conversion result is treated as failure, so no bitmap command is sent.
            if (bitmapData == null || bitmapData.length == 0) {
                Log.e(TAG, "无法转换像素数据为位图格式");
                return false;
            }

            // 2. 绘制到标签
            byte[] command = JPLCommands.drawBitmap(x, y, width, height, bitmapData);
            boolean result = handle.write(command);
            if (result) {
                Log.d(TAG, "标签图片绘制成功: x=" + x + ", y=" + y +
                      ", width=" + width + ", height=" + height + ", pixels=" + pixels.length);
            } else {
                Log.e(TAG, "标签图片绘制失败");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "标签图片绘制异常: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * 标签 点阵图片绘制 (支持多种显示类型)
     */
    public static boolean Label_DrawImageAdvanced(PrinterConnection handle, int x, int y,
                                               int[] pixels, int width, int height,
                                               int showType) {
        // Validation matches Label_DrawImageFromPixels: connection, non-empty pixels, positive
        // size and an exact width*height length.
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }

        if (pixels == null || pixels.length == 0) {
            Log.e(TAG, "像素数据为空");
            return false;
        }

        if (width <= 0 || height <= 0) {
            Log.e(TAG, "图片尺寸无效: width=" + width + ", height=" + height);
            return false;
        }

        // For example, width 4 and height 3 require 12 pixel entries.
        if (pixels.length != width * height) {
            Log.e(TAG, "像素数据长度与尺寸不匹配: pixels.length=" + pixels.length +
                  ", width*height=" + (width * height));
            return false;
        }

        try {
            // 1. 使用ImageUtils.printRasterImageFromPixels转换为位图数据
            byte[] bitmapData = ImageUtils.printRasterImageFromPixels(pixels, width, height);
            if (bitmapData == null || bitmapData.length == 0) {
                Log.e(TAG, "无法转换像素数据为位图格式");
                return false;
            }

            // 2. 绘制到标签（高级版本，支持显示类型）
            byte[] command = JPLCommands.drawBitmapAdvanced(x, y, width, height, showType, bitmapData);
            // The only difference from Label_DrawImageFromPixels is that showType is forwarded,
            // unchecked, to the advanced bitmap builder.
            boolean result = handle.write(command);
            if (result) {
                // showType is logged in hex; for example, 16 appears as 0x10.
                Log.d(TAG, "标签高级图片绘制成功: x=" + x + ", y=" + y +
                      ", width=" + width + ", height=" + height +
                      ", showType=0x" + Integer.toHexString(showType) +
                      ", pixels=" + pixels.length);
            } else {
                Log.e(TAG, "标签高级图片绘制失败");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "标签高级图片绘制异常: " + e.getMessage(), e);
            return false;
        }
    }

    // ========== 标签图形绘制 ==========

    /**
     * 标签线绘制 (基本版)
     */
    public static boolean Label_DrawLine(PrinterConnection handle, int startX, int startY,
                                      int endX, int endY) {
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }

        try {
            // The endpoints are passed as given. There is no bounds or ordering check, so end
            // points left of or above the start go through unchanged.
            byte[] command = JPLCommands.drawLine(startX, startY, endX, endY);
            boolean result = handle.write(command);
            if (result) {
                Log.d(TAG, "标签线段绘制成功: (" + startX + "," + startY + ") -> (" + endX + "," + endY + ")");
            } else {
                Log.e(TAG, "标签线段绘制失败");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "标签线段绘制异常: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * 标签线绘制 (高级版)
     */
    public static boolean Label_DrawLine(PrinterConnection handle, int startX, int startY,
                                      int endX, int endY, int width, int color) {
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }

        try {
            // Line width and color are forwarded without range checks.
            byte[] command = JPLCommands.drawLine(startX, startY, endX, endY, width, color);
            boolean result = handle.write(command);
            if (result) {
                Log.d(TAG, "标签高级线段绘制成功: (" + startX + "," + startY + ") -> (" + endX + "," + endY +
                      "), width=" + width + ", color=" + color);
            } else {
                Log.e(TAG, "标签高级线段绘制失败");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "标签高级线段绘制异常: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * 标签矩形绘制 (基本版)
     */
    public static boolean Label_DrawRect(PrinterConnection handle, int left, int top,
                                      int right, int bottom) {
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }

        try {
            // Corners are not reordered or validated, so a left value greater than right reaches
            // the builder as given.
            byte[] command = JPLCommands.drawRect(left, top, right, bottom);
            boolean result = handle.write(command);
            if (result) {
                Log.d(TAG, "标签矩形绘制成功: (" + left + "," + top + ") -> (" + right + "," + bottom + ")");
            } else {
                Log.e(TAG, "标签矩形绘制失败");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "标签矩形绘制异常: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * 标签矩形绘制 (高级版)
     */
    public static boolean Label_DrawRect(PrinterConnection handle, int left, int top,
                                      int right, int bottom, int width, int color) {
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }

        try {
            // The border width and color are forwarded unchecked, just like the advanced line
            // helper.
            byte[] command = JPLCommands.drawRect(left, top, right, bottom, width, color);
            boolean result = handle.write(command);
            if (result) {
                Log.d(TAG, "标签高级矩形绘制成功: (" + left + "," + top + ") -> (" + right + "," + bottom +
                      "), width=" + width + ", color=" + color);
            } else {
                Log.e(TAG, "标签高级矩形绘制失败");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "标签高级矩形绘制异常: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * 标签填充框绘制
     */
    public static boolean Label_DrawBox(PrinterConnection handle, int left, int top,
                                     int right, int bottom, int color) {
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }

        try {
            // Same corner handling as Label_DrawRect. The color value is forwarded as given and
            // also appears in the success log.
            byte[] command = JPLCommands.drawBox(left, top, right, bottom, color);
            boolean result = handle.write(command);
            if (result) {
                Log.d(TAG, "标签填充框绘制成功: (" + left + "," + top + ") -> (" + right + "," + bottom + "), color=" + color);
            } else {
                Log.e(TAG, "标签填充框绘制失败");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "标签填充框绘制异常: " + e.getMessage(), e);
            return false;
        }
    }
}
