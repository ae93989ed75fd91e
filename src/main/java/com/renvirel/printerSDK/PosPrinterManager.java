/*
 * Turns high-level printing requests into command bytes and writes them over a caller-supplied
 * PrinterConnection, holding no state of its own. Each method first checks that the handle is
 * non-null and connected, then validates its own input. It gets bytes from PrinterCommands,
 * ImageUtils or PrinterConstants, sends them with a single handle.write call and returns that
 * call's boolean. Overloads only fill in defaults and delegate to the fullest variant. Setters
 * just send a command, and nothing in this class records what was set, so the printer receives
 * commands in exactly the order callers issue them on a handle. Only transmitStatus reads a reply
 * back.
 */
package com.renvirel.printerSDK;

import android.graphics.Bitmap;
import android.util.Log;

import com.renvirel.printerSDK.communication.PrinterConnection;
import com.renvirel.printerSDK.utils.ImageUtils;

/**
 * POS打印机管理类
 * 提供高层API封装PrinterConnection和PrinterCommands
 * 所有方法在打印机未连接时直接返回失败
 */
public class PosPrinterManager {
    
    /**
     * Log tag shared by all methods. The guarded methods log failures at error level and successes
     * at debug level, while many of the short setters further down log nothing at all.
     */
    private static final String TAG = "PosPrinterManager";
    
    // ==================== 文本打印 ====================
    
    public static boolean printText(PrinterConnection handle, String text) {
        // The connection check runs before input validation, so a null handle combined with null
        // text logs the not-connected message. Every wrapper here uses this order and returns the
        // same false for both cases.
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }
        // Null and empty strings are rejected before any command is built, so
        // PrinterCommands.printText never receives them. A single space still passes and is sent.
        if (text == null || text.isEmpty()) {
            Log.e(TAG, "文本内容为空");
            return false;
        }
        try {
            // Converting the string to bytes is left entirely to PrinterCommands.printText. This
            // method adds nothing to the returned array before writing it.
            byte[] cmd = PrinterCommands.printText(text);
            // The write result is the method's result, and the branch below only logs it. The
            // success log includes the full text at debug level.
            boolean result = handle.write(cmd);
            if (result) {
                Log.d(TAG, "文本打印成功: " + text);
            } else {
                Log.e(TAG, "文本打印失败");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "文本打印异常: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * Same checks, single write and catch as printText. Only the builder differs, so the byte
     * conversion lives wholly in PrinterCommands.printTextInUTF8.
     */
    public static boolean printTextInUTF8(PrinterConnection handle, String text) {
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }
        if (text == null || text.isEmpty()) {
            Log.e(TAG, "文本内容为空");
            return false;
        }
        try {
            byte[] cmd = PrinterCommands.printTextInUTF8(text);
            boolean result = handle.write(cmd);
            if (result) {
                Log.d(TAG, "UTF-8文本打印成功: " + text);
            } else {
                Log.e(TAG, "UTF-8文本打印失败");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "UTF-8文本打印异常: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * Same flow as printText, with the bytes produced by PrinterCommands.printTextInGBK. Empty or
     * null text is refused before that builder runs.
     */
    public static boolean printTextInGBK(PrinterConnection handle, String text) {
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }
        if (text == null || text.isEmpty()) {
            Log.e(TAG, "文本内容为空");
            return false;
        }
        try {
            byte[] cmd = PrinterCommands.printTextInGBK(text);
            boolean result = handle.write(cmd);
            if (result) {
                Log.d(TAG, "GBK文本打印成功: " + text);
            } else {
                Log.e(TAG, "GBK文本打印失败");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "GBK文本打印异常: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * Same flow as printText, with the bytes produced by PrinterCommands.printTextInBIG5. Only the
     * log labels differ from the other text variants.
     */
    public static boolean printTextInBIG5(PrinterConnection handle, String text) {
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }
        if (text == null || text.isEmpty()) {
            Log.e(TAG, "文本内容为空");
            return false;
        }
        try {
            byte[] cmd = PrinterCommands.printTextInBIG5(text);
            boolean result = handle.write(cmd);
            if (result) {
                Log.d(TAG, "BIG5文本打印成功: " + text);
            } else {
                Log.e(TAG, "BIG5文本打印失败");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "BIG5文本打印异常: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * 打印字符串（Shift_JIS编码）
     */
    public static boolean printTextInShiftJIS(PrinterConnection handle, String text) {
        // Same guard order as printText: connection first, then non-empty text. Only after both
        // pass is PrinterCommands.printTextInShiftJIS asked for bytes.
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }
        if (text == null || text.isEmpty()) {
            Log.e(TAG, "文本内容为空");
            return false;
        }
        try {
            byte[] cmd = PrinterCommands.printTextInShiftJIS(text);
            boolean result = handle.write(cmd);
            if (result) {
                Log.d(TAG, "Shift_JIS文本打印成功: " + text);
            } else {
                Log.e(TAG, "Shift_JIS文本打印失败");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "Shift_JIS文本打印异常: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * 打印字符串（EUC-KR编码）
     */
    public static boolean printTextInEUCKR(PrinterConnection handle, String text) {
        // Same flow as the other encoded text printers. An exception thrown while
        // PrinterCommands.printTextInEUCKR converts the string is caught below and reported as
        // false.
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }
        if (text == null || text.isEmpty()) {
            Log.e(TAG, "文本内容为空");
            return false;
        }
        try {
            byte[] cmd = PrinterCommands.printTextInEUCKR(text);
            boolean result = handle.write(cmd);
            if (result) {
                Log.d(TAG, "EUC-KR文本打印成功: " + text);
            } else {
                Log.e(TAG, "EUC-KR文本打印失败");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "EUC-KR文本打印异常: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * 打印一行左右分列文本（可指定打印区宽度和字符宽度，单位：点）
     */
    public static boolean printTextLineLeftRight(PrinterConnection handle, String left, String right,
                                                 int areaWidthDots, int charWidthDots) {
        // Unlike the single-string printers, left and right are not checked here. Null or empty
        // values go straight to PrinterCommands.printTextLineLeftRight, and if that throws, the
        // catch below returns false.
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }
        try {
            // Both widths are in dots and are only forwarded. How the two strings are placed
            // within the area is worked out in PrinterCommands, not here.
            byte[] cmd = PrinterCommands.printTextLineLeftRight(left, right, areaWidthDots, charWidthDots);
            boolean result = handle.write(cmd);
            if (result) {
                Log.d(TAG, "分列文本打印成功: " + left + " | " + right);
            } else {
                Log.e(TAG, "分列文本打印失败");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "分列文本打印异常: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * 打印一行左右分列文本（使用默认打印区宽度和字符宽度）
     */
    public static boolean printTextLineLeftRight(PrinterConnection handle, String left, String right) {
        // Supplies the class constants 576 and 12 declared at the bottom. Java allows this forward
        // reference because they are static fields read inside a method body.
        return printTextLineLeftRight(handle, left, right, DEFAULT_PAPER_WIDTH_DOTS, DEFAULT_CHAR_WIDTH_DOTS);
    }
    
    /**
     * 打印NV位图
     * 
     * @param handle 打印机连接句柄
     * @param number 位图编号
     * @param mode 打印模式
     * @return 是否打印成功
     */
    public static boolean printNvBitmap(PrinterConnection handle, int number, int mode) {
        // number and mode are forwarded without range checks. The success log records both, so a
        // result can be matched to the arguments that produced it.
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }
        
        try {
            byte[] cmd = PrinterCommands.printNvBitmap(number, mode);
            boolean result = handle.write(cmd);
            if (result) {
                Log.d(TAG, "NV位图打印成功: number=" + number + ", mode=" + mode);
            } else {
                Log.e(TAG, "NV位图打印失败");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "NV位图打印异常: " + e.getMessage(), e);
            return false;
        }
    }
    
    
    // ==================== 图片打印 ====================

    public static boolean printImage(PrinterConnection handle, Bitmap bitmap) {
        // The whole bitmap is converted by ImageUtils.bitmapToPrinterBytes before anything is
        // written. A conversion that fails or throws therefore sends no bytes at all.
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }
        if (bitmap == null) {
            Log.e(TAG, "图片为空");
            return false;
        }
        try {
            byte[] data = ImageUtils.bitmapToPrinterBytes(bitmap);
            // A null or zero-length result counts as a failed conversion and returns false without
            // calling write, so an empty array is never written.
            if (data == null || data.length == 0) {
                Log.e(TAG, "图片转换失败");
                return false;
            }
            boolean result = handle.write(data);
            if (result) {
                Log.d(TAG, "图片打印成功");
            } else {
                Log.e(TAG, "图片打印失败");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "图片打印异常: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * 从文件路径加载图片并打印（使用默认参数）
     */
    public static boolean printRasterImageFromFile(PrinterConnection handle, String filePath) {
        // This is the start of a default chain. It fills maxWidth 384 and maxHeight 0, the
        // four-argument overload adds compressionMode 3, and the five-argument overload does the
        // work. So printRasterImageFromFile(h, p) behaves like printRasterImageFromFile(h, p, 384,
        // 0, 3).
        return printRasterImageFromFile(handle, filePath, PrinterConstants.PAPER_WIDTH_58MM, 0);
    }
    
    /**
     * 从文件路径加载图片并打印（可指定大小）
     * 
     * @param handle 打印机连接句柄
     * @param filePath 图片文件路径
     * @param maxWidth 目标宽度（像素）
     * @param maxHeight 目标高度（像素）
     */
    public static boolean printRasterImageFromFile(PrinterConnection handle, String filePath, int maxWidth, int maxHeight) {
        // Adds only compressionMode 3 and forwards the two sizes exactly as given.
        return printRasterImageFromFile(handle, filePath, maxWidth, maxHeight, PrinterConstants.RASTER_COMPRESSION_AUTO);
    }
    
    /**
     * 从文件路径加载图片并打印（可指定大小、压缩模式）
     * 
     * @param handle 打印机连接句柄
     * @param filePath 图片文件路径
     * @param maxWidth 目标宽度（像素）
     * @param maxHeight 目标高度（像素）
     * @param compressionMode 压缩模式
     */
    public static boolean printRasterImageFromFile(PrinterConnection handle, String filePath, int maxWidth, int maxHeight, int compressionMode) {
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }
        
        // Because of trim(), a path of only spaces, such as three blanks, counts as empty and is
        // refused. The path that is passed on is the original, untrimmed string.
        if (filePath == null || filePath.trim().isEmpty()) {
            Log.e(TAG, "文件路径为空");
            return false;
        }
        
        try {
            // Loading the file, sizing it to maxWidth and maxHeight, and encoding the result all
            // happen in ImageUtils. What a maxHeight of 0 means is decided there.
            byte[] data = ImageUtils.printRasterImageFromFile(filePath, maxWidth, maxHeight, compressionMode);
            // A failed load or decode shows up either as null or empty data here or as an
            // exception caught below. The path is included in the log so the failing file can be
            // identified.
            if (data == null || data.length == 0) {
                Log.e(TAG, "图片文件转换失败: " + filePath);
                return false;
            }
            
            boolean result = handle.write(data);
            if (result) {
                Log.d(TAG, "图片文件打印成功: " + filePath);
            } else {
                Log.e(TAG, "图片文件打印失败");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "图片文件打印异常: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * 从字节数组加载图片并打印（使用默认参数）
     */
    public static boolean printRasterImageFromData(PrinterConnection handle, byte[] imageData) {
        // Same defaults as the file variant: maxWidth 384 and maxHeight 0 here, then
        // compressionMode 3 from the next overload.
        return printRasterImageFromData(handle, imageData, PrinterConstants.PAPER_WIDTH_58MM, 0);
    }
    
    /**
     * 从字节数组加载图片并打印（可指定大小）
     * 
     * @param handle 打印机连接句柄
     * @param imageData 图片字节数组
     * @param maxWidth 目标宽度（像素）
     * @param maxHeight 目标高度（像素）
     */
    public static boolean printRasterImageFromData(PrinterConnection handle, byte[] imageData, int maxWidth, int maxHeight) {
        // Adds compressionMode 3 and forwards everything else unchanged to the five-argument
        // variant.
        return printRasterImageFromData(handle, imageData, maxWidth, maxHeight, PrinterConstants.RASTER_COMPRESSION_AUTO);
    }
    
    /**
     * 从字节数组加载图片并打印（可指定大小、压缩模式）
     * 
     * @param handle 打印机连接句柄
     * @param imageData 图片字节数组
     * @param maxWidth 目标宽度（像素）
     * @param maxHeight 目标高度（像素）
     * @param compressionMode 压缩模式
     */
    public static boolean printRasterImageFromData(PrinterConnection handle, byte[] imageData, int maxWidth, int maxHeight, int compressionMode) {
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }
        
        // Null and zero-length input is refused before decoding. The caller's array is handed to
        // ImageUtils directly, and this method makes no copy of it.
        if (imageData == null || imageData.length == 0) {
            Log.e(TAG, "图片数据为空");
            return false;
        }
        
        try {
            // Decoding, scaling and compression all happen inside
            // ImageUtils.printRasterImageFromData. This method only checks the result and writes
            // it.
            byte[] data = ImageUtils.printRasterImageFromData(imageData, maxWidth, maxHeight, compressionMode);
            if (data == null || data.length == 0) {
                Log.e(TAG, "图片数据转换失败");
                return false;
            }
            
            boolean result = handle.write(data);
            if (result) {
                Log.d(TAG, "图片数据打印成功");
            } else {
                Log.e(TAG, "图片数据打印失败");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "图片数据打印异常: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * 从像素数组加载图片并打印（使用默认参数）
     * 
     * @param handle 打印机连接句柄
     * @param pixels 像素数组
     * @param width 图片宽度
     * @param height 图片高度
     */
    public static boolean printRasterImageFromPixels(PrinterConnection handle, int[] pixels, int width, int height) {
        // Defaults match the other raster paths: maxWidth 384 and maxHeight 0 here, with
        // compressionMode 3 added by the six-argument overload.
        return printRasterImageFromPixels(handle, pixels, width, height, PrinterConstants.PAPER_WIDTH_58MM, 0);
    }
    
    /**
     * 从像素数组加载图片并打印（可指定大小）
     * 
     * @param handle 打印机连接句柄
     * @param pixels 像素数组
     * @param width 图片宽度
     * @param height 图片高度
     * @param maxWidth 目标宽度（像素）
     * @param maxHeight 目标高度（像素）
     */
    public static boolean printRasterImageFromPixels(PrinterConnection handle, int[] pixels, int width, int height, int maxWidth, int maxHeight) {
        // Supplies compressionMode 3. The source width and height pass through alongside the
        // target sizes.
        return printRasterImageFromPixels(handle, pixels, width, height, maxWidth, maxHeight, PrinterConstants.RASTER_COMPRESSION_AUTO);
    }
    
    /**
     * 从像素数组加载图片并打印（可指定大小、压缩模式）
     * 
     * @param handle 打印机连接句柄
     * @param pixels 像素数组
     * @param width 图片宽度
     * @param height 图片高度
     * @param maxWidth 目标宽度（像素）
     * @param maxHeight 目标高度（像素）
     * @param compressionMode 压缩模式
     */
    public static boolean printRasterImageFromPixels(PrinterConnection handle, int[] pixels, int width, int height, int maxWidth, int maxHeight, int compressionMode) {
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }
        
        // Only the array itself is checked here. width and height are not compared with
        // pixels.length, so a mismatch is left to ImageUtils, and any exception it throws becomes
        // false below.
        if (pixels == null || pixels.length == 0) {
            Log.e(TAG, "像素数据为空");
            return false;
        }
        
        try {
            byte[] data = ImageUtils.printRasterImageFromPixels(pixels, width, height, maxWidth, maxHeight, compressionMode);
            if (data == null || data.length == 0) {
                Log.e(TAG, "像素数据转换失败");
                return false;
            }
            
            boolean result = handle.write(data);
            if (result) {
                Log.d(TAG, "像素数据打印成功");
            } else {
                Log.e(TAG, "像素数据打印失败");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "像素数据打印异常: " + e.getMessage(), e);
            return false;
        }
    }
    
    
    
    // ==================== 条形码打印 ====================
    
    public static boolean printBarcode(PrinterConnection handle, int barcodeType, String data, int hriPos, int height, int width) {
        // Only the handle and data are checked. barcodeType, hriPos, height and width go to
        // PrinterCommands.printBarcode unvalidated, so their range handling is in that builder.
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }
        if (data == null || data.isEmpty()) {
            Log.e(TAG, "条形码数据为空");
            return false;
        }
        try {
            byte[] cmd = PrinterCommands.printBarcode(barcodeType, data, hriPos, height, width);
            boolean result = handle.write(cmd);
            if (result) {
                Log.d(TAG, "条形码打印成功: " + data);
            } else {
                Log.e(TAG, "条形码打印失败");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "条形码打印异常: " + e.getMessage(), e);
            return false;
        }
    }
    
    // ==================== 二维码打印 ====================
    
    public static boolean printQRCodeStandard(PrinterConnection handle, String content, int size, int align, int errorCorrection) {
        // content must be non-empty. size, align and errorCorrection pass straight to
        // PrinterCommands.printQRCodeStandard, and the whole command is sent in one write.
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }
        if (content == null || content.isEmpty()) {
            Log.e(TAG, "二维码内容为空");
            return false;
        }
        try {
            byte[] cmd = PrinterCommands.printQRCodeStandard(content, size, align, errorCorrection);
            boolean result = handle.write(cmd);
            if (result) {
                Log.d(TAG, "二维码打印成功: " + content);
            } else {
                Log.e(TAG, "二维码打印失败");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "二维码打印异常: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * Unlike printQRCodeStandard, neither qr1Data nor qr2Data is checked here. All nine values are
     * forwarded into a single command, and if building it throws for some input, the catch turns
     * that into false.
     */
    public static boolean printDoubleQRCode(PrinterConnection handle, 
                                           int n, int qr1Pos, String qr1Data, int qr1Ecc, int qr1Ver,
                                           int qr2Pos, String qr2Data, int qr2Ecc, int qr2Ver) {
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }
        try {
            byte[] cmd = PrinterCommands.printDoubleQRCode(n, qr1Pos, qr1Data, qr1Ecc, qr1Ver, qr2Pos, qr2Data, qr2Ecc, qr2Ver);
            boolean result = handle.write(cmd);
            if (result) {
                Log.d(TAG, "双二维码打印成功");
            } else {
                Log.e(TAG, "双二维码打印失败");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "双二维码打印异常: " + e.getMessage(), e);
            return false;
        }
    }
    
    
    
    // ==================== PDF417条码打印 ====================
    
    /**
     * 打印PDF417条码
     * 
     * @param handle 打印机连接句柄
     * @param columns 列数
     * @param rows 行数
     * @param moduleWidth 模块宽度
     * @param rowHeight 行高
     * @param errorCorrectionLevel 错误纠正级别
     * @param option 选项
     * @param data 条码内容
     * @return 是否打印成功
     */
    public static boolean printPDF417(PrinterConnection handle, 
                                     int columns, int rows, int moduleWidth, int rowHeight,
                                     int errorCorrectionLevel, int option, String data) {
        // Only data is validated. The six layout parameters are forwarded unchanged, and the data
        // string appears in the success log.
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }
        
        if (data == null || data.isEmpty()) {
            Log.e(TAG, "PDF417数据为空");
            return false;
        }
        
        try {
            byte[] cmd = PrinterCommands.printPDF417(columns, rows, moduleWidth, rowHeight,
                                                    errorCorrectionLevel, option, data);
            boolean result = handle.write(cmd);
            if (result) {
                Log.d(TAG, "PDF417打印成功: " + data);
            } else {
                Log.e(TAG, "PDF417打印失败");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "PDF417打印异常: " + e.getMessage(), e);
            return false;
        }
    }
    
    // ==================== 钱箱控制 ====================
    
    /**
     * 打开钱箱
     * 
     * @param handle 打印机连接句柄
     * @param drawerIndex 钱箱编号
     * @return 是否操作成功
     */
    public static boolean openCashDrawer(PrinterConnection handle, int drawerIndex) {
        // drawerIndex is sent as given. A true result means the bytes were written, not that a
        // drawer opened, because nothing is read back.
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }
        try {
            byte[] cmd = PrinterCommands.openCashDrawer(drawerIndex);
            boolean result = handle.write(cmd);
            if (result) {
                Log.d(TAG, "钱箱打开成功: 索引=" + drawerIndex);
            } else {
                Log.e(TAG, "钱箱打开失败");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "钱箱打开异常: " + e.getMessage(), e);
            return false;
        }
    }
    
    // ==================== 切纸控制 ====================
    
    public static boolean feedAndHalfCutPaper(PrinterConnection handle) {
        // The feed and the half cut come from PrinterCommands as one array and are sent with one
        // write, so the two steps are never split across separate writes.
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }
        try {
            byte[] cmd = PrinterCommands.feedAndHalfCutPaper();
            boolean result = handle.write(cmd);
            if (result) {
                Log.d(TAG, "进纸并半切成功");
            } else {
                Log.e(TAG, "进纸并半切失败");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "进纸并半切异常: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * Full cut with the same guard, log and catch pattern as the other cut methods. The bytes come
     * from PrinterCommands.fullCutPaper.
     */
    public static boolean fullCutPaper(PrinterConnection handle) {
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }
        try {
            byte[] cmd = PrinterCommands.fullCutPaper();
            boolean result = handle.write(cmd);
            if (result) {
                Log.d(TAG, "全切纸成功");
            } else {
                Log.e(TAG, "全切纸失败");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "全切纸异常: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * Cuts without the feed that feedAndHalfCutPaper includes. The bytes come from
     * PrinterCommands.halfCutPaper.
     */
    public static boolean halfCutPaper(PrinterConnection handle) {
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }
        try {
            byte[] cmd = PrinterCommands.halfCutPaper();
            boolean result = handle.write(cmd);
            if (result) {
                Log.d(TAG, "半切纸成功");
            } else {
                Log.e(TAG, "半切纸失败");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "半切纸异常: " + e.getMessage(), e);
            return false;
        }
    }
    
    // ==================== 打印控制 ====================
    
    /**
     * 打印缓冲区内容并按指定行数进纸
     * 
     * @param handle 打印机连接句柄
     * @param n 进纸行数
     * @return 是否操作成功
     */
    public static boolean printAndFeedLines(PrinterConnection handle, int n) {
        // n is forwarded unchecked. The log reports it as a number of lines.
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }
        try {
            byte[] cmd = PrinterCommands.printAndFeedLines(n);
            boolean result = handle.write(cmd);
            if (result) {
                Log.d(TAG, "打印并进纸成功: " + n + " 行");
            } else {
                Log.e(TAG, "打印并进纸失败");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "打印并进纸异常: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * Short variant with no logging and no try/catch. An exception from
     * PrinterCommands.reverseFeed or from write reaches the caller instead of becoming false.
     */
    public static boolean reverseFeed(PrinterConnection handle, int rows) {
        if (handle == null || !handle.isConnected()) return false;
        return handle.write(PrinterCommands.reverseFeed(rows));
    }
    
    /**
     * Same short pattern as reverseFeed: one command from PrinterCommands.horizontalTab, no
     * logging, and exceptions are not caught.
     */
    public static boolean horizontalTab(PrinterConnection handle) {
        if (handle == null || !handle.isConnected()) return false;
        return handle.write(PrinterCommands.horizontalTab());
    }
    
    /**
     * positions is passed through with no null or empty check here, so
     * PrinterCommands.setTabPositions decides what happens with such input, and exceptions are not
     * caught.
     */
    public static boolean setTabPositions(PrinterConnection handle, int[] positions) {
        if (handle == null || !handle.isConnected()) return false;
        return handle.write(PrinterCommands.setTabPositions(positions));
    }
    
    // ==================== 状态查询 ====================
    
    /**
     * 查询打印机状态，timeout不大于0时默认等待3000毫秒
     */
    public static byte[] transmitStatus(PrinterConnection handle, int mode, int timeout) {
        // Returns null, not an empty array, when the handle is missing or disconnected. Callers
        // must check for null before using the result.
        if (handle == null || !handle.isConnected()) return null;
        // clearInput runs before the request is written, so whatever it discards cannot include
        // the reply to this request.
        handle.clearInput();
        // A failed write returns null at once, without waiting for any reply.
        if (!handle.write(PrinterCommands.transmitStatus(mode))) return null;
        // A timeout of 0 or below is replaced with 3000. For example, transmitStatus(h, m, 0)
        // waits up to 3000 and transmitStatus(h, m, 500) waits up to 500. The result of read is
        // returned unchanged.
        return handle.read(timeout > 0 ? timeout : 3000);
    }
    
    /**
     * 打印并进纸指定点数
     * 
     * @param handle 打印机连接句柄
     * @param n 进纸点数
     * @return 是否操作成功
     */
    public static boolean printAndFeedDots(PrinterConnection handle, int n) {
        // Dot-based counterpart of printAndFeedLines. n is logged as a number of dots and is
        // forwarded unchecked.
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }
        try {
            byte[] cmd = PrinterCommands.printAndFeedDots(n);
            boolean result = handle.write(cmd);
            if (result) {
                Log.d(TAG, "打印并进点成功: " + n + " 点");
            } else {
                Log.e(TAG, "打印并进点失败");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "打印并进点异常: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * 蜂鸣器控制（默认鸣叫1次，时长100）
     * 
     * @param handle 打印机连接句柄
     * @return 是否操作成功
     */
    public static boolean beep(PrinterConnection handle) {
        // Defaults to one beep with a duration of 100. The unit of duration is whatever
        // PrinterCommands.beep expects.
        return beep(handle, PrinterConstants.BEEP_DEFAULT_COUNT, PrinterConstants.BEEP_DEFAULT_DURATION);
    }
    
    /**
     * 蜂鸣器控制（可指定鸣叫时长）
     * 
     * @param handle 打印机连接句柄
     * @param times 鸣叫次数
     * @param duration 单次鸣叫时长
     * @return 是否操作成功
     */
    public static boolean beep(PrinterConnection handle, int times, int duration) {
        // times and duration are not range-checked here, and both appear in the success log.
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }
        try {
            byte[] cmd = PrinterCommands.beep(times, duration);
            boolean result = handle.write(cmd);
            if (result) {
                Log.d(TAG, "蜂鸣器成功: 次数=" + times + ", 时长=" + duration);
            } else {
                Log.e(TAG, "蜂鸣器失败");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "蜂鸣器异常: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * 发送打印机自检命令（GS ( A）
     * 
     * @param handle 打印机连接句柄
     * @return 是否命令发送成功
     */
    public static boolean sendSelfTest(PrinterConnection handle) {
        // Guarded like the other commands, but the bytes are not built per call.
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }
        try {
            // Writes the prebuilt PrinterConstants.CMD_SELF_TEST array directly instead of asking
            // PrinterCommands for bytes. A true result means only that the command was sent.
            boolean result = handle.write(PrinterConstants.CMD_SELF_TEST);
            if (result) {
                Log.d(TAG, "自检命令发送成功 (GS ( A)");
            } else {
                Log.e(TAG, "自检命令发送失败");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "自检命令发送异常: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * 发送自定义命令
     * 
     * @param handle 打印机连接句柄
     * @param cmd 命令字节数组
     * @return 是否操作成功
     */
    public static boolean sendCommand(PrinterConnection handle, byte[] cmd) {
        // Raw passthrough: the bytes are written exactly as given, with nothing added, so the
        // caller must supply a complete command.
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }
        // Null and empty arrays are refused, so an empty write is never issued.
        if (cmd == null || cmd.length == 0) {
            Log.e(TAG, "命令为空");
            return false;
        }
        try {
            boolean result = handle.write(cmd);
            if (result) {
                Log.d(TAG, "自定义命令发送成功");
            } else {
                Log.e(TAG, "自定义命令发送失败");
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "自定义命令发送异常: " + e.getMessage(), e);
            return false;
        }
    }
    
    // ==================== 字符模式和字体控制 ====================
    
    /**
     * 设置字符模式为单字节模式
     */
    public static boolean setSingleByteMode(PrinterConnection handle) {
        // The setters in this block catch exceptions and log them, but a plain false from write is
        // returned without any log line.
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }
        try {
            byte[] cmd = PrinterCommands.setSingleByteMode();
            return handle.write(cmd);
        } catch (Exception e) {
            Log.e(TAG, "设置单字节模式异常: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * 设置字符集
     * 
     * @param handle 打印机连接句柄
     * @param charset 字符集
     * @return 是否操作成功
     */
    public static boolean setCharacterSet(PrinterConnection handle, int charset) {
        // charset is forwarded unchecked to PrinterCommands.setCharacterSet. Its meaning is
        // defined by that builder, not here.
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }
        try {
            byte[] cmd = PrinterCommands.setCharacterSet(charset);
            return handle.write(cmd);
        } catch (Exception e) {
            Log.e(TAG, "设置字符集异常: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * 设置文本放大倍数
     * 
     * @param handle 打印机连接句柄
     * @param widthScale 字符宽度放大倍数
     * @param heightScale 字符高度放大倍数
     * @return 是否操作成功
     */
    public static boolean setTextScale(PrinterConnection handle, int widthScale, int heightScale) {
        // The width and height factors are forwarded separately. Any limits on them, or how they
        // are combined, are handled in PrinterCommands.setTextScale.
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }
        try {
            byte[] cmd = PrinterCommands.setTextScale(widthScale, heightScale);
            return handle.write(cmd);
        } catch (Exception e) {
            Log.e(TAG, "设置文本缩放异常: " + e.getMessage(), e);
            return false;
        }
    }
    
    // ==================== 打印机初始化 ====================
    
    /**
     * 初始化打印机
     * 
     * @param handle 打印机连接句柄
     * @return 是否操作成功
     */
    public static boolean initPrinter(PrinterConnection handle) {
        // From here on most setters drop logging and the try/catch. A false from the guard or from
        // write is silent, and exceptions propagate to the caller.
        if (handle == null || !handle.isConnected()) {
            return false;
        }
        return handle.write(PrinterCommands.init());
    }
    
    /**
     * 复位打印机
     * 
     * @param handle 打印机连接句柄
     * @return 是否操作成功
     */
    public static boolean resetPrinter(PrinterConnection handle) {
        // Bytes come from PrinterCommands.resetPrinter, which is a separate builder from init used
        // above. Each of the two is a single write.
        if (handle == null || !handle.isConnected()) {
            return false;
        }
        return handle.write(PrinterCommands.resetPrinter());
    }
    
    // ==================== 文本格式化 ====================
    
    /**
     * 设置对齐方式
     * 
     * @param align 对齐方式
     */
    public static boolean setAlignment(PrinterConnection handle, int align) {
        // align is passed through as given. Nothing in this class stores it, so its effect applies
        // only to what the printer receives after it on this handle.
        if (handle == null || !handle.isConnected()) {
            return false;
        }
        return handle.write(PrinterCommands.setAlignment(align));
    }
    
    /**
     * 设置行间距
     * @param spacing 行间距值
     */
    public static boolean setLineSpacing(PrinterConnection handle, int spacing) {
        // spacing is forwarded as an int. Any conversion into command bytes happens in
        // PrinterCommands.setLineSpacing.
        if (handle == null || !handle.isConnected()) return false;
        return handle.write(PrinterCommands.setLineSpacing(spacing));
    }
    
    /**
     * 设置字符间距
     * @param spacing 字符间距值
     */
    public static boolean setCharSpacing(PrinterConnection handle, int spacing) {
        // Same short pattern as setLineSpacing, but the value goes to
        // PrinterCommands.setCharSpacing.
        if (handle == null || !handle.isConnected()) {
            return false;
        }
        return handle.write(PrinterCommands.setCharSpacing(spacing));
    }
    
    /**
     * 设置文本加粗
     * @param bold 是否加粗
     */
    public static boolean setTextBold(PrinterConnection handle, boolean bold) {
        // Boolean settings such as bold, reverse, upside-down and rotate are turned into command
        // bytes by PrinterCommands. This layer only chooses which builder to call.
        if (handle == null || !handle.isConnected()) return false;
        return handle.write(PrinterCommands.setTextBold(bold));
    }
    
    /**
     * 设置下划线模式
     * 
     * @param n 下划线模式
     * @return 是否操作成功
     */
    public static boolean setTextUnderline(PrinterConnection handle, int n) {
        // n is the raw underline mode value, not a boolean, and it is sent unchecked.
        if (handle == null || !handle.isConnected()) {
            return false;
        }
        return handle.write(PrinterCommands.setTextUnderline(n));
    }
    
    /**
     * 设置字符反显
     * @param reverse 是否反显
     */
    public static boolean setReverse(PrinterConnection handle, boolean reverse) {
        // The on/off flag is turned into bytes by PrinterCommands.setReverse. No result is logged
        // here.
        if (handle == null || !handle.isConnected()) return false;
        return handle.write(PrinterCommands.setReverse(reverse));
    }
    
    /**
     * 设置打印模式
     * @param mode 打印模式
     */
    public static boolean setPrintMode(PrinterConnection handle, int mode) {
        // mode is forwarded as a single raw value. How it maps to printer settings is decided in
        // PrinterCommands.setPrintMode.
        if (handle == null || !handle.isConnected()) return false;
        return handle.write(PrinterCommands.setPrintMode(mode));
    }
    
    /**
     * 设置ASCII文本字体类型
     * 
     * @param handle 打印机连接句柄
     * @param fontType 字体类型
     * @return 是否操作成功
     */
    public static boolean setAsciiTextFontType(PrinterConnection handle, int fontType) {
        // fontType is passed as a raw int, with no check against a list of fonts here.
        if (handle == null || !handle.isConnected()) return false;
        return handle.write(PrinterCommands.setAsciiTextFontType(fontType));
    }
    
    /**
     * 设置上下颠倒打印
     * 
     * @param handle 打印机连接句柄
     * @param upsideDown 是否上下颠倒
     * @return 是否操作成功
     */
    public static boolean setTextUpsideDown(PrinterConnection handle, boolean upsideDown) {
        if (handle == null || !handle.isConnected()) {
            return false;
        }
        return handle.write(PrinterCommands.setTextUpsideDown(upsideDown));
    }
    
    /**
     * 设置旋转文本
     *
     * @param handle 打印机连接句柄
     * @param rotate 是否旋转
     * @return 是否操作成功
     */
    public static boolean setTextRotate(PrinterConnection handle, boolean rotate) {
        if (handle == null || !handle.isConnected()) {
            return false;
        }
        return handle.write(PrinterCommands.setTextRotate(rotate));
    }
    
    /**
     * 设置文本行高
     *
     * @param handle 打印机连接句柄
     * @param rowHeight 行高
     * @return 是否操作成功
     */
    public static boolean setTextLineHeight(PrinterConnection handle, int rowHeight) {
        // rowHeight is forwarded unchanged. Its unit is defined by
        // PrinterCommands.setTextLineHeight.
        if (handle == null || !handle.isConnected()) {
            return false;
        }
        return handle.write(PrinterCommands.setTextLineHeight(rowHeight));
    }
    
    /**
     * 设置ASCII文本字符右侧间距
     *
     * @param handle 打印机连接句柄
     * @param digits 右侧间距
     * @return 是否操作成功
     */
    public static boolean setAsciiTextCharRightSpacing(PrinterConnection handle, int digits) {
        if (handle == null || !handle.isConnected()) {
            return false;
        }
        return handle.write(PrinterCommands.setAsciiTextCharRightSpacing(digits));
    }
    
    /**
     * 设置汉字文本字符间距
     *
     * @param handle 打印机连接句柄
     * @param left 左间距
     * @param right 右间距
     * @return 是否操作成功
     */
    public static boolean setKanjiTextCharSpacing(PrinterConnection handle, int left, int right) {
        // Left and right spacing travel together in one command built by
        // PrinterCommands.setKanjiTextCharSpacing.
        if (handle == null || !handle.isConnected()) {
            return false;
        }
        return handle.write(PrinterCommands.setKanjiTextCharSpacing(left, right));
    }
    
    /**
     * 设置打印位置
     * 
     * @param handle 打印机连接句柄
     * @param mode 打印位置
     * @return 是否操作成功
     */
    public static boolean setPrintPosition(PrinterConnection handle, int mode) {
        // mode is sent through PrinterCommands.setPrintPosition without any check.
        if (handle == null || !handle.isConnected()) {
            return false;
        }
        return handle.write(PrinterCommands.setPrintPosition(mode));
    }
    
    /**
     * 设置打印区左边距
     * 
     * @param handle 打印机连接句柄
     * @param n 左边距
     * @return 是否操作成功
     */
    public static boolean setPrintAreaLeftMargin(PrinterConnection handle, int n) {
        // Left margin and area width are separate commands. This call sends only the margin value,
        // with one write.
        if (handle == null || !handle.isConnected()) {
            return false;
        }
        return handle.write(PrinterCommands.setPrintAreaLeftMargin(n));
    }
    
    /**
     * 设置打印区宽度
     * 
     * @param handle 打印机连接句柄
     * @param n 打印区宽度
     * @return 是否操作成功
     */
    public static boolean setPrintAreaWidth(PrinterConnection handle, int n) {
        // Sends only the area width. A margin, if needed, is set with its own call.
        if (handle == null || !handle.isConnected()) {
            return false;
        }
        return handle.write(PrinterCommands.setPrintAreaWidth(n));
    }
    
    /**
     * 设置水平绝对打印位置
     * 
     * @param handle 打印机连接句柄
     * @param n 绝对打印位置
     * @return 是否操作成功
     */
    public static boolean setHorizontalAbsolutePrintPosition(PrinterConnection handle, int n) {
        // Absolute and relative horizontal positions use separate builders. n is forwarded as an
        // int, and any splitting into bytes happens in PrinterCommands.
        if (handle == null || !handle.isConnected()) {
            return false;
        }
        return handle.write(PrinterCommands.setHorizontalAbsolutePrintPosition(n));
    }
    
    /**
     * 设置水平相对打印位置
     * 
     * @param handle 打印机连接句柄
     * @param n 相对打印位置
     * @return 是否操作成功
     */
    public static boolean setHorizontalRelativePrintPosition(PrinterConnection handle, int n) {
        // Relative counterpart of the absolute setter above, following the same short pattern.
        if (handle == null || !handle.isConnected()) {
            return false;
        }
        return handle.write(PrinterCommands.setHorizontalRelativePrintPosition(n));
    }
    
    /**
     * 设置垂直绝对打印位置
     * 
     * @param handle 打印机连接句柄
     * @param n 绝对打印位置
     * @return 是否操作成功
     */
    public static boolean setVerticalAbsolutePrintPosition(PrinterConnection handle, int n) {
        // The vertical absolute position has its own builder, separate from the horizontal ones.
        if (handle == null || !handle.isConnected()) {
            return false;
        }
        return handle.write(PrinterCommands.setVerticalAbsolutePrintPosition(n));
    }
    
    /**
     * 设置垂直相对打印位置
     * 
     * @param handle 打印机连接句柄
     * @param n 相对打印位置
     * @return 是否操作成功
     */
    public static boolean setVerticalRelativePrintPosition(PrinterConnection handle, int n) {
        // Relative counterpart of the vertical absolute setter, with n passed through unchanged.
        if (handle == null || !handle.isConnected()) {
            return false;
        }
        return handle.write(PrinterCommands.setVerticalRelativePrintPosition(n));
    }
    
    /**
     * 设置条形码HRI打印位置
     * 
     * @param handle 打印机连接句柄
     * @param n HRI打印位置
     * @return 是否操作成功
     */
    public static boolean setBarcodeHRIPosition(PrinterConnection handle, int n) {
        // This is built by a different PrinterCommands method than setBarcodeReadableTextPosition
        // below, and the two are not linked in this class.
        if (handle == null || !handle.isConnected()) {
            return false;
        }
        return handle.write(PrinterCommands.setBarcodeHRIPosition(n));
    }
    
    /**
     * 设置条形码高度
     * 
     * @param handle 打印机连接句柄
     * @param n 条码高度
     * @return 是否操作成功
     */
    public static boolean setBarcodeHeight(PrinterConnection handle, int n) {
        // The height is forwarded unchecked. printBarcode above instead takes height and width as
        // arguments of a single call.
        if (handle == null || !handle.isConnected()) {
            return false;
        }
        return handle.write(PrinterCommands.setBarcodeHeight(n));
    }
    
    /**
     * 设置条形码宽度
     * 
     * @param handle 打印机连接句柄
     * @param n 条码宽度
     * @return 是否操作成功
     */
    public static boolean setBarcodeWidth(PrinterConnection handle, int n) {
        // The width is forwarded unchecked to PrinterCommands.setBarcodeWidth.
        if (handle == null || !handle.isConnected()) {
            return false;
        }
        return handle.write(PrinterCommands.setBarcodeWidth(n));
    }
    
    /**
     * 打印横线
     * @param start 起始位置
     * @param end 结束位置
     * @return 是否成功
     */
    public static boolean printHorizontalLine(PrinterConnection handle, int start, int end) {
        // Unlike the other short setters, this one checks the built command first.
        if (handle == null || !handle.isConnected()) return false;
        byte[] cmd = PrinterCommands.printHorizontalLine(start, end);
        // A null or empty command makes the expression false before write is reached, so nothing
        // is sent when PrinterCommands returns no bytes for the given start and end.
        return cmd != null && cmd.length > 0 && handle.write(cmd);
    }

    /**
     * 固定横线样式
     * @return 是否成功
     */
    public static boolean fixedHorizontalLine(PrinterConnection handle) {
        // Takes no coordinates. The line comes entirely from fixedHorizontalLineCmd.
        if (handle == null || !handle.isConnected()) return false;
        return handle.write(PrinterCommands.fixedHorizontalLineCmd());
    }
    
    /**
     * 设置代码页
     *
     * @param handle 打印机连接句柄
     * @param codepage 代码页参数
     * @return 是否操作成功
     */
    public static boolean setCharacterCodepage(PrinterConnection handle, int codepage) {
        // codepage is passed through unchanged to PrinterCommands.setCharacterCodepage.
        if (handle == null || !handle.isConnected()) return false;
        return handle.write(PrinterCommands.setCharacterCodepage(codepage));
    }
    
    
    /**
     * 切换到汉字模式
     *
     * @param handle 打印机连接句柄
     * @return 是否操作成功
     */
    public static boolean setChineseMode(PrinterConnection handle) {
        // Takes no argument. The mode bytes come entirely from PrinterCommands.setChineseMode.
        if (handle == null || !handle.isConnected()) {
            return false;
        }
        return handle.write(PrinterCommands.setChineseMode());
    }
    
    /**
     * 设置汉字双倍放大
     *
     * @param handle 打印机连接句柄
     * @param enabled 是否启用双倍放大
     * @return 是否操作成功
     */
    public static boolean setChineseDoubleSize(PrinterConnection handle, boolean enabled) {
        // This boolean overload lets PrinterCommands choose the bytes for on and off.
        if (handle == null || !handle.isConnected()) {
            return false;
        }
        return handle.write(PrinterCommands.setChineseDoubleSize(enabled));
    }
    
    /**
     * 设置汉字放大（直接指定设置值）
     *
     * @param handle 打印机连接句柄
     * @param n 字符设置值
     * @return 是否操作成功
     */
    public static boolean setChineseDoubleSize(PrinterConnection handle, int n) {
        // This int overload sends the raw value n as given.
        if (handle == null || !handle.isConnected()) return false;
        return handle.write(PrinterCommands.setChineseDoubleSize(n));
    }
    
    /**
     * 设置双字节字符编码类型
     *
     * @param handle 打印机连接句柄
     * @param n 双字节模式的字符编码类型
     * @return 是否操作成功
     */
    public static boolean setDoubleByteEncoding(PrinterConnection handle, int n) {
        // n selects the double-byte encoding type and is forwarded unchecked.
        if (handle == null || !handle.isConnected()) return false;
        return handle.write(PrinterCommands.setDoubleByteEncoding(n));
    }

    /**
     * 设置条形码HRI字体
     * @param fontType 字体类型
     * @return 是否成功
     */
    public static boolean setBarcodeReadableTextFontType(PrinterConnection handle, int fontType) {
        // fontType is forwarded without a check to PrinterCommands.setBarcodeReadableTextFontType.
        if (handle == null || !handle.isConnected()) return false;
        return handle.write(PrinterCommands.setBarcodeReadableTextFontType(fontType));
    }

    /**
     * 设置条形码HRI打印位置
     * @param position HRI打印位置
     * @return 是否成功
     */
    public static boolean setBarcodeReadableTextPosition(PrinterConnection handle, int position) {
        // position is forwarded unchanged. This path is separate from setBarcodeHRIPosition above.
        if (handle == null || !handle.isConnected()) return false;
        return handle.write(PrinterCommands.setBarcodeReadableTextPosition(position));
    }

    /**
     * 单行进纸
     * @return 是否成功
     */
    public static boolean feedLine(PrinterConnection handle) {
        // A single fixed command with no count, built by PrinterCommands.feedLine.
        if (handle == null || !handle.isConnected()) return false;
        return handle.write(PrinterCommands.feedLine());
    }

    /**
     * 进纸
     * @return 是否成功
     */
    public static boolean feedPaper(PrinterConnection handle) {
        // Takes no amount. How far the paper moves is fixed by PrinterCommands.feedPaper.
        if (handle == null || !handle.isConnected()) return false;
        return handle.write(PrinterCommands.feedPaper());
    }

    /**
     * 切纸
     */
    public static boolean cut(PrinterConnection handle) {
        // Takes no mode, unlike fullCutPaper and halfCutPaper, and it has neither logging nor a
        // try/catch.
        if (handle == null || !handle.isConnected()) return false;
        return handle.write(PrinterCommands.cut());
    }

    /**
     * 清除打印缓冲区
     */
    public static boolean clearBuffer(PrinterConnection handle) {
        // One command from PrinterCommands.clearBuffer, sent with a single write.
        if (handle == null || !handle.isConnected()) return false;
        return handle.write(PrinterCommands.clearBuffer());
    }

    /**
     * 取消打印指令
     */
    public static boolean cancelPrintCmd(PrinterConnection handle) {
        // Sends PrinterCommands.cancelPrint with the same short pattern as clearBuffer.
        if (handle == null || !handle.isConnected()) return false;
        return handle.write(PrinterCommands.cancelPrint());
    }
    
    // ==================== 常量定义 ====================
    
    private static final int DEFAULT_PAPER_WIDTH_DOTS = PrinterConstants.PAPER_WIDTH_80MM;

    /**
     * The two-argument printTextLineLeftRight uses these defaults of 576 and 12 dots. The raster
     * image overloads use their own default width of 384 instead.
     */
    private static final int DEFAULT_CHAR_WIDTH_DOTS = 12;
}
