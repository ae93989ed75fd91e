/*
 * Builds the byte commands for a label printer: each static method checks its arguments, packs
 * them into a fixed header and returns the array for the caller to send. Headers are two lead
 * bytes, a sub-mode byte, and 16-bit coordinates and sizes written low byte first, followed by any
 * text or data payload. Some methods return the shared command arrays from PrinterConstants, and
 * no state is kept between calls. The UTF-8 and GBK text builders put an encoding-selection
 * command from PrinterCommands in front of the text, so one returned array holds both commands in
 * order. The short alias methods delegate to the full builders, so they give the same validation
 * and the same bytes.
 */
package com.renvirel.printerSDK;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * All members are static and the class has no fields. Every builder except the ones that return a
 * constant allocates a new array on each call, so results can be buffered or joined in any order
 * the caller chooses.
 */
public class JPLCommands {

    // ==================== 基础控制命令 ====================

    /**
     * 打开JPL模式
     * @return 命令字节数组
     */
    public static byte[] enableLabelMode() {
        // The array from PrinterConstants is returned as the field itself, without a copy. A
        // caller that changes these bytes changes what every later call returns.
        return PrinterConstants.JPL_ENABLE_LABEL_MODE;
    }

    /**
     * 关闭JPL模式
     * @return 命令字节数组
     */
    public static byte[] disableLabelMode() {
        // This returns the shared PrinterConstants array in the same way as enableLabelMode, so
        // the caller must not modify it.
        return PrinterConstants.JPL_DISABLE_LABEL_MODE;
    }

    /**
     * 设置单页标签参数（必须放最前面）
     *
     * @param x        图纸左边缘到标签有效区左边缘的距离（0～575）
     * @param y        图纸左边缘到标签有效区上边缘的距离（0～1199）
     * @param width    标签宽度（1～576，不能超过打印头宽度）
     * @param height   标签高度（1～1200）
     * @param rotation 图纸方向：0=0°旋转 1=90°旋转
     * @return 命令字节数组
     */
    public static byte[] pageBegin(int x, int y, int width, int height, int rotation) {
        // All range checks run before any bytes are built. A failed check throws
        // IllegalArgumentException with the bad value in the message, so no partial command is
        // ever returned.
        if (x < 0 || x > 575) {
            throw new IllegalArgumentException("x坐标超出范围[0,575]: " + x);
        }
        if (y < 0 || y > 1199) {
            throw new IllegalArgumentException("y坐标超出范围[0,1199]: " + y);
        }
        // Beyond its own range, width is also checked against x so the area cannot run past 576.
        // For example, x=100 with width=500 ends at 600 and is rejected, while x=76 with width=500
        // ends at exactly 576 and passes.
        if (width < 1 || width > PrinterConstants.PAPER_WIDTH_80MM || x + width > PrinterConstants.PAPER_WIDTH_80MM) {
            throw new IllegalArgumentException("width超出范围[1,576]或x+width>576: width=" + width + ", x=" + x);
        }
        if (height < 1 || height > 1200) {
            throw new IllegalArgumentException("height超出范围[1,1200]: " + height);
        }
        if (rotation != 0 && rotation != 1) {
            throw new IllegalArgumentException("rotation只能为0或1: " + rotation);
        }

        // The command is always 12 bytes. Each 16-bit field is split into a low byte and a high
        // byte: x=300 becomes 0x2C,0x01 and height=1200 becomes 0xB0,0x04. Rotation has already
        // been limited to 0 or 1, so the mask leaves it unchanged.
        return new byte[]{
                0x1A, 0x5B, 0x01,                                   // 1-3位：命令 (0x1A,0x5B,0x01)
                (byte) (x & 0xFF), (byte) ((x >> 8) & 0xFF),        // 4-5位：x坐标 (低字节在前，高字节在后)
                (byte) (y & 0xFF), (byte) ((y >> 8) & 0xFF),        // 6-7位：y坐标
                (byte) (width & 0xFF), (byte) ((width >> 8) & 0xFF),// 8-9位：宽度
                (byte) (height & 0xFF), (byte) ((height >> 8) & 0xFF),// 10-11位：高度
                (byte) (rotation & 0x01)                            // 12位：旋转方向
        };
    }

    /**
     * 将纸张回退到下一个标签的打印位置
     *
     * @return 命令字节数组
     */
    public static byte[] backPaperToPrintPosition() {
        // The shared constant is returned directly, so callers must treat the array as read-only.
        return PrinterConstants.JPL_BACK_PAPER_TO_PRINT_POSITION;
    }

    /**
     * 打印并走纸出纸（默认打印1份）
     *
     * @return 命令字节数组
     */
    public static byte[] pagePrint() {
        // Delegating means the single-copy command goes through the same check and byte layout as
        // an explicit count.
        return pagePrint(1);
    }

    /**
     * 打印并走纸出纸
     *
     * @param printNum 打印份数（需大于0，超过255按255处理）
     * @return 命令字节数组
     */
    public static byte[] pagePrint(int printNum) {
        // Zero and negative counts throw. Only the upper end is clamped rather than rejected.
        if (printNum <= 0) {
            throw new IllegalArgumentException("打印次数必须大于0: " + printNum);
        }
        // The count must fit in one byte, so 1000 becomes 255 and 3 stays 3. In Java (byte)255
        // reads as -1, but the byte sent is 0xFF. The & 0xFF on the next line does not change the
        // value.
        byte countByte = (byte) (printNum > 255 ? 255 : printNum);
        return new byte[]{0x1A, 0x4F, 0x01, countByte};
    }

    // ==================== 文字打印命令 ====================

    /**
     * 打印单页文字（基础模式，默认字体24）
     *
     * @param x    x坐标（≥0）
     * @param y    y坐标（≥0）
     * @param text 要打印的文字
     * @return 命令字节数组
     */
    public static byte[] drawTextBasic(int x, int y, String text) {
        // Only the lower bound is checked. Values above 65535 lose their higher bits when packed
        // into two bytes, so 70000 is sent as 4464.
        if (x < 0) {
            throw new IllegalArgumentException("x坐标不能为负数: " + x);
        }
        if (y < 0) {
            throw new IllegalArgumentException("y坐标不能为负数: " + y);
        }

        // getBytes() with no charset uses the JVM default charset, so the payload bytes depend on
        // the platform. Null text is treated as empty, which gives an 8-byte command of header
        // plus terminator only.
        byte[] textBytes = (text != null ? text : "").getBytes();
        // The size is 7 header bytes, then the text, then 1 terminator, so the text "AB" gives a
        // 10-byte command.
        byte[] cmd = new byte[8 + textBytes.length];

        cmd[0] = 0x1A;                                      // 1位：命令
        cmd[1] = 0x54;                                      // 2位：命令
        cmd[2] = PrinterConstants.JPL_DRAW_TEXT_BASIC;      // 3位：表示24号字体
        cmd[3] = (byte) (x & 0xFF);                         // 4-5位：x坐标
        cmd[4] = (byte) ((x >> 8) & 0xFF);
        cmd[5] = (byte) (y & 0xFF);                         // 6-7位：y坐标
        cmd[6] = (byte) ((y >> 8) & 0xFF);

        System.arraycopy(textBytes, 0, cmd, 7, textBytes.length);  // 8位开始放文字
        cmd[7 + textBytes.length] = 0x00;                   // 最后1位：必须是0x00结尾

        return cmd;
    }

    /**
     * 打印单页文字（进阶模式）
     *
     * @param x         x坐标（≥0）
     * @param y         y坐标（≥0）
     * @param fontHeight 字体高度（可变大小）
     * @param fontType  字体类型：0=正常；1=斜体
     * @param text      要打印的文字
     * @return 命令字节数组
     */
    public static byte[] drawTextAdvanced(int x, int y, int fontHeight, int fontType, String text) {
        // Coordinates are handled as in drawTextBasic. fontType is not range-checked, and only its
        // low 16 bits are sent.
        if (x < 0) {
            throw new IllegalArgumentException("x坐标不能为负数: " + x);
        }
        if (y < 0) {
            throw new IllegalArgumentException("y坐标不能为负数: " + y);
        }
        // Only non-positive heights are rejected. A height of 48 is sent as 0x30,0x00.
        if (fontHeight <= 0) {
            throw new IllegalArgumentException("字体高度必须大于0: " + fontHeight);
        }

        // As in drawTextBasic, the payload uses the platform default charset and null becomes
        // empty.
        byte[] textBytes = (text != null ? text : "").getBytes();
        // The size is 11 header bytes, then the text, then the terminator. Text starts at index 11
        // because font height and type take four more bytes than in the basic form.
        byte[] cmd = new byte[12 + textBytes.length];

        cmd[0] = 0x1A;                                      // 1位：命令
        cmd[1] = 0x54;                                      // 2位：命令
        cmd[2] = PrinterConstants.JPL_DRAW_TEXT_ADVANCED;   // 3位：表示进阶文字打印
        cmd[3] = (byte) (x & 0xFF);                         // 4-5位：x坐标
        cmd[4] = (byte) ((x >> 8) & 0xFF);
        cmd[5] = (byte) (y & 0xFF);                         // 6-7位：y坐标
        cmd[6] = (byte) ((y >> 8) & 0xFF);
        cmd[7] = (byte) (fontHeight & 0xFF);                // 8-9位：字体高度
        cmd[8] = (byte) ((fontHeight >> 8) & 0xFF);
        // A fontType of 1 is written as 0x01,0x00.
        cmd[9] = (byte) (fontType & 0xFF);                  // 10-11位：字体类型
        cmd[10] = (byte) ((fontType >> 8) & 0xFF);

        System.arraycopy(textBytes, 0, cmd, 11, textBytes.length);  // 12位开始放文字
        cmd[11 + textBytes.length] = 0x00;                  // 最后1位：必须是0x00结尾

        return cmd;
    }

    /**
     * 打印UTF8文字（基础模式，默认字体24）
     *
     * @param x    x坐标（≥0）
     * @param y    y坐标（≥0）
     * @param text 要打印的文字
     * @return 命令字节数组
     */
    public static byte[] drawTextUTF8(int x, int y, String text) {
        // The checks match drawTextBasic. Only the payload encoding and the encoding prefix
        // differ.
        if (x < 0) {
            throw new IllegalArgumentException("x坐标不能为负数: " + x);
        }
        if (y < 0) {
            throw new IllegalArgumentException("y坐标不能为负数: " + y);
        }

        // With null text the method still returns the full sequence: the encoding command plus an
        // empty draw command.
        String s = text != null ? text : "";

        // 使用生硬指令，设置双字节编码为UTF8
        byte[] encodingCmd = PrinterCommands.setDoubleByteEncoding(PrinterConstants.DOUBLE_BYTE_ENCODING_UTF8);
        // UTF-8 is given explicitly, so the payload does not depend on the platform default. For
        // example, "中" encodes to 3 bytes, which makes an 11-byte draw command.
        byte[] textBytes = s.getBytes(StandardCharsets.UTF_8);
        // The draw command is laid out byte for byte like drawTextBasic.
        byte[] drawTextCmd = new byte[8 + textBytes.length];

        drawTextCmd[0] = 0x1A;                                      // 1位：命令
        drawTextCmd[1] = 0x54;                                      // 2位：命令
        drawTextCmd[2] = PrinterConstants.JPL_DRAW_TEXT_BASIC;      // 3位：表示24号字体
        drawTextCmd[3] = (byte) (x & 0xFF);                         // 4-5位：x坐标
        drawTextCmd[4] = (byte) ((x >> 8) & 0xFF);
        drawTextCmd[5] = (byte) (y & 0xFF);                         // 6-7位：y坐标
        drawTextCmd[6] = (byte) ((y >> 8) & 0xFF);

        System.arraycopy(textBytes, 0, drawTextCmd, 7, textBytes.length);  // 8位开始放文字
        drawTextCmd[7 + textBytes.length] = 0x00;                   // 最后1位：必须是0x00结尾

        // 合并编码设置和绘制命令
        byte[] result = new byte[encodingCmd.length + drawTextCmd.length];
        // The encoding command is copied first so it comes before the text in the stream. Swapping
        // the two copies would send the text before the encoding switch.
        System.arraycopy(encodingCmd, 0, result, 0, encodingCmd.length);
        System.arraycopy(drawTextCmd, 0, result, encodingCmd.length, drawTextCmd.length);

        // The result length is encodingCmd.length + drawTextCmd.length, and the whole array is
        // meant to be sent as one unit.
        return result;
    }

    /**
     * 打印UTF8文字（进阶模式）
     *
     * @param x         x坐标（≥0）
     * @param y         y坐标（≥0）
     * @param fontHeight 字体高度（可变大小）
     * @param fontType  字体类型：0=正常；1=斜体
     * @param text      要打印的文字
     * @return 命令字节数组
     */
    public static byte[] drawTextUTF8Advanced(int x, int y, int fontHeight, int fontType, String text) {
        // The checks match drawTextAdvanced. fontType again goes unchecked and sends its low 16
        // bits.
        if (x < 0) {
            throw new IllegalArgumentException("x坐标不能为负数: " + x);
        }
        if (y < 0) {
            throw new IllegalArgumentException("y坐标不能为负数: " + y);
        }
        if (fontHeight <= 0) {
            throw new IllegalArgumentException("字体高度必须大于0: " + fontHeight);
        }

        // Null text still produces the encoding command followed by a draw command that holds only
        // its terminator.
        String s = text != null ? text : "";

        // 先使用生硬指令，设置双字节编码为UTF8
        byte[] encodingCmd = PrinterCommands.setDoubleByteEncoding(PrinterConstants.DOUBLE_BYTE_ENCODING_UTF8);

        // 再构建打印文字命令
        byte[] textBytes = s.getBytes(StandardCharsets.UTF_8);
        // The size is 11 header bytes plus the UTF-8 text plus 1 terminator, the same layout as
        // drawTextAdvanced.
        byte[] drawTextCmd = new byte[12 + textBytes.length];

        drawTextCmd[0] = 0x1A;                                      // 1位：命令
        drawTextCmd[1] = 0x54;                                      // 2位：命令
        drawTextCmd[2] = PrinterConstants.JPL_DRAW_TEXT_ADVANCED;   // 3位：表示进阶文字打印
        drawTextCmd[3] = (byte) (x & 0xFF);                         // 4-5位：x坐标
        drawTextCmd[4] = (byte) ((x >> 8) & 0xFF);
        drawTextCmd[5] = (byte) (y & 0xFF);                         // 6-7位：y坐标
        drawTextCmd[6] = (byte) ((y >> 8) & 0xFF);
        drawTextCmd[7] = (byte) (fontHeight & 0xFF);                // 8-9位：字体高度
        drawTextCmd[8] = (byte) ((fontHeight >> 8) & 0xFF);
        drawTextCmd[9] = (byte) (fontType & 0xFF);                  // 10-11位：字体类型
        drawTextCmd[10] = (byte) ((fontType >> 8) & 0xFF);

        System.arraycopy(textBytes, 0, drawTextCmd, 11, textBytes.length);  // 12位开始放文字
        drawTextCmd[11 + textBytes.length] = 0x00;                  // 最后1位：必须是0x00结尾

        // 合并编码设置和绘制命令
        byte[] result = new byte[encodingCmd.length + drawTextCmd.length];
        // The encoding command goes first, then the draw command, in the same order as
        // drawTextUTF8.
        System.arraycopy(encodingCmd, 0, result, 0, encodingCmd.length);
        System.arraycopy(drawTextCmd, 0, result, encodingCmd.length, drawTextCmd.length);

        return result;
    }

    /**
     * 打印GBK文字（基础模式，默认字体24）
     *
     * @param x    x坐标（≥0）
     * @param y    y坐标（≥0）
     * @param text 要打印的文字
     * @return 命令字节数组
     */
    public static byte[] drawTextGBK(int x, int y, String text) {
        // The coordinate checks run outside the try, so they throw IllegalArgumentException
        // directly and are not wrapped.
        if (x < 0) {
            throw new IllegalArgumentException("x坐标不能为负数: " + x);
        }
        if (y < 0) {
            throw new IllegalArgumentException("y坐标不能为负数: " + y);
        }

        // The try exists only because getBytes(String) declares the checked
        // UnsupportedEncodingException.
        try {
            String s = text != null ? text : "";

            // 先使用生硬指令，设置双字节编码为GBK
            byte[] encodingCmd = PrinterCommands.setDoubleByteEncoding(PrinterConstants.DOUBLE_BYTE_ENCODING_GBK);

            // 再构建打印文字命令
            byte[] textBytes = s.getBytes("GBK");
            // GBK uses two bytes for common Chinese characters, so "中文" becomes 4 payload bytes
            // and a 12-byte draw command.
            byte[] drawTextCmd = new byte[8 + textBytes.length];

            drawTextCmd[0] = 0x1A;                                      // 1位：命令
            drawTextCmd[1] = 0x54;                                      // 2位：命令
            drawTextCmd[2] = PrinterConstants.JPL_DRAW_TEXT_BASIC;      // 3位：表示24号字体
            drawTextCmd[3] = (byte) (x & 0xFF);                         // 4-5位：x坐标
            drawTextCmd[4] = (byte) ((x >> 8) & 0xFF);
            drawTextCmd[5] = (byte) (y & 0xFF);                         // 6-7位：y坐标
            drawTextCmd[6] = (byte) ((y >> 8) & 0xFF);

            System.arraycopy(textBytes, 0, drawTextCmd, 7, textBytes.length);  // 8位开始放文字
            drawTextCmd[7 + textBytes.length] = 0x00;                   // 最后1位：必须是0x00结尾

            // 合并编码设置和绘制命令
            byte[] result = new byte[encodingCmd.length + drawTextCmd.length];
            // The encoding switch comes before the text here as well. The argument 0 selects the
            // GBK variant, while the UTF-8 builders pass 1.
            System.arraycopy(encodingCmd, 0, result, 0, encodingCmd.length);
            System.arraycopy(drawTextCmd, 0, result, encodingCmd.length, drawTextCmd.length);

            return result;
        } catch (UnsupportedEncodingException e) {
            // The checked exception is turned into an unchecked one so the method signature has no
            // throws clause. This is reached only when the JVM has no GBK charset.
            throw new RuntimeException("GBK编码不支持", e);
        }
    }

    /**
     * 打印GBK文字（进阶模式）
     *
     * @param x         x坐标（≥0）
     * @param y         y坐标（≥0）
     * @param fontHeight 字体高度（可变大小）
     * @param fontType  字体类型：0=正常；1=斜体
     * @param text      要打印的文字
     * @return 命令字节数组
     */
    public static byte[] drawTextGBKAdvanced(int x, int y, int fontHeight, int fontType, String text) {
        // The checks match drawTextAdvanced, and they run before the try.
        if (x < 0) {
            throw new IllegalArgumentException("x坐标不能为负数: " + x);
        }
        if (y < 0) {
            throw new IllegalArgumentException("y坐标不能为负数: " + y);
        }
        if (fontHeight <= 0) {
            throw new IllegalArgumentException("字体高度必须大于0: " + fontHeight);
        }

        // Null text becomes empty before encoding, so the method always returns the two commands
        // joined.
        try {
            String s = text != null ? text : "";

            // 先使用生硬指令，设置双字节编码为GBK
            byte[] encodingCmd = PrinterCommands.setDoubleByteEncoding(PrinterConstants.DOUBLE_BYTE_ENCODING_GBK);

            // 再构建打印文字命令
            byte[] textBytes = s.getBytes("GBK");
            // The size is 11 header bytes plus the GBK bytes plus the terminator.
            byte[] drawTextCmd = new byte[12 + textBytes.length];

            drawTextCmd[0] = 0x1A;                                      // 1位：命令
            drawTextCmd[1] = 0x54;                                      // 2位：命令
            drawTextCmd[2] = PrinterConstants.JPL_DRAW_TEXT_ADVANCED;   // 3位：表示进阶文字打印
            drawTextCmd[3] = (byte) (x & 0xFF);                         // 4-5位：x坐标
            drawTextCmd[4] = (byte) ((x >> 8) & 0xFF);
            drawTextCmd[5] = (byte) (y & 0xFF);                         // 6-7位：y坐标
            drawTextCmd[6] = (byte) ((y >> 8) & 0xFF);
            drawTextCmd[7] = (byte) (fontHeight & 0xFF);                // 8-9位：字体高度
            drawTextCmd[8] = (byte) ((fontHeight >> 8) & 0xFF);
            drawTextCmd[9] = (byte) (fontType & 0xFF);                  // 10-11位：字体类型
            drawTextCmd[10] = (byte) ((fontType >> 8) & 0xFF);

            System.arraycopy(textBytes, 0, drawTextCmd, 11, textBytes.length);  // 12位开始放文字
            drawTextCmd[11 + textBytes.length] = 0x00;                  // 最后1位：必须是0x00结尾

            // 合并编码设置和绘制命令
            byte[] result = new byte[encodingCmd.length + drawTextCmd.length];
            // The encoding command is placed first, then the draw command, as in the other
            // prefixed builders.
            System.arraycopy(encodingCmd, 0, result, 0, encodingCmd.length);
            System.arraycopy(drawTextCmd, 0, result, encodingCmd.length, drawTextCmd.length);

            return result;
        } catch (UnsupportedEncodingException e) {
            // This is only reached if the GBK charset is missing from the JVM.
            throw new RuntimeException("GBK编码不支持", e);
        }
    }

    // ==================== 条码打印命令 ====================

    /**
     * 打印条码
     *
     * @param x             x坐标（≥0）
     * @param y             y坐标（≥0）
     * @param barcodeType   条码类型：0-29条码
     * @param barcodeHeight 条码高度（需大于0）
     * @param unitWidth     单位宽度：1/2/3/4
     * @param rotate        旋转角度：0/1/2/3
     * @param data          条码数据内容
     * @return 命令字节数组
     */
    public static byte[] drawBarcode(int x, int y, int barcodeType, int barcodeHeight,
                                     int unitWidth, int rotate, String data) {
        // 参数校验
        if (x < 0) {
            // Every argument is checked before any allocation. The first failing check throws, so
            // later checks never run.
            throw new IllegalArgumentException("x坐标不能为负数: " + x);
        }
        if (y < 0) {
            throw new IllegalArgumentException("y坐标不能为负数: " + y);
        }
        // The type must be 0 to 29, which fits in the single byte at index 7.
        if (barcodeType < 0 || barcodeType > 29) {
            throw new IllegalArgumentException("条码类型超出范围[0,29]: " + barcodeType);
        }
        // Only the lower bound is checked. The byte cast below keeps only the low 8 bits, so a
        // height of 300 is sent as 44.
        if (barcodeHeight <= 0) {
            throw new IllegalArgumentException("条码高度必须大于0: " + barcodeHeight);
        }
        if (unitWidth < 1 || unitWidth > 4) {
            throw new IllegalArgumentException("单位宽度超出范围[1,4]: " + unitWidth);
        }
        if (rotate < 0 || rotate > 3) {
            throw new IllegalArgumentException("旋转角度超出范围[0,3]: " + rotate);
        }

        // Barcode data uses the platform default charset, and null data is treated as an empty
        // string.
        byte[] dataBytes = (data != null ? data : "").getBytes();
        // The size is 11 header bytes, then the data, then a terminator.
        byte[] cmd = new byte[12 + dataBytes.length];

        cmd[0] = 0x1A;                          // 1位：命令
        cmd[1] = 0x30;                          // 2位：命令
        cmd[2] = 0x00;                          // 3位：条码打印
        cmd[3] = (byte) (x & 0xFF);             // 4-5位：x坐标
        cmd[4] = (byte) ((x >> 8) & 0xFF);
        cmd[5] = (byte) (y & 0xFF);             // 6-7位：y坐标
        cmd[6] = (byte) ((y >> 8) & 0xFF);
        // Type, height, unit width and rotation are single bytes, unlike the two-byte coordinates
        // before them.
        cmd[7] = (byte) barcodeType;            // 8位：条码类型
        cmd[8] = (byte) barcodeHeight;          // 9位：条码高度
        cmd[9] = (byte) unitWidth;              // 10位：单位宽度
        cmd[10] = (byte) rotate;                // 11位：旋转角度

        System.arraycopy(dataBytes, 0, cmd, 11, dataBytes.length);  // 12位开始放条码内容
        cmd[11 + dataBytes.length] = 0x00;      // 最后1位：必须是0x00结尾

        return cmd;
    }

    /**
     * 设置条码文字打印位置
     *
     * @param position 位置：0-3
     * @return 命令字节数组
     */
    public static byte[] setBarcodeTextPosition(int position) {
        // Only positions 0 to 3 are accepted.
        if (position < 0 || position > 3) {
            throw new IllegalArgumentException("打印位置超出范围[0,3]: " + position);
        }
        // Unlike the other builders, this is a three-byte sequence with a different lead byte, no
        // coordinates and no terminator.
        return new byte[]{0x1D, 0x48, (byte) position};
    }

    // ==================== 二维码打印命令 ====================

    /**
     * 打印二维码
     *
     * @param x          x坐标（≥0）
     * @param y          y坐标（≥0）
     * @param version    二维码版本：1～20或0（自动）
     * @param eccLevel   纠错级别：1=L(7%) 2=M(15%) 3=Q(25%) 4=H(30%)
     * @param unitWidth  模块大小：1～4（每个模块占几个单位宽度）
     * @param rotate     旋转角度：0/1/2/3
     * @param data       二维码数据内容
     * @return 命令字节数组
     */
    public static byte[] drawQRCode(int x, int y, int version, int eccLevel,
                                    int unitWidth, int rotate, String data) {
        // 参数校验
        if (x < 0) {
            // The checks follow the same pattern as drawBarcode. The version range is 0 to 20 and
            // the ECC level is 1 to 4.
            throw new IllegalArgumentException("x坐标不能为负数: " + x);
        }
        if (y < 0) {
            throw new IllegalArgumentException("y坐标不能为负数: " + y);
        }
        if (version < 0 || version > 20) {
            throw new IllegalArgumentException("二维码版本超出范围[0,20]: " + version);
        }
        if (eccLevel < 1 || eccLevel > 4) {
            throw new IllegalArgumentException("纠错级别超出范围[1,4]: " + eccLevel);
        }
        if (unitWidth < 1 || unitWidth > 4) {
            throw new IllegalArgumentException("模块大小超出范围[1,4]: " + unitWidth);
        }
        if (rotate < 0 || rotate > 3) {
            throw new IllegalArgumentException("旋转角度超出范围[0,3]: " + rotate);
        }

        // QR data is encoded with the platform default charset. Null data is treated as an empty
        // string.
        byte[] dataBytes = (data != null ? data : "").getBytes();
        // The size is 11 header bytes plus the data plus the terminator, for a total of 12 plus
        // the data length.
        byte[] cmd = new byte[12 + dataBytes.length];

        cmd[0] = 0x1A;                                      // 1位：命令
        cmd[1] = 0x31;                                      // 2位：命令
        cmd[2] = 0x00;                                      // 3位：二维码打印
        // Version and ECC level come before the coordinates, so x sits at indexes 5–6 here, not at
        // 3–4 as in drawBarcode. Keep this order when editing.
        cmd[3] = (byte) version;                            // 4位：二维码版本
        cmd[4] = (byte) eccLevel;                           // 5位：纠错级别
        cmd[5] = (byte) (x & 0xFF);                         // 6-7位：x坐标
        cmd[6] = (byte) ((x >> 8) & 0xFF);
        cmd[7] = (byte) (y & 0xFF);                         // 8-9位：y坐标
        cmd[8] = (byte) ((y >> 8) & 0xFF);
        cmd[9] = (byte) unitWidth;                          // 10位：模块大小
        cmd[10] = (byte) rotate;                            // 11位：旋转角度

        System.arraycopy(dataBytes, 0, cmd, 11, dataBytes.length);  // 12位开始放二维码内容
        cmd[11 + dataBytes.length] = 0x00;                  // 最后1位：必须是0x00结尾

        return cmd;
    }

    // ==================== PDF417二维码 ====================

    /**
     * PDF417二维码
     *
     * @param x         x坐标（≥0）
     * @param y         y坐标（≥0）
     * @param colNum    列数：1～30
     * @param eccLevel  纠错等级：0～8
     * @param lwRatio   码宽/码高比
     * @param unitWidth 码宽（每个模块大小）：1～3
     * @param rotate    旋转角度：0/1/2/3
     * @param data      二维码数据内容
     * @return 命令字节数组
     */
    public static byte[] drawPDF417Code(int x, int y, int colNum, int eccLevel, int lwRatio,
                                        int unitWidth, int rotate, String data) {
        // 参数校验
        if (x < 0) {
            // Each PDF417 parameter is checked against its own range before the header is built.
            throw new IllegalArgumentException("x坐标不能为负数: " + x);
        }
        if (y < 0) {
            throw new IllegalArgumentException("y坐标不能为负数: " + y);
        }
        if (colNum < 1 || colNum > 30) {
            throw new IllegalArgumentException("列数超出范围[1,30]: " + colNum);
        }
        if (eccLevel < 0 || eccLevel > 8) {
            throw new IllegalArgumentException("纠错等级超出范围[0,8]: " + eccLevel);
        }
        // The module width is limited to 1–3, narrower than the 1–4 allowed for QR codes.
        if (unitWidth < 1 || unitWidth > 3) {
            throw new IllegalArgumentException("码宽超出范围[1,3]: " + unitWidth);
        }
        if (rotate < 0 || rotate > 3) {
            throw new IllegalArgumentException("旋转角度超出范围[0,3]: " + rotate);
        }

        // The payload uses the platform default charset, and null becomes empty.
        byte[] dataBytes = (data != null ? data : "").getBytes();
        // The size is 12 header bytes, then the data, then a terminator.
        byte[] cmd = new byte[13 + dataBytes.length];

        cmd[0] = 0x1A;                                      // 1位：命令
        cmd[1] = 0x31;                                      // 2位：命令
        cmd[2] = 0x01;                                      // 3位：PDF417二维码打印
        cmd[3] = (byte) colNum;                             // 4位：数据列数
        cmd[4] = (byte) eccLevel;                           // 5位：纠错等级
        // lwRatio is not validated. The cast keeps only its low 8 bits, so 260 would be sent as 4.
        cmd[5] = (byte) lwRatio;                            // 6位：码宽/码高比
        // Three single-byte fields come first, so the coordinates move to indexes 6–9.
        cmd[6] = (byte) (x & 0xFF);                         // 7-8位：x坐标
        cmd[7] = (byte) ((x >> 8) & 0xFF);
        cmd[8] = (byte) (y & 0xFF);                         // 9-10位：y坐标
        cmd[9] = (byte) ((y >> 8) & 0xFF);
        cmd[10] = (byte) unitWidth;                         // 11位：码宽
        cmd[11] = (byte) rotate;                            // 12位：旋转角度

        System.arraycopy(dataBytes, 0, cmd, 12, dataBytes.length);  // 13位开始放二维码内容
        cmd[12 + dataBytes.length] = 0x00;                  // 最后1位：必须是0x00结尾

        return cmd;
    }

    // ==================== 位图/Logo打印 ====================

    /**
     * 打印位图（基础模式）
     *
     * @param x      水平位置
     * @param y      垂直位置
     * @param width  位图宽度（像素）
     * @param height 位图高度（像素）
     * @param data   位图数据
     * @return 命令字节数组
     */
    public static byte[] drawBitmap(int x, int y, int width, int height, byte[] data) {
        // 参数校验
        if (x < 0) {
            // Coordinates and sizes must be non-negative and positive respectively, and each is
            // packed into two bytes.
            throw new IllegalArgumentException("x坐标不能为负数: " + x);
        }
        if (y < 0) {
            throw new IllegalArgumentException("y坐标不能为负数: " + y);
        }
        if (width <= 0) {
            throw new IllegalArgumentException("宽度必须大于0: " + width);
        }
        if (height <= 0) {
            throw new IllegalArgumentException("高度必须大于0: " + height);
        }
        // Null or empty data throws here, unlike the text builders, which accept null.
        if (data == null || data.length == 0) {
            throw new IllegalArgumentException("位图数据不能为空");
        }

        // The header is 11 bytes with no terminator. The data length is not compared with width or
        // height, so 100 data bytes give a 111-byte command.
        byte[] cmd = new byte[11 + data.length];

        cmd[0] = 0x1A;                                      // 1位：命令
        cmd[1] = 0x21;                                      // 2位：命令
        cmd[2] = 0x00;                                      // 3位：基础位图打印
        cmd[3] = (byte) (x & 0xFF);                         // 4-5位：x坐标
        cmd[4] = (byte) ((x >> 8) & 0xFF);
        cmd[5] = (byte) (y & 0xFF);                         // 6-7位：y坐标
        cmd[6] = (byte) ((y >> 8) & 0xFF);
        cmd[7] = (byte) (width & 0xFF);                     // 8-9位：宽度
        cmd[8] = (byte) ((width >> 8) & 0xFF);
        cmd[9] = (byte) (height & 0xFF);                    // 10-11位：高度
        cmd[10] = (byte) ((height >> 8) & 0xFF);

        // The bytes are copied exactly as given, and the command ends with the last data byte.
        System.arraycopy(data, 0, cmd, 11, data.length);

        return cmd;
    }

    /**
     * 打印位图（进阶模式）
     *
     * @param x        水平位置
     * @param y        垂直位置
     * @param width    位图宽度（像素）
     * @param height   位图高度（像素）
     * @param showType 显示方式
     * @param data     位图数据
     * @return 命令字节数组
     */
    public static byte[] drawBitmapAdvanced(int x, int y, int width, int height, int showType, byte[] data) {
        // 参数校验
        if (x < 0) {
            throw new IllegalArgumentException("x坐标不能为负数: " + x);
        }
        if (y < 0) {
            throw new IllegalArgumentException("y坐标不能为负数: " + y);
        }
        if (width <= 0) {
            throw new IllegalArgumentException("宽度必须大于0: " + width);
        }
        if (height <= 0) {
            throw new IllegalArgumentException("高度必须大于0: " + height);
        }
        if (data == null || data.length == 0) {
            throw new IllegalArgumentException("位图数据不能为空");
        }

        // The header is 13 bytes because the two-byte showType follows the height field. No
        // terminator is added.
        byte[] cmd = new byte[13 + data.length];

        cmd[0] = 0x1A;                                      // 1位：命令
        cmd[1] = 0x21;                                      // 2位：命令
        cmd[2] = 0x01;                                      // 3位：进阶位图打印
        cmd[3] = (byte) (x & 0xFF);                         // 4-5位：x坐标
        cmd[4] = (byte) ((x >> 8) & 0xFF);
        cmd[5] = (byte) (y & 0xFF);                         // 6-7位：y坐标
        cmd[6] = (byte) ((y >> 8) & 0xFF);
        cmd[7] = (byte) (width & 0xFF);                     // 8-9位：宽度
        cmd[8] = (byte) ((width >> 8) & 0xFF);
        cmd[9] = (byte) (height & 0xFF);                    // 10-11位：高度
        cmd[10] = (byte) ((height >> 8) & 0xFF);
        // showType is not range-checked. Its low 16 bits are written low byte first.
        cmd[11] = (byte) (showType & 0xFF);                 // 12-13位：显示方式
        cmd[12] = (byte) ((showType >> 8) & 0xFF);

        System.arraycopy(data, 0, cmd, 13, data.length);

        return cmd;
    }

    // ==================== 线条绘制命令 ====================

    /**
     * 打印横线或竖线（基础）
     *
     * @param startX 起始x坐标
     * @param startY 起始y坐标
     * @param endX   结束x坐标
     * @param endY   结束y坐标
     * @return 命令字节数组
     */
    public static byte[] drawLine(int startX, int startY, int endX, int endY) {
        // The command is a fixed 11 bytes and no arguments are checked. A negative coordinate is
        // written as its two's-complement low bytes, so -1 becomes 0xFF,0xFF.
        byte[] cmd = new byte[11];

        cmd[0] = 0x1A;                                      // 1位：命令
        cmd[1] = 0x5C;                                      // 2位：命令
        cmd[2] = 0x00;                                      // 3位：基础横线/竖线打印
        cmd[3] = (byte) (startX & 0xFF);                    // 4-5位：起始x坐标
        cmd[4] = (byte) ((startX >> 8) & 0xFF);
        cmd[5] = (byte) (startY & 0xFF);                    // 6-7位：起始y坐标
        cmd[6] = (byte) ((startY >> 8) & 0xFF);
        cmd[7] = (byte) (endX & 0xFF);                      // 8-9位：结束x坐标
        cmd[8] = (byte) ((endX >> 8) & 0xFF);
        cmd[9] = (byte) (endY & 0xFF);                      // 10-11位：结束y坐标
        cmd[10] = (byte) ((endY >> 8) & 0xFF);

        return cmd;
    }

    /**
     * 打印横线或竖线（进阶）
     *
     * @param startX   起始x坐标
     * @param startY   起始y坐标
     * @param endX     结束x坐标
     * @param endY     结束y坐标
     * @param width    线条粗细
     * @param color    线条颜色
     * @return 命令字节数组
     */
    public static byte[] drawLineAdvanced(int startX, int startY, int endX, int endY, int width, int color) {
        // The command is a fixed 14 bytes: the line header, a two-byte width and a one-byte color.
        byte[] cmd = new byte[14];

        cmd[0] = 0x1A;                                      // 1位：命令
        cmd[1] = 0x5C;                                      // 2位：命令
        cmd[2] = 0x01;                                      // 3位：进阶横线/竖线打印
        cmd[3] = (byte) (startX & 0xFF);                    // 4-5位：起始x坐标
        cmd[4] = (byte) ((startX >> 8) & 0xFF);
        cmd[5] = (byte) (startY & 0xFF);                    // 6-7位：起始y坐标
        cmd[6] = (byte) ((startY >> 8) & 0xFF);
        cmd[7] = (byte) (endX & 0xFF);                      // 8-9位：结束x坐标
        cmd[8] = (byte) ((endX >> 8) & 0xFF);
        cmd[9] = (byte) (endY & 0xFF);                      // 10-11位：结束y坐标
        cmd[10] = (byte) ((endY >> 8) & 0xFF);
        cmd[11] = (byte) (width & 0xFF);                    // 12-13位：线条粗细
        cmd[12] = (byte) ((width >> 8) & 0xFF);
        // Color keeps only its low 8 bits, and nothing is checked.
        cmd[13] = (byte) (color & 0xFF);                    // 14位：线条颜色

        return cmd;
    }

    /**
     * 打印框线或实心矩形（基础）
     *
     * @param left   左坐标
     * @param top    上坐标
     * @param right  右坐标
     * @param bottom 下坐标
     * @return 命令字节数组
     */
    public static byte[] drawRect(int left, int top, int right, int bottom) {
        // The layout matches drawLine except for the second byte. None of the edges are checked,
        // and left does not have to be less than right.
        byte[] cmd = new byte[11];

        cmd[0] = 0x1A;                                      // 1位：命令
        cmd[1] = 0x26;                                      // 2位：命令
        cmd[2] = 0x00;                                      // 3位：基础打印框线或矩形
        cmd[3] = (byte) (left & 0xFF);                      // 4-5位：左坐标
        cmd[4] = (byte) ((left >> 8) & 0xFF);
        cmd[5] = (byte) (top & 0xFF);                       // 6-7位：上坐标
        cmd[6] = (byte) ((top >> 8) & 0xFF);
        cmd[7] = (byte) (right & 0xFF);                     // 8-9位：右坐标
        cmd[8] = (byte) ((right >> 8) & 0xFF);
        cmd[9] = (byte) (bottom & 0xFF);                    // 10-11位：下坐标
        cmd[10] = (byte) ((bottom >> 8) & 0xFF);

        return cmd;
    }

    /**
     * 打印框线或实心矩形（进阶）
     *
     * @param left   左坐标
     * @param top    上坐标
     * @param right  右坐标
     * @param bottom 下坐标
     * @param width  线条粗细
     * @param color  线条颜色
     * @return 命令字节数组
     */
    public static byte[] drawRectAdvanced(int left, int top, int right, int bottom, int width, int color) {
        // The command is 14 bytes: the same layout as drawLineAdvanced, under the rectangle's
        // second byte.
        byte[] cmd = new byte[14];

        cmd[0] = 0x1A;                                      // 1位：命令
        cmd[1] = 0x26;                                      // 2位：命令
        cmd[2] = 0x01;                                      // 3位：进阶打印框线或矩形
        cmd[3] = (byte) (left & 0xFF);                      // 4-5位：左坐标
        cmd[4] = (byte) ((left >> 8) & 0xFF);
        cmd[5] = (byte) (top & 0xFF);                       // 6-7位：上坐标
        cmd[6] = (byte) ((top >> 8) & 0xFF);
        cmd[7] = (byte) (right & 0xFF);                     // 8-9位：右坐标
        cmd[8] = (byte) ((right >> 8) & 0xFF);
        cmd[9] = (byte) (bottom & 0xFF);                    // 10-11位：下坐标
        cmd[10] = (byte) ((bottom >> 8) & 0xFF);
        cmd[11] = (byte) (width & 0xFF);                    // 12-13位：线条粗细
        cmd[12] = (byte) ((width >> 8) & 0xFF);
        cmd[13] = (byte) (color & 0xFF);                    // 14位：线条颜色

        return cmd;
    }

    /**
     * 打印实心矩形
     *
     * @param left   左坐标
     * @param top    上坐标
     * @param right  右坐标
     * @param bottom 下坐标
     * @param color  颜色
     * @return 命令字节数组
     */
    public static byte[] drawBox(int left, int top, int right, int bottom, int color) {
        // The array is first sized to 11 bytes for the coordinate header and is then grown for the
        // color.
        byte[] cmd = new byte[11];

        cmd[0] = 0x1A;                                      // 1位：命令
        cmd[1] = 0x2A;                                      // 2位：命令
        cmd[2] = 0x00;                                      // 3位：基础打印实心矩形
        cmd[3] = (byte) (left & 0xFF);                      // 4-5位：左坐标
        cmd[4] = (byte) ((left >> 8) & 0xFF);
        cmd[5] = (byte) (top & 0xFF);                       // 6-7位：上坐标
        cmd[6] = (byte) ((top >> 8) & 0xFF);
        cmd[7] = (byte) (right & 0xFF);                     // 8-9位：右坐标
        cmd[8] = (byte) ((right >> 8) & 0xFF);
        cmd[9] = (byte) (bottom & 0xFF);                    // 10-11位：下坐标
        cmd[10] = (byte) ((bottom >> 8) & 0xFF);
        // Arrays.copyOf keeps the 11 bytes already written and adds one zero byte. The next line
        // replaces that byte with the color, giving a 12-byte command.
        cmd = Arrays.copyOf(cmd, 12);
        cmd[11] = (byte) (color & 0xFF);                    // 12位：颜色

        return cmd;
    }

    // ==================== 简化别名方法 ====================

    /**
     * 简化版本：打印文字
     * @param x X坐标
     * @param y Y坐标
     * @param text 文字内容
     * @return 打印命令字节数组
     */
    public static byte[] drawText(int x, int y, String text) {
        // This alias gives the same validation, exceptions and bytes as drawTextBasic.
        return drawTextBasic(x, y, text);
    }

    /**
     * 简化版本：打印文字
     * @param x X坐标
     * @param y Y坐标
     * @param fontHeight 字体高度
     * @param fontType 字体类型
     * @param text 文字内容
     * @return 打印命令字节数组
     */
    public static byte[] drawText(int x, int y, int fontHeight, int fontType, String text) {
        // The overload with five arguments resolves here and forwards every value unchanged.
        return drawTextAdvanced(x, y, fontHeight, fontType, text);
    }

    /**
     * 简化版本：打印UTF8文字
     * @param x X坐标
     * @param y Y坐标
     * @param text 文字内容
     * @return 打印命令字节数组
     */
    public static byte[] drawTextInUTF8(int x, int y, String text) {
        // This delegates to drawTextUTF8, so the result still starts with the encoding-selection
        // command.
        return drawTextUTF8(x, y, text);
    }

    /**
     * 简化版本：打印UTF8文字（进阶）
     * @param x X坐标
     * @param y Y坐标
     * @param fontHeight 字体高度
     * @param fontType 字体类型
     * @param text 文字内容
     * @return 打印命令字节数组
     */
    public static byte[] drawTextInUTF8(int x, int y, int fontHeight, int fontType, String text) {
        // This forwards to drawTextUTF8Advanced, and its output includes the UTF-8 encoding
        // prefix.
        return drawTextUTF8Advanced(x, y, fontHeight, fontType, text);
    }

    /**
     * 简化版本：打印GBK文字
     * @param x X坐标
     * @param y Y坐标
     * @param text 文字内容
     * @return 打印命令字节数组
     */
    public static byte[] drawTextInGBK(int x, int y, String text) {
        // This forwards to drawTextGBK, including its wrapping of the GBK charset exception.
        return drawTextGBK(x, y, text);
    }

    /**
     * 简化版本：打印GBK文字（进阶）
     * @param x X坐标
     * @param y Y坐标
     * @param fontHeight 字体高度
     * @param fontType 字体类型
     * @param text 文字内容
     * @return 打印命令字节数组
     */
    public static byte[] drawTextInGBK(int x, int y, int fontHeight, int fontType, String text) {
        // This forwards to drawTextGBKAdvanced, including the GBK encoding prefix and its
        // exception handling.
        return drawTextGBKAdvanced(x, y, fontHeight, fontType, text);
    }

    /**
     * 简化版本：绘制线条
     * @param startX 起始X坐标
     * @param startY 起始Y坐标
     * @param endX 结束X坐标
     * @param endY 结束Y坐标
     * @param width 线宽
     * @param color 颜色
     * @return 打印命令字节数组
     */
    public static byte[] drawLine(int startX, int startY, int endX, int endY, int width, int color) {
        // The six-argument drawLine gives the 14-byte advanced command, while the four-argument
        // overload gives the 11-byte basic one.
        return drawLineAdvanced(startX, startY, endX, endY, width, color);
    }

    /**
     * 简化版本：绘制矩形框
     * @param left 左边界
     * @param top 上边界
     * @param right 右边界
     * @param bottom 下边界
     * @param width 线宽
     * @param color 颜色
     * @return 打印命令字节数组
     */
    public static byte[] drawRect(int left, int top, int right, int bottom, int width, int color) {
        // The six-argument drawRect maps to drawRectAdvanced, and the four-argument form builds
        // the basic rectangle.
        return drawRectAdvanced(left, top, right, bottom, width, color);
    }

    // ==================== 标签模式指令 ====================
    /** 切换到页模式 */
    public static byte[] selectPageMode() {
        // The PrinterConstants array is returned without a copy, so callers must not change its
        // contents.
        return PrinterConstants.CMD_SELECT_PAGE_MODE;
    }
    /** 退出页模式 */
    public static byte[] exitPageMode() {
        // This also returns a shared constant array directly, so it must be treated as read-only.
        return PrinterConstants.CMD_EXIT_PAGE_MODE;
    }

    // ==================== 页模式方法 ====================
    // 以下方法除 pagePrintPage 外均未实现，返回空命令

    public static byte[] selectPageModeEx(int nHorizontalMovementUnit, int nVerticalMovementUnit,
                                          int x, int y, int width, int height) {
        return new byte[0];
    }
    public static byte[] selectPageModeEx(int x, int y, int width, int height) {
        return new byte[0];
    }
    public static byte[] selectPageModeEx() {
        return new byte[0];
    }

    /** 打印当前页（等同 pagePrint(1)） */
    public static byte[] pagePrintPage() {
        return pagePrint(1);
    }
    public static byte[] pageClearPage() {
        return new byte[0];
    }
    public static byte[] setMovementUnits(int x, int y) {
        return new byte[0];
    }
    public static byte[] pageSetPageArea(int x, int y, int width, int height) {
        return new byte[0];
    }
    public static byte[] pageSetPageDrawDirection(int direction) {
        return new byte[0];
    }
    public static byte[] pageDrawRectangle(int mode, int x, int y, int width, int height) {
        return new byte[0];
    }
    public static byte[] pageDrawText(int x, int y, String str) {
        return new byte[0];
    }
    public static byte[] pageDrawTextUTF8(int x, int y, String str) {
        return new byte[0];
    }
    public static byte[] pageDrawTextGBK(int x, int y, String str) {
        return new byte[0];
    }
    public static byte[] pageDrawTextInBIG5(int x, int y, String str) {
        return new byte[0];
    }
    public static byte[] pageDrawTextInShiftJIS(int x, int y, String str) {
        return new byte[0];
    }
    public static byte[] pageDrawTextInEUCKR(int x, int y, String str) {
        return new byte[0];
    }
    public static byte[] pageDrawBarcode(int x, int y, int nBarcodeType, String str) {
        return new byte[0];
    }
    public static byte[] pageDrawQRCode(int x, int y, int nVersion, int nECCLevel, String str) {
        return new byte[0];
    }
    public static byte[] pageDrawRasterImage(int x, int y, int width, int height, byte[] data) {
        return new byte[0];
    }
}
