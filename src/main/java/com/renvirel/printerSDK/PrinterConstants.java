/*
 * Supplies fixed ESC/POS and label-mode command byte sequences, plus the integer codes for status
 * queries, paper widths, print modes, cutting, alignment, barcodes, QR, fonts, spacing, beeper,
 * bitmap scaling, raster compression, cash drawer, encodings and page direction. The class has no
 * state and no methods. The int and byte fields are compile-time constants that Java copies into
 * every class using them, so changing one means recompiling those classes. The byte arrays are
 * single objects read at run time.
 */
package com.renvirel.printerSDK;

/**
 * 打印机常量定义
 */
public class PrinterConstants {
    
    // ESC/POS 命令字节
    public static final byte[] CMD_INIT = {0x1B, 0x40};          // 初始化打印机
    /**
     * Each command array is one shared instance: writing into its elements changes the bytes for
     * every user, so copy an array before editing any byte.
     */
    public static final byte[] CMD_CUT = {0x1D, 0x56, 0x00};     // 全切纸
    public static final byte[] CMD_FEED_LINE = {0x0A};           // 换行
    public static final byte[] CMD_FEED_PAPER = {0x1B, 0x4A, 0x00}; // 走纸
    public static final byte[] CMD_CLEAR_BUFFER = {0x18};        // 清除缓冲区
    /**
     * Holds the same single byte as CMD_CLEAR_BUFFER, just as CMD_RESET_PRINTER below holds the
     * same bytes as CMD_INIT, so the paired commands cannot be told apart once sent.
     */
    public static final byte[] CMD_CANCEL_PRINT = {0x18};        // 取消打印
    public static final byte[] CMD_RESET_PRINTER = {0x1B, 0x40}; // 系统复位
    public static final byte[] CMD_SELECT_PAGE_MODE = {0x1B, 0x4C};  // 页模式
    public static final byte[] CMD_EXIT_PAGE_MODE = {0x1B, 0x53};    // 标准模式
    
    // GS ( A n m -- 自检命令
    public static final byte[] CMD_SELF_TEST = {0x1D, 0x28, 0x41, 0x02, 0x00, 0x00, 0x02};
    /**
     * A second, two-byte self-test sequence kept beside the longer form above.
     */
    public static final byte[] CMD_SELF_TEST_DC2_T = {0x12, 0x54};

    // 状态查询类型
    public static final int STATUS_TYPE_PRINTER = 1;             // 打印机状态
    public static final int STATUS_TYPE_OFFLINE = 2;             // 脱机状态
    public static final int STATUS_TYPE_ERROR = 3;               // 错误状态
    public static final int STATUS_TYPE_PAPER_SENSOR = 4;        // 纸传感器状态

    // 打印宽度常量
    public static final int PAPER_WIDTH_58MM = 384;              // 58mm 纸宽 (384点)
    /**
     * Widths are in printer dots; at one bit per dot a 384-dot row fills 48 bytes and a 576-dot
     * row fills 72 bytes.
     */
    public static final int PAPER_WIDTH_80MM = 576;              // 80mm 纸宽 (576点)
    
    // 打印模式
    public static final int PRINT_MODE_NORMAL = 0x00;            // 正常模式
    /**
     * The mode values are separate bits and combine with OR; for example bold with underline gives
     * 0x08 | 0x80 = 0x88.
     */
    public static final int PRINT_MODE_DOUBLE_HEIGHT = 0x02;     // 倍高
    public static final int PRINT_MODE_DOUBLE_WIDTH = 0x01;      // 倍宽
    /**
     * Equals DOUBLE_WIDTH | DOUBLE_HEIGHT: 0x01 | 0x02 = 0x03.
     */
    public static final int PRINT_MODE_DOUBLE = 0x03;            // 倍高倍宽
    public static final int PRINT_MODE_BOLD = 0x08;              // 加粗
    public static final int PRINT_MODE_UNDERLINE = 0x80;         // 下划线
    public static final int PRINT_MODE_REVERSE = 0x10;           // 反显
    
    // 切纸模式
    public static final int CUT_FULL = 0;                        // 全切纸
    public static final int CUT_PARTIAL = 1;                     // 半切纸
    
    // 状态码
    public static final int STATUS_ONLINE = 1;                   // 在线
    /**
     * ONLINE, PAPER_OUT and COVER_OPEN use the non-overlapping bits 1, 2 and 4, while OFFLINE is
     * 0.
     */
    public static final int STATUS_OFFLINE = 0;                  // 离线
    public static final int STATUS_COVER_OPEN = 4;               // 开盖
    public static final int STATUS_PAPER_OUT = 2;                // 缺纸

    // 对齐方式
    public static final int ALIGNMENT_LEFT = 0;                  // 左对齐
    public static final int ALIGNMENT_CENTER = 1;                // 居中
    public static final int ALIGNMENT_RIGHT = 2;                 // 右对齐

    // 条码类型
    public static final int BARCODE_TYPE_UPC_A = 0x41;          // UPC-A
    /**
     * Barcode type codes run consecutively from 0x41 for UPC-A to 0x49 for CODE128, nine values in
     * all.
     */
    public static final int BARCODE_TYPE_UPC_E = 0x42;          // UPC-E
    public static final int BARCODE_TYPE_EAN13 = 0x43;          // EAN13 / JAN13
    public static final int BARCODE_TYPE_EAN8 = 0x44;           // EAN8 / JAN8
    public static final int BARCODE_TYPE_CODE39 = 0x45;         // CODE39
    public static final int BARCODE_TYPE_ITF = 0x46;            // ITF
    public static final int BARCODE_TYPE_CODABAR = 0x47;        // CODABAR
    public static final int BARCODE_TYPE_CODE93 = 0x48;         // CODE93
    public static final int BARCODE_TYPE_CODE128 = 0x49;        // CODE128

    // Legacy aliases
    @Deprecated
    public static final int BARCODE_EAN13 = BARCODE_TYPE_EAN13;
    /**
     * Each deprecated alias is initialised from its BARCODE_TYPE_ counterpart, so the old and new
     * names always hold equal values.
     */
    @Deprecated
    public static final int BARCODE_CODE39 = BARCODE_TYPE_CODE39;
    @Deprecated
    public static final int BARCODE_CODE128 = BARCODE_TYPE_CODE128;
    
    // HRI 字符显示位置
    public static final int BARCODE_HRI_NONE = 0;               // 不打印
    public static final int BARCODE_HRI_BELOW = 2;              // 下方打印
    
    // 字体类型
    public static final int ASCII_FONT_TYPE_A = 0;              // ASCII 字符字体 A
    public static final int ASCII_FONT_TYPE_B = 1;              // ASCII 字符字体 B
    
    // 行间距设置
    public static final int LINE_SPACING_DEFAULT = 0;           // 默认行间距
    /**
     * The values 0, 1 and 2 are selectors rather than distances: 1 stands for 1/8 inch, not one
     * unit.
     */
    public static final int LINE_SPACING_1_8 = 1;               // 1/8 inch
    public static final int LINE_SPACING_1_6 = 2;               // 1/6 inch

    // QR 码尺寸
    public static final int QRCODE_SIZE_SMALL = 1;              // 小尺寸
    public static final int QRCODE_SIZE_NORMAL = 2;             // 正常尺寸
    public static final int QRCODE_SIZE_LARGE = 3;              // 大尺寸

    // QR 纠错级别
    public static final int QR_ECC_LEVEL_L = 1;                 // 7% 纠错
    public static final int QR_ECC_LEVEL_M = 2;                 // 15% 纠错
    public static final int QR_ECC_LEVEL_Q = 3;                 // 25% 纠错
    public static final int QR_ECC_LEVEL_H = 4;                 // 30% 纠错

    // 蜂鸣器
    public static final int BEEP_DEFAULT_COUNT = 1;            // 默认蜂鸣次数
    public static final int BEEP_DEFAULT_DURATION = 100;       // 基础时长(ms)

    // 位图打印模式
    public static final int NV_BITMAP_MODE_NORMAL = 0;         // 正常模式
    public static final int NV_BITMAP_MODE_DOUBLE_WIDTH = 1;   // 横向倍宽
    public static final int NV_BITMAP_MODE_DOUBLE_HEIGHT = 2;  // 纵向倍高
    /**
     * Equals DOUBLE_WIDTH | DOUBLE_HEIGHT: 1 | 2 = 3.
     */
    public static final int NV_BITMAP_MODE_DOUBLE_BOTH = 3;    // 横纵都倍大

    // Raster 压缩模式
    public static final int RASTER_COMPRESSION_GS_V0 = 0;      // GS v 0
    public static final int RASTER_COMPRESSION_LINE_RLE = 1;   // LINE RLE
    public static final int RASTER_COMPRESSION_JBIG = 2;       // JBIG
    /**
     * AUTO (3) names no format of its own; it leaves the choice among modes 0 to 2 open.
     */
    public static final int RASTER_COMPRESSION_AUTO = 3;       // 自动选择

    // 钱箱引脚选择
    public static final int CASH_DRAWER_PIN2 = 0;              // 引脚 2
    public static final int CASH_DRAWER_PIN5 = 1;              // 引脚 5
    
    // ==================== Chinese 模式常量 ====================
    
    // 中文双字节编码模式
    public static final int DOUBLE_BYTE_ENCODING_GBK = 0;   // GBK/GB2312
    public static final int DOUBLE_BYTE_ENCODING_UTF8 = 1;  // UTF-8
    /**
     * The codes are not contiguous because 2 is unused, so a range check over 0 to 3 would accept
     * an undefined value.
     */
    public static final int DOUBLE_BYTE_ENCODING_BIG5 = 3;  // Big5

    // ==================== 标签命令 ====================

    // 标签模式切换
    public static final byte[] JPL_ENABLE_LABEL_MODE = {0x1C, 0x4C};        // 进入标签模式
    /**
     * The disable sequence is the enable sequence with one 0x00 appended, so the two differ only
     * in length.
     */
    public static final byte[] JPL_DISABLE_LABEL_MODE = {0x1C, 0x4C, 0x00}; // 退出标签模式

    // 标签打印
    public static final byte[] JPL_BACK_PAPER_TO_PRINT_POSITION = {0x1C, 0x42};  // 回撤到标签打印位置

    // 打印单张标签
    public static final byte[] JPL_PAGE_PRINT_SINGLE = {0x1A, 0x4F, 0x01, 0x01};
    public static final byte[] JPL_PAGE_PRINT_SINGLE_FS = {0x1C, 0x50, 0x01};           // FS P 1

    // 标签文字绘制方式
    public static final byte JPL_DRAW_TEXT_BASIC = 0;               // 基本绘制
    /**
     * Declared as byte rather than int, so they go into a command array without a cast.
     */
    public static final byte JPL_DRAW_TEXT_ADVANCED = 1;            // 高级绘制

    // 标签条码与字体参数
    public static final int LABEL_BARCODE_HEIGHT_DEFAULT = 80;      // 默认条码高度为 80 点
    public static final int LABEL_FONT_HEIGHT_24 = 24;              // 标签中的英文字符高度为 24 点
    public static final int LABEL_BARCODE_UNIT_WIDTH_2 = 2;         // 标签中条码单位宽度
    /**
     * Label barcode type 8 for Code 128 differs from BARCODE_TYPE_CODE128 (0x49), so label codes
     * and ESC/POS barcode codes must not be swapped.
     */
    public static final int LABEL_BARCODE_TYPE_CODE128 = 8;         // 条码类型：Code 128

    // 页模式打印方向
    public static final int PAGE_DIRECTION_LEFT_TO_RIGHT = 0;   // 从左到右
    /**
     * Directions take the values 0 to 3 in the order left-to-right, bottom-to-top, right-to-left,
     * top-to-bottom, each a quarter turn from the one before.
     */
    public static final int PAGE_DIRECTION_BOTTOM_TO_TOP = 1;   // 从下到上
    public static final int PAGE_DIRECTION_RIGHT_TO_LEFT = 2;   // 从右到左
    public static final int PAGE_DIRECTION_TOP_TO_BOTTOM = 3;   // 从上到下
}
