/*
 * Builds ESC/POS printer command byte arrays through stateless static methods. The only exception
 * is printBarcodeRaw, which writes one command through a PrinterConnection. Simple builders return
 * a single command, with parameters either narrowed to their low bytes or clamped first. Composite
 * builders such as beginPageMode, drawBarcodeInPageMode, printQRCodeStandard and printPDF417 join
 * those pieces in a fixed order through the private concat helper, which skips null parts.
 * Page-mode drawing methods are meant to be sent between beginPageMode (or
 * selectPageMode/selectPageModeEx) and printInPageMode plus exitPageMode. Text builders encode
 * with a named charset and return an empty array when encoding fails; image builders hand the work
 * to ImageUtils.
 */
package com.renvirel.printerSDK;

import android.util.Log;

import com.renvirel.printerSDK.communication.PrinterConnection;
import com.renvirel.printerSDK.utils.ImageUtils;

/**
 * ESC/POS指令集构建类
 * 提供所有打印机命令的构建方法
 */
public class PrinterCommands {
    
    // 标签定义
    private static final String TAG = "PrinterCommands";

    // 自检指令
    public static final byte[] SELF_TEST = PrinterConstants.CMD_SELF_TEST;
    
    // ========== SELF_TEST RELATED COMMANDS ==========
    /**
     * 发送自检命令
     */
    public static byte[] sendSelfTest(){
        // Returns the same array object that SELF_TEST references, and SELF_TEST is the
        // PrinterConstants.CMD_SELF_TEST array itself. A caller writing into the result would
        // therefore change what every later call sends.
        return SELF_TEST;
    }



    public static byte[] init(){
        // Like the other constant-backed builders (cut, feedLine, resetPrinter, exitPageMode and
        // so on), this hands out the shared PrinterConstants array rather than a copy, so callers
        // must treat it as read-only.
        return PrinterConstants.CMD_INIT;
    }

    public static byte[] cut(){
        return PrinterConstants.CMD_CUT;
    }

    public static byte[] feedLine(){
        return PrinterConstants.CMD_FEED_LINE;
    }

    public static byte[] feedPaper(){
        return PrinterConstants.CMD_FEED_PAPER;
    }

    public static byte[] clearBuffer() {
        return PrinterConstants.CMD_CLEAR_BUFFER;
    }

    public static byte[] cancelPrint() {
        return PrinterConstants.CMD_CANCEL_PRINT;
    }
    
    // ========== 文本打印指令 ==========
    
    /**
     * 打印文本
     */
    public static byte[] printText(String text) {
        // String.getBytes() with no argument uses the platform default charset, so the bytes sent
        // for non-ASCII text depend on the runtime; the charset-specific variants below avoid
        // that. A null text yields just the single 0x0A byte.
        byte[] textBytes = (text == null ? "" : text).getBytes();
        byte[] result = new byte[textBytes.length + 1];
        System.arraycopy(textBytes, 0, result, 0, textBytes.length);
        result[result.length - 1] = 0x0A; // 添加换行符
        return result;
    }

    /**
     * 打印文本片段（不自动换行）
     * 用于中英混排等需要在同一行拼接多段文字的场景。
     */
    public static byte[] printTextFragment(String text) {
        // Uses the same default-charset encoding as printText but without the trailing 0x0A.
        // Several fragments can be concatenated on one printed line and ended later by an explicit
        // line feed.
        return (text == null ? "" : text).getBytes();
    }

    /**
     * 打印“左文字 + 右文字”同一行
     * 右侧文字按字符宽度估算后用绝对位置（ESC $）定位到右端。
     *
     * @param left 左侧文字
     * @param right 右侧文字
     * @param areaWidthDots 打印区宽度（点）
     * @param charWidthDots 单字符宽度（点，小于1时按12处理）
     */
    public static byte[] printTextLineLeftRight(String left, String right,
                                                int areaWidthDots, int charWidthDots) {
        String safeLeft = left == null ? "" : left;
        String safeRight = right == null ? "" : right;

        // Width is estimated per Java char, not per printed glyph, so a full-width character
        // counts the same as an ASCII one. A charWidthDots below 1 falls back to 12.
        int safeCharWidth = charWidthDots < 1 ? 12 : charWidthDots;
        // Example: areaWidthDots 576, charWidthDots 12 and right text "12.50" (5 chars) give 576 -
        // 60 = 516. If the right text is wider than the area, the start is clamped to 0 instead of
        // going negative.
        int rightStartDots = Math.max(0, areaWidthDots - safeRight.length() * safeCharWidth);

        // Order matters: left text, then ESC $ with the computed column (516 is sent as 0x04
        // 0x02), then the right text, then one line feed that ends the line.
        return concat(
                printTextFragment(safeLeft),
                setHorizontalAbsolutePrintPosition(rightStartDots),
                printTextFragment(safeRight),
                new byte[]{ 0x0A }
        );
    }
    
    /**
     * 使用UTF-8编码打印文本（支持中文）
     */
    public static byte[] printTextInUTF8(String text) {
        try {
            // UTF-8 is guaranteed by the Java platform, so this catch only matters in principle.
            // Whenever it does trigger, the result has no line feed either.
            byte[] textBytes = (text == null ? "" : text).getBytes("UTF-8");
            byte[] result = new byte[textBytes.length + 1];
            System.arraycopy(textBytes, 0, result, 0, textBytes.length);
            result[result.length - 1] = 0x0A; // 添加换行符
            return result;
        } catch (Exception e) {
            return new byte[0];
        }
    }
    
    /**
     * 使用GBK编码打印文本（支持中文）
     */
    public static byte[] printTextInGBK(String text) {
        try {
            // An encoding failure, such as a runtime without GBK, is swallowed here. The caller
            // receives zero bytes, with no line feed, instead of an exception.
            byte[] textBytes = (text == null ? "" : text).getBytes("GBK");
            byte[] result = new byte[textBytes.length + 1];
            System.arraycopy(textBytes, 0, result, 0, textBytes.length);
            result[result.length - 1] = 0x0A; // 添加换行符
            return result;
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /**
     * 使用 BIG5 编码打印文本
     */
    public static byte[] printTextInBIG5(String text) {
        try {
            // Same layout as printTextInGBK: the encoded bytes plus 0x0A, or an empty array if the
            // Big5 charset name is not available.
            byte[] textBytes = (text == null ? "" : text).getBytes("Big5");
            byte[] result = new byte[textBytes.length + 1];
            System.arraycopy(textBytes, 0, result, 0, textBytes.length);
            result[result.length - 1] = 0x0A;
            return result;
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /**
     * 使用 Shift_JIS 编码打印文本
     */
    public static byte[] printTextInShiftJIS(String text) {
        try {
            // Same layout again, using Shift_JIS; an unsupported charset yields an empty array
            // rather than an exception.
            byte[] textBytes = (text == null ? "" : text).getBytes("Shift_JIS");
            byte[] result = new byte[textBytes.length + 1];
            System.arraycopy(textBytes, 0, result, 0, textBytes.length);
            result[result.length - 1] = 0x0A;
            return result;
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /**
     * 使用 EUC-KR 编码打印文本
     */
    public static byte[] printTextInEUCKR(String text) {
        try {
            // Same layout again, using EUC-KR, with the same empty-array result on failure.
            byte[] textBytes = (text == null ? "" : text).getBytes("EUC-KR");
            byte[] result = new byte[textBytes.length + 1];
            System.arraycopy(textBytes, 0, result, 0, textBytes.length);
            result[result.length - 1] = 0x0A;
            return result;
        } catch (Exception e) {
            return new byte[0];
        }
    }
    
    // ========== 格式控制指令 ==========
    
    /**
     * 设置文本对齐方式
     */
    public static byte[] setAlignment(int alignment) {
        // ESC a n. The int is narrowed to its low 8 bits with no range check, so the caller passes
        // the printer's alignment code directly. The setters down to setBarcodeHRIPosition follow
        // the same unchecked three-byte pattern.
        return new byte[]{0x1B, 0x61, (byte) alignment};
    }
    
    /**
     * 设置行间距
     */
    public static byte[] setLineSpacing(int spacing) {
        return new byte[]{0x1B, 0x33, (byte) spacing};
    }
    
    /**
     * 设置字符间距
     */
    public static byte[] setCharSpacing(int spacing) {
        return new byte[]{0x1B, 0x20, (byte) spacing};
    }
    
    /**
     * 设置粗体
     */
    public static byte[] setBold(boolean enable) {
        // Maps the boolean to 1 or 0 as the n byte; setTextBold further down builds exactly the
        // same bytes.
        return new byte[]{0x1B, 0x45, (byte) (enable ? 1 : 0)};
    }
    
    /**
     * 设置下划线
     */
    public static byte[] setUnderline(boolean enable) {
        // Sends only 1 or 0. setTextUnderline takes an int and can reach other n values of the
        // same ESC - command.
        return new byte[]{0x1B, 0x2D, (byte) (enable ? 1 : 0)};
    }
    
    /**
     * 设置反白
     */
    public static byte[] setReverse(boolean enable) {
        return new byte[]{0x1D, 0x42, (byte) (enable ? 1 : 0)};
    }
    
    /**
     * 设置打印模式
     */
    public static byte[] setPrintMode(int mode) {
        return new byte[]{0x1B, 0x21, (byte) mode};
    }
    
    /**
     * 设置条码HRI字符位置
     * @param position 0: 不打印，1: 条码上方，2: 条码下方，3: 条码上下方都打印
     */
    public static byte[] setBarcodeHRIPosition(int position) {
        return new byte[]{0x1D, 0x48, (byte) position};
    }

    /**
     * 设置条码水平位置（GS Q）
     * 说明：设置条码在当前行的水平定位（坐标单位为点）。
     * 格式： GS Q nL nH
     * 参数：nL/nH 表示 0~65535 的点位值（16-bit）。
     */
    public static byte[] setBarcodeHorizontalPosition(int positionDots) {
        int p = positionDots;
        // Clamps to the 16-bit range so the two parameter bytes cannot wrap: -5 becomes 0, and
        // 70000 becomes 65535 (0xFF 0xFF).
        if (p < 0) p = 0;
        if (p > 65535) p = 65535;
        // The value is split low byte first: 300 is sent as nL 0x2C, nH 0x01.
        byte nL = (byte) (p & 0xFF);
        byte nH = (byte) ((p >> 8) & 0xFF);
        return new byte[]{0x1D, 0x51, nL, nH};
    }

    
    /**
     * 设置条码高度
     */
    public static byte[] setBarcodeHeight(int height) {
        return new byte[]{0x1D, 0x68, (byte) height};
    }
    
    /**
     * 设置条码宽度
     */
    public static byte[] setBarcodeWidth(int width) {
        return new byte[]{0x1D, 0x77, (byte) width};
    }
    
    /**
     * 打印条码
     */
    public static byte[] printBarcode(int type, byte[] data) {
        // GS k m, the data bytes, then a 0x00 terminator, so the result is data.length + 4 bytes.
        // A null data array throws NullPointerException. Because the end is marked by that NUL,
        // printBarcodeB is the form that carries an explicit length instead.
        byte[] result = new byte[data.length + 3 + 1];
        result[0] = 0x1D;
        result[1] = 0x6B;
        result[2] = (byte) type;
        System.arraycopy(data, 0, result, 3, data.length);
        result[result.length - 1] = 0x00;
        return result;
    }
    
    // ========== 图形打印指令 ==========
    
    /**
     * 打印QR码
     */
    public static byte[] printQRCode(String data, int size) {
        // Encodes with the platform default charset and throws NullPointerException for null data.
        byte[] dataBytes = data.getBytes();
        byte[] result = new byte[dataBytes.length + 8];
        
        // QR码设置
        result[0] = 0x1D;
        result[1] = 0x28;
        result[2] = 0x6B;
        // The value length + 3 is stored in a single byte, with a fixed 0x00 after it. Data longer
        // than 252 bytes therefore wraps in this byte, whereas storeQRCodeData spreads the count
        // over two bytes.
        result[3] = (byte) (dataBytes.length + 3);
        result[4] = 0x00;
        result[5] = 0x00;
        result[6] = 0x31;
        result[7] = (byte) size;
        
        System.arraycopy(dataBytes, 0, result, 8, dataBytes.length);
        return result;
    }
    
    /**
     * 打印图片
     * @param imageData 图像数据
     * @param width 图像宽度（像素）
     * @param height 图像高度（像素）
     * @return ESC/POS打印命令
     */
    public static byte[] printImage(byte[] imageData, int width, int height) {
        // A null array returns an empty command instead of reaching ImageUtils. Width and height
        // are passed through unchanged.
        if (imageData == null) {
            return new byte[0];
        }
        
        // 使用ImageUtils将图像数据转换为ESC/POS命令
        return ImageUtils.printRasterImageFromData(imageData, width, height);
    }
    
    /**
     * 打印文件中的图像
     * @param imagePath 图像文件路径
     * @return ESC/POS打印命令
     */
    public static byte[] printRasterImageFromFile(String imagePath) {
        // A pass-through: file loading and raster conversion both happen in ImageUtils, and its
        // result is returned as is. The other printRasterImage overloads below delegate the same
        // way.
        return ImageUtils.printRasterImageFromFile(imagePath);
    }
    
    /**
     * 打印文件中的图像（指定目标尺寸）
     * @param imagePath 图像文件路径
     * @param targetWidth 目标宽度（像素）
     * @param targetHeight 目标高度（像素）
     * @return ESC/POS打印命令
     */
    public static byte[] printRasterImageFromFile(String imagePath, int targetWidth, int targetHeight) {
        return ImageUtils.printRasterImageFromFile(imagePath, targetWidth, targetHeight);
    }
    
    /**
     * 打印字节数组中的图像
     * @param imageData 图像数据
     * @return ESC/POS打印命令
     */
    public static byte[] printRasterImageFromData(byte[] imageData) {
        return ImageUtils.printRasterImageFromData(imageData);
    }
    
    /**
     * 打印字节数组中的图像（指定目标尺寸）
     * @param imageData 图像数据
     * @param targetWidth 目标宽度（像素）
     * @param targetHeight 目标高度（像素）
     * @return ESC/POS打印命令
     */
    public static byte[] printRasterImageFromData(byte[] imageData, int targetWidth, int targetHeight) {
        return ImageUtils.printRasterImageFromData(imageData, targetWidth, targetHeight);
    }
    
    /**
     * 打印像素数组中的图像
     * @param pixels 像素数组
     * @param width 图像宽度（像素）
     * @param height 图像高度（像素）
     * @return ESC/POS打印命令
     */
    public static byte[] printRasterImageFromPixels(int[] pixels, int width, int height) {
        return ImageUtils.printRasterImageFromPixels(pixels, width, height);
    }
    
    /**
     * 打印像素数组中的图像（指定目标尺寸）
     * @param pixels 像素数组
     * @param width 图像宽度（像素）
     * @param height 图像高度（像素）
     * @param targetWidth 目标宽度（像素）
     * @param targetHeight 目标高度（像素）
     * @return ESC/POS打印命令
     */
    public static byte[] printRasterImageFromPixels(int[] pixels, int width, int height, 
                                                  int targetWidth, int targetHeight) {
        return ImageUtils.printRasterImageFromPixels(pixels, width, height, 
                                                                               targetWidth, targetHeight);
    }
    
    // ========== 钱箱控制指令 ==========
    
    /**
     * 打开钱箱
     */
    public static byte[] openCashDrawer(int pin, int onTime, int offTime) {
        // ESC p m t1 t2. Pin, on time and off time are each cut to their low 8 bits with no range
        // check; openCashDrawer(int) near the end supplies fixed times.
        return new byte[]{0x1B, 0x70, (byte) pin, (byte) onTime, (byte) offTime};
    }
    
    // ========== 蜂鸣器控制指令 ==========
    
    /**
     * 控制蜂鸣器
     */
    public static byte[] beep(int frequency, int duration) {
        // ESC B n t, with both values cut to one byte each and no range check.
        return new byte[]{0x1B, 0x42, (byte) frequency, (byte) duration};
    }
    
    // ========== 纸张控制指令 ==========
    
    /**
     * 走纸并半切（GS V 66 0）
     */
    public static byte[] feedAndHalfCutPaper() {
        // Sends GS V with m = 0x42 and n = 0. fullCut and halfCut use the shorter two-byte ESC i
        // and ESC m forms instead.
        return new byte[]{0x1D, 0x56, 0x42, 0x00};
    }
    
    /**
     * 全切指令
     */
    public static byte[] fullCut() {
        return new byte[]{0x1B, 0x69};
    }
    
    /**
     * 半切指令
     */
    public static byte[] halfCut() {
        return new byte[]{0x1B, 0x6D};
    }

    /**
     * 打印并进纸n行（ESC d n）
     * @param lines 行数
     */
    public static byte[] printAndFeedLines(int lines) {
        // Unlike reverseFeed, there is no clamping here, so 256 lines would be sent as 0.
        // printAndFeedDots below behaves the same.
        return new byte[]{0x1B, 0x64, (byte) lines};
    }

    /**
     * 打印并走纸n点行（ESC J n）
     * @param dots 点数
     */
    public static byte[] printAndFeedDots(int dots) {
        return new byte[]{0x1B, 0x4A, (byte) dots};
    }

    /**
     * 反向走纸（ESC e n）
     * @param lines 行数
     */
    public static byte[] reverseFeed(int lines) {
        int v = lines;
        // Clamped to 0..255 so the single parameter byte cannot wrap; 300 is sent as 255.
        if (v < 0) v = 0;
        if (v > 255) v = 255;
        return new byte[]{0x1B, 0x65, (byte) v};
    }

    /**
     * 横向制表（HT）
     */
    public static byte[] horizontalTab() {
        return new byte[]{0x09};
    }

    /**
     * 设置横向制表位置（ESC D）
     * @param positions 列位置（最多32个，每个取值0~255）
     */
    public static byte[] setTabPositions(int[] positions) {
        // A null or empty array is treated as a request to clear: ESC D followed directly by the
        // NUL terminator.
        if (positions == null || positions.length == 0) {
            // 清除制表位：ESC D 0
            return new byte[]{0x1B, 0x44, 0x00};
        }
        // At most 32 positions are sent, and extra entries are dropped silently.
        int count = Math.min(positions.length, 32);
        byte[] result = new byte[2 + count + 1];
        result[0] = 0x1B;
        result[1] = 0x44;
        for (int i = 0; i < count; i++) {
            int v = positions[i];
            // Each position is clamped to one byte: {8, 16, 300} becomes 1B 44 08 10 FF 00.
            if (v < 0) v = 0;
            if (v > 255) v = 255;
            result[2 + i] = (byte) v;
        }
        // The final 0x00 ends the list; the array was sized 2 + count + 1 to leave room for it.
        result[result.length - 1] = 0x00;
        return result;
    }

    /**
     * 传送状态（GS r n）
     * @param statusType 状态类型（限定在1~4）
     */
    public static byte[] transmitStatus(int statusType) {
        int t = statusType;
        // Out-of-range types are pulled to the nearest end: 0 becomes 1, and 9 becomes 4.
        if (t < 1) t = 1;
        if (t > 4) t = 4;
        return new byte[]{0x1D, 0x72, (byte) t};
    }

    // ========== 国际化编码控制指令 ==========
    /**
     * 设置双字节编码（ESC 9 n）
     * @param mode 编码模式
     */
    public static byte[] setDoubleByteEncoding(int mode) {
        // ESC 9 n, with mode passed through unchecked as one byte.
        return new byte[]{0x1B, 0x39, (byte) mode};
    }

    /**
     * 进入汉字模式（FS &）
     */
    public static byte[] setChineseMode() {
        return new byte[]{0x1C, 0x26};
    }

    /**
     * 设置国际字符两倍宽/高（FS W n）
     * @param enable 是否启用两倍宽/高
     */
    public static byte[] setChineseDoubleSize(boolean enable) {
        return new byte[]{0x1C, 0x57, (byte) (enable ? 1 : 0)};
    }
    
    /**
     * 设置国际字符两倍宽/高（FS W n）
     * @param width 宽度倍数(0/1)
     */
    public static byte[] setChineseDoubleSize(int width) {
        // Only bit 0 of width is kept, so 2 gives 0 and 3 gives 1. The boolean overload above
        // produces the same command.
        return new byte[]{0x1C, 0x57, (byte) (width & 0x01)};
    }

    /**
     * PDF417列数（GS ( k 3,0,48,65,n）
     * @param cols 列数
     */
    public static byte[] setPDF417Columns(int cols) {
        // The PDF417 setters share the header GS ( k 03 00 30 and differ only in the function byte
        // (0x41 to 0x46) and the one-byte parameter. pL 0x03 counts cn, fn and n.
        return new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x41, (byte) cols};
    }

    /**
     * PDF417行数（GS ( k 3,0,48,66,n）
     * @param rows 行数
     */
    public static byte[] setPDF417Rows(int rows) {
        return new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x42, (byte) rows};
    }

    /**
     * PDF417模块宽度（GS ( k 3,0,48,67,n）
     * @param width 模块宽度
     */
    public static byte[] setPDF417ModuleWidth(int width) {
        return new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x43, (byte) width};
    }

    /**
     * PDF417行高（GS ( k 3,0,48,68,n）
     * @param height 行高
     */
    public static byte[] setPDF417RowHeight(int height) {
        return new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x44, (byte) height};
    }

    /**
     * PDF417：设置模式和错误纠正级别（GS ( k 4,0,48,69,m,n）
     */
    public static byte[] setPDF417ErrorCorrection(int mode, int ecLevel) {
        // Two parameters follow the function byte here, so the length byte is 0x04 instead of
        // 0x03.
        return new byte[]{0x1D, 0x28, 0x6B, 0x04, 0x00, 0x30, 0x45, (byte) mode, (byte) ecLevel};
    }

    /**
     * PDF417其他位选项（GS ( k 3,0,48,70,n）
     * @param option 选项值
     */
    public static byte[] setPDF417Option(int option) {
        return new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x46, (byte) option};
    }

    /**
     * 存储PDF417数据（GS ( k pL pH 48,80,48 d...）
     * @param data 数据内容
     * @return 指令字节数组（不含打印）
     */
    public static byte[] storePDF417Data(byte[] data) {
        // pL/pH hold data.length + 3 as a little-endian 16-bit count; the 3 covers the bytes 0x30
        // 0x50 0x30 written before the data. For 300 data bytes the count is 303, giving pL 0x2F
        // and pH 0x01.
        int pL = (data.length + 3) % 256;
        int pH = (data.length + 3) / 256;
        // The result is 8 header bytes plus the data. A null data array has already thrown
        // NullPointerException at the length read above.
        byte[] result = new byte[8 + data.length];
        result[0] = 0x1D; // GS
        result[1] = 0x28; // (
        result[2] = 0x6B; // k
        result[3] = (byte) pL;
        result[4] = (byte) pH;
        result[5] = 0x30;
        result[6] = 0x50;
        result[7] = 0x30;
        System.arraycopy(data, 0, result, 8, data.length);
        return result;
    }

    /**
     * 打印PDF417（GS ( k 3,0,48,81,48）
     */
    public static byte[] printPDF417() {
        return new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x51, 0x30};
    }

    /**
     * 固定的水平线命令（GS '，三段线的起止点位）
     */
    public static byte[] fixedHorizontalLineCmd(){
        // GS ' with a count byte of 3, followed by exactly three four-byte groups, each a start
        // and end point written low byte first. Changing the count requires changing the number of
        // groups to match.
        return new byte[]{
                0x1D, 0x27, 0x03,
                0x00, 0x00, (byte) 0xC8, 0x00,           // 第1段
                (byte) 0xC9, 0x00, (byte) 0x90, 0x01,    // 第2段
                (byte) 0x91, 0x01, 0x3F, 0x02            // 第3段
        };
    }

    /**
     * 打印水平线
     */
    public static byte[] printHorizontalLine(int nLineStartPosition, int nLineEndPosition){
        // Length uses the same units as the positions, and one underscore byte is emitted per
        // unit. Start 0 and end 48 therefore yields 48 underscores, regardless of character width.
        int nLineLength = nLineEndPosition-nLineStartPosition;
        if(nLineLength <= 0){
            // A zero or negative length logs and returns null. concat ignores null parts, but
            // callers that use this result directly must check for it.
            Log.e(TAG, "水平线长度无效: " + nLineLength);
            return null;
        }
        
        // 1. 设置水平起始位置
        byte[] positionCmd = setHorizontalAbsolutePrintPosition(nLineStartPosition);
        
        // 2. 生成水平线数据（纯文本线条）- 单层横线
        byte[] lineData = new byte[nLineLength];
        for(int i=0;i<nLineLength;i++){
            lineData[i] = 0x5F; // 下划线字符
        }
        
        // 3. 合并为完整数据流，不发送额外命令
        byte[] result = new byte[positionCmd.length + lineData.length];
        // Layout: the 4-byte ESC $ start position, followed immediately by the underscores, with
        // no line feed, so the caller decides when the line prints.
        System.arraycopy(positionCmd, 0, result, 0, positionCmd.length);
        System.arraycopy(lineData, 0, result, positionCmd.length, lineData.length);
        
        return result;
    }

    // ========== 中文字符控制指令 ==========
    /**
     * 设置单字节模式（FS .）
     */
    public static byte[] setSingleByteMode() {
        return new byte[]{0x1C, 0x2E};
    }

    /**
     * 打印NV位图（FS p n m）
     * @param nvNumber NV位图编号（0~255）
     * @param mode 模式（0~3）
     */
    public static byte[] printNvBitmap(int nvNumber, int mode) {
        int n = nvNumber;
        // Both arguments are clamped before narrowing, so nvNumber 300 becomes 255 and mode -1
        // becomes 0.
        if (n < 0) n = 0;
        if (n > 255) n = 255;
        int m = mode;
        if (m < 0) m = 0;
        if (m > 3) m = 3;
        return new byte[]{0x1C, 0x70, (byte) n, (byte) m};
    }

    /**
     * 页模式下在指定坐标打印NV位图
     */
    public static byte[] drawNvBitmapInPageMode(int x, int y, int nvNumber, int mode) {
        // Positions first with setPrintPositionInPageMode (GS $ then ESC $), then sends FS p, so
        // the bitmap is drawn at the clamped x, y.
        return concat(setPrintPositionInPageMode(x, y), printNvBitmap(nvNumber, mode));
    }

    /**
     * 选择国际字符集（ESC R n）
     */
    public static byte[] setCharacterSet(int n) {
        return new byte[]{0x1B, 0x52, (byte) n};
    }

    /**
     * 选择字符代码页（ESC t n）
     */
    public static byte[] setCharacterCodepage(int n) {
        return new byte[]{0x1B, 0x74, (byte) n};
    }

    /**
     * 设置绝对打印位置（ESC $ nL nH）
     */
    public static byte[] setPrintPosition(int position) {
        // ESC $ with the low 16 bits of position, low byte first. There is no clamping, so -1 is
        // sent as 0xFF 0xFF. setHorizontalAbsolutePrintPosition and
        // setHorizontalPositionInPageMode produce exactly the same bytes.
        int nL = position & 0xFF;
        int nH = (position >> 8) & 0xFF;
        return new byte[]{0x1B, 0x24, (byte) nL, (byte) nH};
    }

    /**
     * 设置左边距（GS L nL nH）
     */
    public static byte[] setPrintAreaLeftMargin(int nLeftMargin) {
        // Uses the same unclamped 16-bit little-endian split: a margin of 576 is sent as 0x40
        // 0x02. setPrintAreaWidth and the vertical position setters below follow the same scheme.
        int nL = nLeftMargin & 0xFF;
        int nH = (nLeftMargin >> 8) & 0xFF;
        return new byte[]{0x1D, 0x4C, (byte) nL, (byte) nH};
    }

    /**
     * 设置打印区域宽度（GS W nL nH）
     */
    public static byte[] setPrintAreaWidth(int width) {
        int nL = width & 0xFF;
        int nH = (width >> 8) & 0xFF;
        return new byte[]{0x1D, 0x57, (byte) nL, (byte) nH};
    }

    /**
     * 设置水平绝对打印位置（ESC $ nL nH）
     */
    public static byte[] setHorizontalAbsolutePrintPosition(int position) {
        int nL = position & 0xFF;
        int nH = (position >> 8) & 0xFF;
        return new byte[]{0x1B, 0x24, (byte) nL, (byte) nH};
    }

    /**
     * 设置水平相对打印位置（ESC \ nL nH）
     */
    public static byte[] setHorizontalRelativePrintPosition(int offset) {
        // Negative offsets come out as 16-bit two's complement from the mask and shift: -10
        // becomes 0xF6 0xFF.
        int nL = offset & 0xFF;
        int nH = (offset >> 8) & 0xFF;
        return new byte[]{0x1B, 0x5C, (byte) nL, (byte) nH};
    }

    /**
     * 设置垂直绝对打印位置（GS $ nL nH）
     */
    public static byte[] setVerticalAbsolutePrintPosition(int position) {
        int nL = position & 0xFF;
        int nH = (position >> 8) & 0xFF;
        return new byte[]{0x1D, 0x24, (byte) nL, (byte) nH};
    }

    /**
     * 设置垂直相对打印位置（GS \ nL nH）
     */
    public static byte[] setVerticalRelativePrintPosition(int offset) {
        int nL = offset & 0xFF;
        int nH = (offset >> 8) & 0xFF;
        return new byte[]{0x1D, 0x5C, (byte) nL, (byte) nH};
    }

    /**
     * 设置字符放大倍数（GS ! n），宽高倍数各限定在0~7
     */
    public static byte[] setTextScale(int widthScale, int heightScale) {
        // Each factor is clamped to 0..7 and packed with width in the high nibble and height in
        // the low nibble. Width 1 and height 2 give 0x12, and a width of 9 is treated as 7.
        int w = Math.max(0, Math.min(7, widthScale));
        int h = Math.max(0, Math.min(7, heightScale));
        int n = (w << 4) | h;
        return new byte[]{0x1D, 0x21, (byte) n};
    }

    /**
     * 选择ASCII字体（ESC M n）
     */
    public static byte[] setAsciiTextFontType(int fontType) {
        return new byte[]{0x1B, 0x4D, (byte) fontType};
    }

    /**
     * 设置文字加粗（ESC E n）
     */
    public static byte[] setTextBold(boolean bold) {
        return new byte[]{0x1B, 0x45, (byte) (bold ? 1 : 0)};
    }

    /**
     * 设置文字下划线（ESC - n）
     */
    public static byte[] setTextUnderline(int underline) {
        // The int goes straight into the n byte, allowing values other than 0 and 1, unlike
        // setUnderline.
        return new byte[]{0x1B, 0x2D, (byte) underline};
    }

    /**
     * 设置文字倒置（ESC { n）
     */
    public static byte[] setTextUpsideDown(boolean upsideDown) {
        return new byte[]{0x1B, 0x7B, (byte) (upsideDown ? 1 : 0)};
    }

    /**
     * 设置文字旋转90度（ESC V n）
     */
    public static byte[] setTextRotate(boolean rotate) {
        return new byte[]{0x1B, 0x56, (byte) (rotate ? 1 : 0)};
    }

    /**
     * 设置行高（ESC 3 n）
     */
    public static byte[] setTextLineHeight(int lineHeight) {
        // Produces the same bytes as setLineSpacing; setAsciiTextCharRightSpacing likewise matches
        // setCharSpacing.
        return new byte[]{0x1B, 0x33, (byte) lineHeight};
    }

    /**
     * 设置ASCII字符右间距（ESC SP n）
     */
    public static byte[] setAsciiTextCharRightSpacing(int spacing) {
        return new byte[]{0x1B, 0x20, (byte) spacing};
    }

    /**
     * 设置汉字字符左右间距（ESC C n1 n2）
     */
    public static byte[] setKanjiTextCharSpacing(int leftSpacing, int rightSpacing) {
        // ESC C with both spacings narrowed to one byte each and not range-checked.
        return new byte[]{0x1B, 0x43, (byte) leftSpacing, (byte) rightSpacing};
    }



    // ========== Page Mode 扩展 ESC/POS 指令 ==========
    /**
     * 初始化打印机（ESC @）
     */
    public static byte[] resetPrinter() {
        return PrinterConstants.CMD_RESET_PRINTER;
    }

    /**
     * 选择页模式（ESC/POS部分需要）
     */
    public static byte[] selectPageMode() {
        // Fixed setup: movement units 200 by 200, a print area at origin 0,0 that is 576 wide and
        // 1200 high, and direction 0.
        return beginPageMode(200, 200, 0, 0, PrinterConstants.PAPER_WIDTH_80MM, 1200,
                PrinterConstants.PAGE_DIRECTION_LEFT_TO_RIGHT);
    }

    /**
     * 设置移动单位（GS P x y）
     * @param x 水平移动单位（0~255）
     * @param y 垂直移动单位（0~255）
     */
    public static byte[] setMovementUnits(int x, int y) {
        int ux = x;
        // Each unit is clamped to 0..255 before being written as one byte, so 300 becomes 255 and
        // -1 becomes 0.
        if (ux < 0) ux = 0;
        if (ux > 255) ux = 255;
        int uy = y;
        if (uy < 0) uy = 0;
        if (uy > 255) uy = 255;
        return new byte[]{0x1D, 0x50, (byte) ux, (byte) uy};
    }

    /**
     * 进入页模式（ESC L）
     * 说明：进入页模式后，执行 ESC W 选择打印区域，并设置打印方向。
     * @param unitX 水平移动单位
     * @param unitY 垂直移动单位
     * @param x 页打印区 X 起点坐标（dot）
     * @param y 页打印区 Y 起点坐标（dot）
     * @param width 页打印区宽度（dot）
     * @param height 页打印区高度（dot）
     * @param direction 打印方向（0~3，由 ESC T 设置）
     */
    public static byte[] beginPageMode(int unitX, int unitY,
                                       int x, int y, int width, int height,
                                       int direction) {
        byte[] enterPageModePart = new byte[]{0x1B, 0x4C};
        // Stream order: GS P units, then ESC L, the ESC W area, the ESC T direction, and finally
        // GS $ plus ESC $ to position 0,0. The units precede ESC L, and the trailing position
        // command makes drawing start from the area origin.
        return concat(setMovementUnits(unitX, unitY),
                enterPageModePart,
                setPrintAreaInPageMode(x, y, width, height),
                setPrintAreaDirection(direction),
                setPrintPositionInPageMode(0, 0)
        );
    }

    /**
     * 退出页模式（ESC S）
     */
    public static byte[] exitPageMode() {
        return PrinterConstants.CMD_EXIT_PAGE_MODE;
    }

    /**
     * 设置页打印区域（ESC W）
     *
     * @param x      页打印区 X 起点坐标
     * @param y      页打印区 Y 起点坐标
     * @param width  页打印区宽度
     * @param height 页打印区高度
     */
    public static byte[] setPrintAreaInPageMode(int x, int y, int width, int height) {
        // All four values are split low byte first without clamping, so only their low 16 bits are
        // sent. Width 576 and height 1200 become 0x40 0x02 and 0xB0 0x04.
        byte xL = (byte) (x & 0xFF);
        byte xH = (byte) ((x >> 8) & 0xFF);
        byte yL = (byte) (y & 0xFF);
        byte yH = (byte) ((y >> 8) & 0xFF);
        byte dxL = (byte) (width & 0xFF);
        byte dxH = (byte) ((width >> 8) & 0xFF);
        byte dyL = (byte) (height & 0xFF);
        byte dyH = (byte) ((height >> 8) & 0xFF);
        byte[] command = new byte[10];
        command[0] = 0x1B;
        command[1] = 0x57;
        command[2] = xL;
        command[3] = xH;
        command[4] = yL;
        command[5] = yH;
        command[6] = dxL;
        command[7] = dxH;
        command[8] = dyL;
        command[9] = dyH;
        return command;
    }

    /**
     * 设置页打印方向
     * @param direction 0,1,2,3
     */
    public static byte[] setPrintAreaDirection(int direction) {
        // Values outside 0..3 fall back to direction 0 rather than being clamped to the nearest
        // end, so both 5 and -1 give 0.
        byte d = (direction < 0 || direction > 3) ? 0x00 : (byte) direction;
        return new byte[]{0x1B, 0x54, d};
    }

    /**
     * 页模式批量打印
     */
    public static byte[] printInPageMode() {
        return new byte[]{0x0C};
    }

    /**
     * 页模式批量打印（不清除打印数据缓冲区）
     */
    public static byte[] printInPageModeKeepMode() {
        return new byte[]{0x1B, 0x0C};
    }

    /**
     * 页模式批量取消打印函数
     */
    public static byte[] cancelPrintDataInPageMode() {
        return new byte[]{0x18};
    }

    /**
     * 页模式批量直线打印
     * @param lineType 线型（1~3，超出范围时取1）
     */
    public static byte[] drawLineInPageMode(int startX, int startY, int endX, int endY, int lineType) {
        // Any line type outside 1..3 is replaced by 1 before being written at index 15.
        if (lineType < 1 || lineType > 3) {
            lineType = 1;
        }
        // pL 0x0C and pH 0x00 count the twelve bytes from index 5 to 16. Adding or removing a
        // field needs this count changed to match.
        byte pL = 0x0C;
        byte pH = 0x00;
        byte c1 = 0x30;
        byte c2 = 0x01;
        // Coordinates are written low byte first without clamping, so only their low 16 bits reach
        // the printer.
        byte xL = (byte) (startX & 0xFF);
        byte xH = (byte) ((startX >> 8) & 0xFF);
        byte yL = (byte) (startY & 0xFF);
        byte yH = (byte) ((startY >> 8) & 0xFF);
        byte xL1 = (byte) (endX & 0xFF);
        byte xH1 = (byte) ((endX >> 8) & 0xFF);
        byte yL1 = (byte) (endY & 0xFF);
        byte yH1 = (byte) ((endY >> 8) & 0xFF);
        byte m = 0x30;
        byte[] ret = new byte[17];
        ret[0] = 0x1D;
        ret[1] = 0x28;
        ret[2] = 0x51;
        ret[3] = pL;
        ret[4] = pH;
        ret[5] = c1;
        ret[6] = xL;
        ret[7] = xH;
        ret[8] = yL;
        ret[9] = yH;
        ret[10] = xL1;
        ret[11] = xH1;
        ret[12] = yL1;
        ret[13] = yH1;
        ret[14] = c2;
        ret[15] = (byte) lineType;
        ret[16] = m;
        return ret;
    }

    /**
     * 页模式批量画矩形框
     * @param lineType 线型（1~3，超出范围时取1）
     */
    public static byte[] drawRectangleOutlineInPageMode(int left, int top, int right, int bottom, int lineType) {
        // Same line-type rule as drawLineInPageMode: anything outside 1..3 becomes 1.
        if (lineType < 1 || lineType > 3) {
            lineType = 1;
        }
        // 保证终点坐标大于起点坐标
        if (right <= left) {
            // Forces a non-empty box: left 100 with right 50 becomes right 101, and bottom is
            // treated the same way against top.
            right = left + 1;
        }
        if (bottom <= top) {
            bottom = top + 1;
        }

        byte c1 = 0x31;
        byte xL = (byte) (left & 0xFF);
        byte xH = (byte) ((left >> 8) & 0xFF);
        byte yL = (byte) (top & 0xFF);
        byte yH = (byte) ((top >> 8) & 0xFF);
        byte xL1 = (byte) (right & 0xFF);
        byte xH1 = (byte) ((right >> 8) & 0xFF);
        byte yL1 = (byte) (bottom & 0xFF);
        byte yH1 = (byte) ((bottom >> 8) & 0xFF);
        byte m = 1;
        byte fill = 0x30;
        byte corner = 0x30;
        byte f_ = 0x01;

        byte[] ret = new byte[19];

        ret[0] = 0x1D;
        ret[1] = 0x28;
        ret[2] = 0x51;
        // Length 0x0E counts the fourteen bytes from index 5 to 18, which include the fill, corner
        // and final fields after the line type.
        ret[3] = 0x0E;
        ret[4] = 0x00;
        ret[5] = c1;
        ret[6] = xL;
        ret[7] = xH;
        ret[8] = yL;
        ret[9] = yH;
        ret[10] = xL1;
        ret[11] = xH1;
        ret[12] = yL1;
        ret[13] = yH1;
        ret[14] = m;
        ret[15] = (byte) lineType;
        ret[16] = fill;
        ret[17] = corner;
        ret[18] = f_;
        return ret;

    }

    /**
     * 页模式画矩形；style为1时逐行画线填充，否则只画边框
     */
    public static byte[] drawRectangleInPageMode(int style, int left, int top, int right, int bottom) {
        // Style values other than 0 and 1 become 0, which selects outline only.
        int mode = (style < 0 || style > 1) ? 0 : style;
        // right and bottom are used as a width and height measured from left and top, each at
        // least 1. Example: left 10, top 20, right 100 and bottom 5 give endX 110 and endY 25.
        int width = Math.max(right, 1);
        int height = Math.max(bottom, 1);
        int endX = left + width;
        int endY = top + height;

        if (mode == 1) {
            // Fill mode draws one horizontal line per row from top to endY inclusive. The example
            // above emits 6 line commands of 17 bytes each (102 bytes), so the output grows
            // linearly with height.
            int lineCount = endY - top + 1;
            byte[][] lines = new byte[lineCount][];
            for (int row = 0; row < lineCount; row++) {
                int posY = top + row;
                lines[row] = drawLineInPageMode(left, posY, endX, posY, 1);
            }
            // The byte[][] is passed directly as concat's varargs array.
            return concat(lines);
        }

        // Outline mode always uses line type 1 and the computed end point.
        // drawRectangleOutlineInPageMode would still push a non-increasing end out by one.
        return drawRectangleOutlineInPageMode(left, top, endX, endY, 1);
    }

    /**
     * 页模式批量垂直坐标设置
     */
    public static byte[] setVerticalPositionInPageMode(int position) {
        // GS $ with the unclamped low 16 bits. setPrintPositionInPageMode clamps before calling
        // this.
        byte[] ret = new byte[4];
        byte yL = (byte) (position & 0xFF);
        byte yH = (byte) ((position >> 8) & 0xFF);
        ret[0] = 0x1D;
        ret[1] = 0x24;
        ret[2] = yL;
        ret[3] = yH;
        return ret;
    }

    /**
     * 页模式批量水平坐标设置
     */
    public static byte[] setHorizontalPositionInPageMode(int position) {
        byte[] ret = new byte[4];
        byte xL = (byte) (position & 0xFF);
        byte xH = (byte) ((position >> 8) & 0xFF);
        ret[0] = 0x1B;
        ret[1] = 0x24;
        ret[2] = xL;
        ret[3] = xH;
        return ret;
    }

    /**
     * 页模式批量坐标设置
     */
    public static byte[] setPrintPositionInPageMode(int x, int y) {
        // Negatives become 0 and values above 65535 become 65535 before splitting. So x -5 and y
        // 70000 give 1D 24 FF FF 1B 24 00 00.
        int safeX = x < 0 ? 0 : x;
        int safeY = y < 0 ? 0 : y;
        if (safeX > 65535) safeX = 65535;
        if (safeY > 65535) safeY = 65535;
        // The vertical GS $ is emitted before the horizontal ESC $. Every positioned page-mode
        // draw in this class goes through this pair.
        return concat(
                setVerticalPositionInPageMode(safeY),
                setHorizontalPositionInPageMode(safeX)
        );
    }

    /**
     * 页模式文字批量打印（简化版）
     */
    public static byte[] drawTextInPageMode(int x, int y) {
        // Only positions; the caller must append the encoded text afterwards, which pageDrawText
        // does in one step.
        return setPrintPositionInPageMode(x, y);
    }

    /**
     * 页模式一维码批量打印（简化版）
     */
    public static byte[] drawBarcodeInPageMode(int x, int y, int type, String content) {
        // Defaults: HRI position 2, height 55, module width 4.
        return drawBarcodeInPageMode(x, y, type, content, 2, 55, 4);
    }

    /**
     * 页模式一维码批量打印
     */
    public static byte[] drawBarcodeInPageMode(int x, int y,
                                               int type, String content,
                                               int hriPos, int height, int width) {
        return concat(
                setPrintPositionInPageMode(x, y),
                drawBarcodeInPageModeBody(type, content, hriPos, height, width)
        );
    }

    /**
     * 仅构造页模式一维码命令体（不含坐标定位）。
     * 适用于已经在外部完成设置打印位置的场景。
     */
    public static byte[] drawBarcodeInPageModeBody(int type, String content,
                                                   int hriPos, int height, int width) {
        String safeContent = (content == null ? "" : content);
        // A height below 1 falls back to 55, and height is capped at 255 to fit one byte. Module
        // width is held to 2..6, so 1 becomes 2 and 9 becomes 6.
        int safeHeight = height < 1 ? 55 : height;
        if (safeHeight > 0xFF) safeHeight = 0xFF;
        int safeWidth = width < 2 ? 2 : width;
        if (safeWidth > 6) safeWidth = 6;

        byte[] payload;
        // Type 73 gets the {A/{B/{C prefix handling; every other type is sent as default-charset
        // bytes unchanged.
        if (type == PrinterConstants.BARCODE_TYPE_CODE128) {
            payload = normalizeCode128Data(safeContent);
        } else {
            payload = safeContent.getBytes();
        }
        // The HRI, height and width settings precede GS k so the barcode uses them; hriPos goes
        // through without a range check.
        return concat(
                setBarcodeHRIPosition(hriPos),
                setBarcodeHeight(safeHeight),
                setBarcodeWidth(safeWidth),
                printBarcodeB(type, payload)
        );
    }

    /**
     * 将 CODE128 内容规范化为 GS k 73 所需的字符串格式。
     *
     * 规则：
     * 1) 若已携带 {A/{B/{C 前缀，按原样发送；
     * 2) 否则自动补 {B 前缀后再发送。
     */
    public static byte[] normalizeCode128Data(String content) {
        String input = (content == null ? "" : content);
        // Only an uppercase A, B or C after the brace is recognised. "{C1234" passes through
        // unchanged, while "12345" and "{a12" get "{B" prepended, giving "{B12345" and "{B{a12".
        if (input.startsWith("{A") || input.startsWith("{B") || input.startsWith("{C")) {
            return input.getBytes();
        }
        return ("{B" + input).getBytes();
    }

    /**
     * 按条码类型估算条码宽度（点）。
     * 模块宽度限定在 2~6；CODE128 的 {A/{B/{C 前缀不计入长度。
     */
    public static int estimateBarcodeWidthDots(int barcodeType, String data, int moduleWidth) {
        // Module width is clamped to 2..6, the same range drawBarcodeInPageModeBody sends, so the
        // estimate uses the width actually printed.
        int mw = moduleWidth;
        if (mw < 2) mw = 2;
        if (mw > 6) mw = 6;
        String raw = (data == null ? "" : data);
        String payload = raw;
        // For CODE128, a recognised prefix is removed so that only payload characters are counted.
        if (barcodeType == PrinterConstants.BARCODE_TYPE_CODE128 && (raw.startsWith("{A") || raw.startsWith("{B") || raw.startsWith("{C"))) {
            payload = raw.substring(2);
        }
        int len = payload.length();
        int modules;
        switch (barcodeType) {
            case PrinterConstants.BARCODE_TYPE_UPC_A:
            case PrinterConstants.BARCODE_TYPE_EAN13:
                modules = 95;
                break;
            case PrinterConstants.BARCODE_TYPE_EAN8:
                modules = 67;
                break;
            case PrinterConstants.BARCODE_TYPE_CODE39:
                // CODE39 with 5 characters: (5 + 2) * 13 = 91 modules, which at module width 3 is
                // 273 dots.
                modules = (len + 2) * 13;
                break;
            case PrinterConstants.BARCODE_TYPE_ITF:
                // ITF counts at least two characters: 1 character gives 2 * 9 + 18 = 36 modules.
                modules = Math.max(len, 2) * 9 + 18;
                break;
            case PrinterConstants.BARCODE_TYPE_CODE128:
                // CODE128 "{B12345": the prefix is removed, leaving 5 characters, so (5 + 2) * 11
                // + 13 = 90 modules, or 180 dots at width 2. Unlisted types fall through to the
                // same formula.
                modules = (len + 2) * 11 + 13;
                break;
            default:
                modules = (len + 2) * 11 + 13;
                break;
        }
        return modules * mw;
    }

    /**
     * 获取条码下方显示的可读文字（CODE128 去掉 {A/{B/{C 前缀）
     */
    public static String barcodeHriText(int barcodeType, String data) {
        if (data == null) {
            return "";
        }
        // Mirrors the prefix check in normalizeCode128Data so the text omits the code-set marker.
        // Other types and unprefixed data are returned unchanged.
        if (barcodeType == PrinterConstants.BARCODE_TYPE_CODE128 && (data.startsWith("{A") || data.startsWith("{B") || data.startsWith("{C"))) {
            return data.substring(2);
        }
        return data;
    }

    /**
     * 估算页模式 CODE128 条码像素宽度（单位：dot）。
     * 用于计算“条码居中 HRI”的水平坐标。
     *
     * 说明：
     * 1) 按 (字符数+2)*11+13 个模块估算；
     * 2) width 参数范围按 2~6 约束，超出自动裁剪。
     *
     * 注意：该值仅用于定位估算，实际渲染宽度可能略有差异。
     */
    public static int estimateCode128WidthDots(String content, int width) {
        String code = (content == null ? "" : content);
        int w = Math.max(2, Math.min(6, width));

        // Unlike estimateBarcodeWidthDots, no prefix is removed here. "{B12345" counts 7
        // characters: (7 + 2) * 11 + 13 = 112 modules, 224 dots at width 2.
        int modules = (code.length() + 2) * 11 + 13;
        return modules * w;
    }

    /**
     * 估算文本像素宽度（点）。
     * 说明：按字符数乘以单字符宽度估算，仅用于相对居中计算。
     */
    public static int estimateTextWidthDots(String text, int charWidthDots) {
        String content = (text == null ? "" : text);
        int charWidth = Math.max(1, charWidthDots);
        // Counts Java chars, so a full-width glyph is estimated as one character width. A
        // charWidthDots below 1 is treated as 1.
        return content.length() * charWidth;
    }

    /**
     * 构造“页模式条码 + 条码下方居中 HRI”命令。
     *
     * 说明：
     * 1) 条码仍使用一维码命令设置，不改变条码类型/尺寸策略；
     * 2) HRI 不依赖 GS H 定位，而是通过文字字符绝对坐标来打印；
     * 3) barcodeX 表示“条码起点”，函数内部会按 width 估算后自动居中。
     */
    public static byte[] drawBarcodeInPageModeWithCenteredHri(int barcodeX, int barcodeY,
                                                              int type, String content,
                                                              int height, int width,
                                                              int hriGapDots) {
        String code = (content == null ? "" : content);
        // The barcode estimate follows the type's own rules, and the text estimate uses the content
        // as given with a fixed 12-dot character width.
        int barcodeWidthDots = estimateBarcodeWidthDots(type, code, width);
        int textWidthDots = estimateTextWidthDots(code, 12);
        // Centering example: barcodeX 50, content "12345" and width 2 give a 180-dot barcode and
        // 60-dot text, so hriX = 50 + (180 - 60) / 2 = 110. Text wider than the barcode starts at
        // barcodeX.
        int hriX = barcodeX + Math.max(0, (barcodeWidthDots - textWidthDots) / 2);
        // The text row is placed height plus hriGapDots below barcodeY. A negative result is
        // raised to 0, and page-mode positioning clamps again.
        int hriY = barcodeY + height + hriGapDots;
        if (hriY < 0) hriY = 0;

        // hriPos 0 in the body call means the printer adds no HRI of its own. The only readable
        // text is therefore the positioned ISO-8859-1 text appended last.
        return concat(
                setPrintPositionInPageMode(barcodeX, barcodeY),
                drawBarcodeInPageModeBody(type, code, 0, height, width), // 关闭内置HRI
                setPrintPositionInPageMode(hriX, hriY),
                pageTextData(code, "ISO-8859-1")
        );
    }

    /**
     * 页模式二维码批量打印（简化版）
     */
    public static byte[] drawQRCodeInPageMode(int x, int y,
                                              int size, int errorLevel, String content) {
        String safeContent = (content == null ? "" : content);
        // A size of 0 or less becomes 3, and sizes above 16 become 16.
        int safeSize = size <= 0 ? 3 : Math.min(size, 16);
        // errorLevel is read as 1-based when it is 1..4, so 2 becomes 1. Anything else is clamped
        // to 0..3: 0 stays 0, 5 becomes 3 and -2 becomes 0. setQRCodeErrorLevel then adds 0x30.
        int safeErr = (errorLevel >= 1 && errorLevel <= 4)
                ? (errorLevel - 1)
                : Math.max(0, Math.min(errorLevel, 3));

        // Order: position, module size, error level, store data, then print the stored symbol. The
        // store command must come before the print command.
        return concat(
                setPrintPositionInPageMode(x, y),
                setQRCodeModuleSize(safeSize),
                setQRCodeErrorLevel(safeErr),
                storeQRCodeData(safeContent),
                printQRCode()
        );
    }

    /**
     * 页模式批量图像批量打印（简化版，保留外部位图打印能力）
     */
    public static byte[] drawImageInPageMode(int x, int y) {
        // Emits only the position; pageDrawRasterImage appends the raster bytes after it.
        return setPrintPositionInPageMode(x, y);
    }

    /**
     * 进入页模式（方向固定为0）
     */
    public static byte[] selectPageModeEx(int unitX, int unitY, int x, int y, int width, int height) {
        // Forwards to beginPageMode with direction fixed at 0, so the output stream has the same
        // order as in beginPageMode.
        return beginPageMode(unitX, unitY, x, y, width, height, PrinterConstants.PAGE_DIRECTION_LEFT_TO_RIGHT);
    }

    /**
     * 进入页模式（移动单位200，方向固定为0）
     */
    public static byte[] selectPageModeEx(int x, int y, int width, int height) {
        return beginPageMode(200, 200, x, y, width, height, PrinterConstants.PAGE_DIRECTION_LEFT_TO_RIGHT);
    }

    /**
     * 按指定编码取文本字节，charset 为空时使用 ISO-8859-1
     */
    private static byte[] pageTextData(String text, String charset) {
        String safeText = (text == null ? "" : text);
        try {
            // A null charset selects ISO-8859-1, which Java encodes with '?' for characters above
            // U+00FF. An unknown charset name is caught and yields an empty array, leaving only
            // the position command in the caller's output.
            if (charset == null) {
                return safeText.getBytes("ISO-8859-1");
            }
            return safeText.getBytes(charset);
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /**
     * 页模式在指定坐标打印文字
     */
    public static byte[] pageDrawText(int x, int y, String str) {
        // Positioning comes first so the text starts at the clamped x, y, and a null charset means
        // ISO-8859-1.
        return concat(setPrintPositionInPageMode(x, y), pageTextData(str, null));
    }

    public static byte[] pageDrawTextUTF8(int x, int y, String str) {
        // This and the pageDraw variants below differ from pageDrawText only in the charset name
        // passed to pageTextData.
        return concat(setPrintPositionInPageMode(x, y), pageTextData(str, "UTF-8"));
    }

    public static byte[] pageDrawTextGBK(int x, int y, String str) {
        return concat(setPrintPositionInPageMode(x, y), pageTextData(str, "GBK"));
    }

    public static byte[] pageDrawTextInBIG5(int x, int y, String str) {
        return concat(setPrintPositionInPageMode(x, y), pageTextData(str, "BIG5"));
    }

    public static byte[] pageDrawTextInShiftJIS(int x, int y, String str) {
        return concat(setPrintPositionInPageMode(x, y), pageTextData(str, "Shift_JIS"));
    }

    public static byte[] pageDrawTextInEUCKR(int x, int y, String str) {
        return concat(setPrintPositionInPageMode(x, y), pageTextData(str, "EUC-KR"));
    }

    /**
     * 页模式在指定坐标输出光栅图像数据
     */
    public static byte[] pageDrawRasterImage(int x, int y, int width, int height, byte[] rasterData) {
        // Null or empty raster data gives an empty result with no position command. Otherwise the
        // bytes are appended verbatim after positioning, so rasterData must already be a complete
        // image command.
        if (rasterData == null || rasterData.length == 0) {
            return new byte[0];
        }
        return concat(drawImageInPageMode(x, y), rasterData);
    }

    /**
     * 直接通过连接发送 GS k B 条码命令
     */
    public boolean printBarcodeRaw(PrinterConnection handle, int type, byte[] data) {
        // An instance method, unlike the rest of the class. A missing or disconnected connection
        // is logged and returns false before any command is built.
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }
        try {
            // Any exception from building or writing, such as one caused by a null data array, is
            // logged and reported as false. Otherwise the result of handle.write is returned.
            byte[] cmd = printBarcodeB(type, data);
            return handle.write(cmd);
        } catch (Exception e) {
            Log.e(TAG, "打印原始条码失败: " + e.getMessage(), e);
            return false;
        }
    }

    public static byte[] setBarcodeUnitWidth(int width) {
        // Produces the same bytes as setBarcodeWidth (GS w n).
        return new byte[]{0x1D, 0x77, (byte) width};
    }

    /**
     * 设置条码可读字符的字体类型
     * @param fontType 字体类型
     */
    public static byte[] setBarcodeReadableTextFontType(int fontType) {
        // GS f n, with fontType narrowed to one byte and not range-checked.
        return new byte[]{0x1D, 0x66, (byte)fontType};
    }

    /**
     * 设置条码可读字符的位置
     * @param position 打印条码可读字符的位置
     */
    public static byte[] setBarcodeReadableTextPosition(int position) {
        // Produces the same bytes as setBarcodeHRIPosition (GS H n).
        return new byte[]{0x1D, 0x48, (byte)position};
    }

    /**
     * 获取并处理实时状态
     * @param status 请求的状态（1:打印机状态 2:脱机状态 3:错误引起的状态 4:纸张传感器产生的状态）
     */
    public static byte[] queryRTStatus(int status) {
        // DLE EOT n, with status not range-checked and narrowed to one byte.
        return new byte[]{0x10, 0x04, (byte)status};
    }

    /**
     * 获取并处理打印结果
     * @param a_L 任务a的ID号低字节
     * @param a_H 任务a的ID号高字节
     * @param s_L 任务单元b的开始ID号低字节
     * @param s_H 任务单元b的开始ID号高字节
     */
    public static byte[] queryPrintResult(byte a_L, byte a_H, byte s_L, byte s_H) {
        // The four ID bytes are appended after the fixed header in the order a_L, a_H, s_L, s_H.
        return new byte[]{0x1D, 0x28, 0x48, 0x06, 0x00, 0x30, 0x21, 0x30, 0x21, a_L, a_H, s_L, s_H};
    }

    /**
     * 打印条码（GS k m n d...，带数据长度）
     * @param type 条码类型(m)
     * @param content 条码数据
     */
    public static byte[] printBarcodeB(int type, byte[] content) {
        // GS k m, then a one-byte length, then the data, with no terminator; the array is
        // content.length + 4 bytes.
        byte[] result = new byte[content.length + 3 + 1];
        result[0] = 0x1D;
        result[1] = 0x6B;
        result[2] = (byte) type;
        // Only the low 8 bits of the length are stored, so 300 bytes of content are announced as
        // 44. Null content throws NullPointerException above.
        result[3] = (byte) content.length;     // 数据长度
        System.arraycopy(content, 0, result, 4, content.length);
        return result;
    }

    /**
     * 打印条码 (升级)
     * @param type 条码类型
     * @param content 条码内容
     * @param HRITextPosition HRI字符的打印位置
     * @param unitHigh 设置条码高度
     * @param unitWidth 设置条码宽度
     */
    public static byte[] printBarcode(int type, String content, int HRITextPosition, int unitHigh, int unitWidth) {
        // Same payload rules as drawBarcodeInPageModeBody, but without clamping HRI position,
        // height or width and without page-mode positioning.
        String safeContent = (content == null ? "" : content);
        byte[] payload;
        if (type == PrinterConstants.BARCODE_TYPE_CODE128) {
            payload = normalizeCode128Data(safeContent);
        } else {
            payload = safeContent.getBytes();
        }
        return concat(setBarcodeHRIPosition(HRITextPosition), setBarcodeHeight(unitHigh), setBarcodeWidth(unitWidth), printBarcodeB(type, payload));
    }

    // ========== 二维码打印升级指令 ==========
    /**
     * 选择 QR Code 模块大小 (升级)
     * @param size 模块大小 值为 1~16
     */
    public static byte[] setQRCodeModuleSize(int size) {
        // size is not range-checked here. printQRCodeStandard and drawQRCodeInPageMode both limit
        // it to 1..16 before calling.
        return new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, (byte) size};
    }

    /**
     * 选择 QR Code 模块纠错等级 (升级)
     * @param level 纠错等级
     */
    public static byte[] setQRCodeErrorLevel(int level) {
        // Adds 0x30 to the level, so 0..3 become the ASCII digits 0x30..0x33.
        return new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, (byte) (level + 0x30)};
    }

    /**
     * 存储二维码数据 (升级)
     * @param data 二维码数据
     */
    public static byte[] storeQRCodeData(String data) {
        try {
            // UTF-8 encoding. A null string throws NullPointerException, which the catch turns
            // into an empty array.
            byte[] dataBytes = data.getBytes("UTF-8");
            // Same two-byte length scheme as storePDF417Data, with 0x31 in the cn position. For
            // example, 10 UTF-8 bytes give pL 13 and pH 0.
            int pL = (dataBytes.length + 3) % 256;
            int pH = (dataBytes.length + 3) / 256;
            byte[] result = new byte[8 + dataBytes.length];
            result[0] = 0x1D; // GS
            result[1] = 0x28; // (
            result[2] = 0x6B; // k
            result[3] = (byte) pL;
            result[4] = (byte) pH;
            result[5] = 0x31;
            result[6] = 0x50;
            result[7] = 0x30;
            System.arraycopy(dataBytes, 0, result, 8, dataBytes.length);
            return result;
        } catch (Exception e) {
            return new byte[]{};
        }
    }

    /**
     * 打印QR Code (升级)
     */
    public static byte[] printQRCode() {
        return new byte[]{ 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30 };
    }

    /**
     * 打印全部QR Code 的模型 (升级)
     */
    public static byte[] printQRCodeModel() {
        return new byte[]{ 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x52, 0x30 };
    }

    /**
     * 标准方式打印二维码：对齐、模块大小、纠错等级、存储并打印
     * @param size 模块大小（小于1时取3，最大16）
     * @param align 对齐方式（0~2，超出范围时取0）
     * @param eccLevel 纠错等级（0~3）
     */
    public static byte[] printQRCodeStandard(String content, int size, int align, int eccLevel) {
        String safeContent = (content == null ? "" : content);
        // A size below 1 becomes 3 and above 16 becomes 16; an alignment outside 0..2 becomes 0.
        int safeSize = size < 1 ? 3 : size;
        if (safeSize > 16) safeSize = 16;
        int safeAlign = (align < 0 || align > 2) ? 0 : align;
        // eccLevel is 0-based here and clamped to 0..3, unlike the 1-based reading in
        // drawQRCodeInPageMode.
        int safeEcc = eccLevel < 0 ? 0 : eccLevel;
        if (safeEcc > 3) safeEcc = 3;
        // Alignment is sent first so the symbol is placed with it. Nothing here resets the
        // alignment afterwards.
        return concat(
                setAlignment(safeAlign),
                setQRCodeModuleSize(safeSize),
                setQRCodeErrorLevel(safeEcc),
                storeQRCodeData(safeContent),
                printQRCode()
        );
    }

    /**
     * 打印双二维码 (升级)，排列方式 m 固定为 2
     * @param n 定义两个 QR Code 的间距  Max:255
     */
    public static byte[] printDoubleQRCode(int n, int firstPositionX,
                                           byte[] firstData, int firstErrorLevel, int firstSize,
                                           int last2PositionX,
                                           byte[] last2Data, int last2ErrorLevel, int last2Size) {
        int m = 2;
        // Positions and data lengths are written high byte first, the reverse of the other 16-bit
        // fields in this class: a position of 300 becomes 0x01 0x2C.
        int firstPositionXH = (firstPositionX >> 8 ) & 0xFF;
        int firstPositionXL = firstPositionX & 0xFF;
        int firstDataSizeH = (firstData.length >> 8) & 0xFF;
        int firstDataSizeL = firstData.length & 0xFF;
        int last2PositionXH = (last2PositionX >> 8 ) & 0xFF;
        int last2PositionXL = last2PositionX & 0xFF;
        int last2DataSizeH = (last2Data.length >> 8) & 0xFF;
        int last2DataSizeL = last2Data.length & 0xFF;

        byte[] result = new byte[
                9 +
                firstData.length + // FirstData 数据长度
                9 +
                last2Data.length +// Last2Data 数据长度
                3];
        int i = 0;
        // Header 0x1F 0x51, then m fixed at 2 and the gap n cut to one byte. Each QR block then
        // carries its position, length, error level, size and data. Null data arrays throw
        // NullPointerException in the length reads above.
        result[i++] = 0x1F;
        result[i++] = 0x51;         // Q
        result[i++] = (byte) m;
        result[i++] = (byte) n;
        result[i++] = (byte)firstPositionXH;
        result[i++] = (byte)firstPositionXL;
        result[i++] = (byte)firstDataSizeH;
        result[i++] = (byte)firstDataSizeL;
        result[i++] = (byte)firstErrorLevel;
        result[i++] = (byte)firstSize;
        System.arraycopy(firstData, 0, result, i, firstData.length);
        i += firstData.length;
        result[i++] = (byte)last2PositionXH;
        result[i++] = (byte)last2PositionXL;
        result[i++] = (byte)last2DataSizeH;
        result[i++] = (byte)last2DataSizeL;
        result[i++] = (byte)last2ErrorLevel;
        result[i++] = (byte)last2Size;
        System.arraycopy(last2Data, 0, result, i, last2Data.length);
        return result;
    }

    /**
     * 打印双二维码 (升级)，内容按 UTF-8 编码
     * @param n 定义两个 QR Code 的间距  Max:255
     */
    public static byte[] printDoubleQRCode(int n, int firstPositionX,
                                           String firstData, int firstErrorLevel, int firstSize,
                                           int last2PositionX,
                                           String last2Data, int last2ErrorLevel, int last2Size) {
        String safeFirst = (firstData == null ? "" : firstData);
        String safeLast2 = (last2Data == null ? "" : last2Data);
        try {
            // Both strings are UTF-8 encoded, and null becomes empty. Any failure returns an empty
            // array rather than a partial command.
            byte[] firstDataBytes = safeFirst.getBytes("UTF-8");
            byte[] last2DataBytes = safeLast2.getBytes("UTF-8");
            return printDoubleQRCode(n, firstPositionX,
                    firstDataBytes, firstErrorLevel, firstSize, last2PositionX,
                    last2DataBytes, last2ErrorLevel, last2Size);
        } catch (Exception e) {
            return new byte[]{};
        }
    }

    // ========== PDF417条码打印升级指令 ==========
    /**
     * 打印PDF417
     * @param col 列数 0-30
     * @param row 行数 0-90
     * @param m 模块宽度 2-8
     * @param h 行高 2-8
     * @param errorBit 纠错级别 0-8
     * @param option 选项 default 0
     * @param content 内容
     */
    public static byte[] printPDF417(int col, int row, int m, int h, int errorBit, int option, String content) {
        // Every parameter except option is clamped: col 40 becomes 30, row -1 becomes 0, and m or
        // h below 2 become 2.
        if (col < 0) col = 0;
        if (col > 30) col = 30;
        if (row < 0) row = 0;
        if (row > 90) row = 90;
        if (m < 2) m = 2;
        if (m > 8) m = 8;
        if (h < 2) h = 2;
        if (h > 8) h = 8;
        if (errorBit < 0) errorBit = 0;
        if (errorBit > 8) errorBit = 8;

        byte[] col_ = setPDF417Columns(col);
        byte[] row_ = setPDF417Rows(row);
        byte[] m_ = setPDF417ModuleWidth(m);
        byte[] h_ = setPDF417RowHeight(h);
        // Mode 48 is sent together with the clamped level in the same GS ( k command.
        byte[] errorBit_ = setPDF417ErrorCorrection(48, errorBit);
        byte[] option_ = setPDF417Option(option);

        byte[] payload;
        try {
            // Null content becomes an empty payload, and an encoding error falls back to empty as
            // well.
            payload = (content == null) ? new byte[]{} : content.getBytes("UTF-8");
        } catch (Exception e) {
            payload = new byte[]{};
        }

        byte[] storeData = storePDF417Data(payload);
        byte[] print = printPDF417();
        // Order: six settings, then store, then print. The store command must precede printPDF417
        // for the stored data to be printed.
        return concat(col_, row_, m_, h_, errorBit_, option_, storeData, print);
    }

    // ========== 钱箱控制指令 ==========
    /**
     * 打开钱箱
     */
    public static byte[] openCashDrawer(int nDrawerIndex) {
        // Only index 1 selects pin 1. Every other value, including 0, 2 and negatives, selects pin
        // 0, with fixed on and off times of 50.
        int pin = (nDrawerIndex == 1) ? PrinterConstants.CASH_DRAWER_PIN5 : PrinterConstants.CASH_DRAWER_PIN2;
        int onTime = 50;   // 默认脉冲开启时间
        int offTime = 50;  // 默认脉冲关闭时间
        return openCashDrawer(pin, onTime, offTime);
    }

    // ========== 纸张控制指令 ==========
    /**
     * 全切纸
     */
    public static byte[] fullCutPaper() {
        // Forwards to fullCut, so this sends ESC i rather than the GS V form used by
        // feedAndHalfCutPaper.
        return fullCut();
    }

    /**
     * 半切纸
     */
    public static byte[] halfCutPaper() {
        return halfCut();
    }

    private static byte[] concat(byte[]... parts) {
        // The first pass sums non-null lengths so the output is allocated once. Null parts are
        // skipped in both passes, which is how a null part such as printHorizontalLine's
        // invalid-length result is tolerated.
        int total = 0;
        for (byte[] p : parts) {
            if (p != null) {
                total += p.length;
            }
        }
        byte[] out = new byte[total];
        int pos = 0;
        for (byte[] p : parts) {
            if (p != null) {
                System.arraycopy(p, 0, out, pos, p.length);
                pos += p.length;
            }
        }
        // Always returns a new array, which is empty when every part is null or empty; the input
        // bytes are copied rather than shared.
        return out;
    }
}
