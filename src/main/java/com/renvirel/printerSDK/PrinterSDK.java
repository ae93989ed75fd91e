/*
 * Gives an app one shared entry point for finding printers, opening connections over USB,
 * Bluetooth, network or serial, and sending print, paper, page-mode and label-mode operations to a
 * PrinterConnection. Connection, discovery, permission, listener and status-query calls go to the
 * shared CommunicationManager in commManager. Formatting and drawing calls go to the static
 * methods of PosPrinterManager, PageModeManager and LabelModeManager, with the caller's connection
 * passed straight through. Nearly every public method wraps its delegate in a try/catch that logs
 * under the tag PrinterSDK and turns any exception into a fallback value: false, null, 0 or a new
 * empty list. No connection or mode state is kept here, so the caller owns each PrinterConnection
 * and decides when to enter or leave page and label modes.
 */
package com.renvirel.printerSDK;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import com.renvirel.printerSDK.communication.PrinterConnection;
import com.renvirel.printerSDK.communication.bluetooth.BluetoothPrinterManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 热敏打印机SDK主接口类
 * 提供完整的POS打印功能，包括文本、图像、条码、二维码打印以及纸张控制等
 * 支持USB、蓝牙、网口、串口多种连接方式
 */
public class PrinterSDK {
    
    // 查询实时状态的默认超时
    private static final int STATUS_QUERY_TIMEOUT_MS = 2000;
    private final Context context;
    /**
     * Set once in the constructor and never reassigned. Every connection, discovery, listener and
     * status call below goes through this one object, and getCommunicationManager hands out the
     * same reference.
     */
    private final CommunicationManager commManager;
    
    /**
     * Created lazily by getInstance and set back to null by release, so the next getInstance
     * builds a new SDK for its caller's context.
     */
    private static PrinterSDK instance;
    
    // ==================== 初始化和连接管理 ====================
    
    private PrinterSDK(Context context) {
        this.context = context;
        // The manager is fetched with the context given to the getInstance call that builds this
        // instance; it stays until release.
        this.commManager = CommunicationManager.getInstance(context);
    }
    
    /**
     * 获取SDK单例实例
     * @param context 应用上下文
     * @return SDK实例对象
     */
    public static synchronized PrinterSDK getInstance(Context context) {
        // Because the method is synchronized, the null check and the creation act as one step, so
        // two threads calling at once cannot each build an instance. Until release, only the first
        // call's context is used; a context passed on any later call is ignored and the existing
        // instance is returned unchanged.
        if (instance == null) {
            instance = new PrinterSDK(context);
        }
        return instance;
    }
    
    // ==================== 设备连接管理 ====================
    
    /**
     * 获取USB设备列表
     * @return USB设备列表
     */
    public List<UsbDevice> getUsbDevices() {
        // Any exception is logged and turned into a fresh empty ArrayList. A caller therefore gets
        // the same result for "no USB devices" and "lookup failed", and only the log tells them
        // apart.
        try {
            return commManager.getUsbPrinters();
        } catch (Exception e) {
            Log.e("PrinterSDK", "获取USB设备失败", e);
            return new ArrayList<>();
        }
    }
    
    /**
     * 连接USB打印机
     * @param device USB设备
     * @return 打印连接实例，失败时返回null
     */
    public PrinterConnection connectUsbPrinter(UsbDevice device) {
        // A thrown exception becomes null here, so callers must null-check the returned connection
        // before passing it to any print or control method below.
        try {
            return commManager.connectUsbPrinter(device);
        } catch (Exception e) {
            Log.e("PrinterSDK", "USB连接失败", e);
            return null;
        }
    }
    
    /**
     * 获取蓝牙已配对设备列表
     * @return 蓝牙设备列表
     */
    public List<BluetoothDevice> getBluetoothPairedDevices() {
        // Returns the manager's list of already paired devices. That list comes from a different
        // manager call than getBluetoothPrinters or getBluetoothAvailableDevices, so the three
        // lists need not match.
        try {
            return commManager.getBluetoothPairedDevices();
        } catch (Exception e) {
            Log.e("PrinterSDK", "获取蓝牙设备失败", e);
            return new ArrayList<>();
        }
    }
    
    /**
     * 连接蓝牙打印机
     * @param device 蓝牙设备
     * @return 打印连接实例，失败时返回null
     */
    public PrinterConnection connectBluetoothPrinter(BluetoothDevice device) {
        // On any exception the result is null, the same as for the other connect methods. The
        // device object is passed through without checks.
        try {
            return commManager.connectBluetoothPrinter(device);
        } catch (Exception e) {
            Log.e("PrinterSDK", "蓝牙连接失败", e);
            return null;
        }
    }
    
    /**
     * 连接网络打印机
     * @param ipAddress IP地址
     * @param port 端口号
     * @return 打印连接实例，失败时返回null
     */
    public PrinterConnection connectNetworkPrinter(String ipAddress, int port) {
        // ipAddress and port are forwarded without checks. An invalid address, a closed port or
        // any other exception shows up here only as a log entry and a null return.
        try {
            return commManager.connectNetworkPrinter(ipAddress, port);
        } catch (Exception e) {
            Log.e("PrinterSDK", "网络连接失败", e);
            return null;
        }
    }
    
    /**
     * 异步连接网络打印机
     * @param ipAddress IP地址
     * @param port 端口号
     * @param callback 连接结果回调
     */
    public void connectNetworkPrinterAsync(String ipAddress, int port, CommunicationManager.NetworkConnectionCallback callback) {
        // Only an exception thrown while handing the request to the manager is caught here. It is
        // reported through callback.onConnectionFailed with the exception message appended to the
        // fixed prefix; a null message is appended as the text "null". Failures the manager
        // reports later go to the callback directly and never pass through this catch. With a null
        // callback, the failure is only logged.
        try {
            commManager.connectNetworkPrinterAsync(ipAddress, port, callback);
        } catch (Exception e) {
            Log.e("PrinterSDK", "异步网络连接失败", e);
            if (callback != null) {
                callback.onConnectionFailed("异步连接异常: " + e.getMessage());
            }
        }
    }
    
    /**
     * 网络连接回调接口
     */
    public interface NetworkConnectionCallback extends CommunicationManager.NetworkConnectionCallback {
    }
    
    /**
     * 获取串口设备列表
     * @return 串口设备路径列表
     */
    public List<String> getSerialDevices() {
        // Each entry is a device path string, which is the form connectSerialPrinter takes as
        // devicePath.
        try {
            return commManager.getSerialDevices();
        } catch (Exception e) {
            Log.e("PrinterSDK", "获取串口设备失败", e);
            return new ArrayList<>();
        }
    }

    /**
     * 连接串口打印机
     * @param devicePath 设备路径，如"/dev/ttyS0"
     * @param baudRate 波特率，如9600
     * @return 打印连接实例，失败时返回null
     */
    public PrinterConnection connectSerialPrinter(String devicePath, int baudRate) {
        try {
            // baudRate is forwarded as given, for example 9600. No check against supported rates
            // happens here, so a bad value surfaces only as whatever the manager returns or
            // throws.
            return commManager.connectSerialPrinter(devicePath, baudRate);
        } catch (Exception e) {
            Log.e("PrinterSDK", "串口连接失败", e);
            return null;
        }
    }
    
    /**
     * 断开打印机连接
     * @param connection 打印连接实例
     */
    public void disconnectPrinter(PrinterConnection connection) {
        try {
            // Exceptions are logged and swallowed, and there is no return value, so the caller
            // cannot tell a failed disconnect from a successful one.
            commManager.disconnectPrinter(connection);
        } catch (Exception e) {
            Log.e("PrinterSDK", "断开连接失败", e);
        }
    }
    
    /**
     * 获取蓝牙设备列表
     * @return 蓝牙设备列表
     */
    public List<BluetoothDevice> getBluetoothDevices() {
        try {
            // Calls the same manager method as getBluetoothPrinters below, so the two methods
            // return the same data and differ only in their log text on failure.
            return commManager.getBluetoothPrinters();
        } catch (Exception e) {
            Log.e("PrinterSDK", "获取蓝牙设备失败", e);
            return new ArrayList<>();
        }
    }

    /**
     * 获取蓝牙打印机设备列表
     * @return 蓝牙打印机设备列表
     */
    public List<BluetoothDevice> getBluetoothPrinters() {
        try {
            // Failure yields an empty list, so an empty result can mean "none found" or "lookup
            // threw".
            return commManager.getBluetoothPrinters();
        } catch (Exception e) {
            Log.e("PrinterSDK", "获取蓝牙打印机失败", e);
            return new ArrayList<>();
        }
    }
    
    /**
     * 开始蓝牙设备发现
     * 启动蓝牙扫描，发现附近的可连接设备
     * @return 是否成功启动发现
     */
    public boolean startBluetoothDiscovery() {
        // false covers both a manager that reports it could not start discovery and an exception
        // during the attempt. Only the log distinguishes them.
        try {
            return commManager.startBluetoothDiscovery();
        } catch (Exception e) {
            Log.e("PrinterSDK", "开始蓝牙发现失败", e);
            return false;
        }
    }
    
    /**
     * 停止蓝牙设备发现
     * 停止蓝牙扫描
     */
    public void stopBluetoothDiscovery() {
        try {
            // Exceptions are logged and dropped. A caller that needs to know whether discovery
            // really stopped must look at listener events or state elsewhere.
            commManager.stopBluetoothDiscovery();
        } catch (Exception e) {
            Log.e("PrinterSDK", "停止蓝牙发现失败", e);
        }
    }
    
    /**
     * 刷新蓝牙设备列表
     * @return 是否成功开始刷新
     */
    public boolean refreshBluetoothDevices() {
        try {
            // Returns the manager's own result; an exception is folded into false.
            return commManager.refreshBluetoothDevices();
        } catch (Exception e) {
            Log.e("PrinterSDK", "刷新蓝牙设备失败", e);
            return false;
        }
    }
    
    /**
     * 获取可用的蓝牙设备列表
     * @return 可用蓝牙设备列表
     */
    public List<BluetoothDevice> getBluetoothAvailableDevices() {
        try {
            // Reads the manager's available-device list, which is separate from the paired list
            // returned by getBluetoothPairedDevices.
            return commManager.getBluetoothAvailableDevices();
        } catch (Exception e) {
            Log.e("PrinterSDK", "获取可用蓝牙设备失败", e);
            return new ArrayList<>();
        }
    }
    
    // ==================== 高级控制功能 ====================
    
    /**
     * 清除打印机缓冲区
     * @param connection 打印连接实例
     * @return 是否清除成功
     */
    public boolean clearPrinterBuffer(PrinterConnection connection) {
        // Goes through the communication manager. clearBuffer further down sends through
        // PosPrinterManager instead, so the two calls take separate paths even though they share
        // the same log text.
        try {
            return commManager.clearPrinterBuffer(connection);
        } catch (Exception e) {
            Log.e("PrinterSDK", "清除缓冲区失败", e);
            return false;
        }
    }
    
    /**
     * 取消打印
     * 发送取消打印命令，停止当前打印任务
     * @param connection 打印连接实例
     * @return 是否取消成功
     */
    public boolean cancelPrint(PrinterConnection connection) {
        try {
            // Routed through the communication manager. cancelPrintCmd below reaches
            // PosPrinterManager instead, so picking one or the other changes which component
            // builds and sends the request.
            return commManager.cancelPrint(connection);
        } catch (Exception e) {
            Log.e("PrinterSDK", "取消打印失败", e);
            return false;
        }
    }
 
    /**
     * 查询实时状态
     * @param connection 打印连接实例
     * @param deviceCode 设备码(1打印机,2脱机,3错误,4传送纸张)
     * @param timeoutMs  查询超时时间(毫秒)
     * @return 状态字节，返回null表示失败/超时
     */
    public byte[] queryRTStatus(PrinterConnection connection, int deviceCode, int timeoutMs) {
        try {
            // The byte array comes straight from the manager. Null means failure or timeout, and
            // an exception is folded into the same null. deviceCode and timeoutMs are not checked
            // here, so a code outside 1 to 4 or a zero timeout is passed on unchanged.
            return commManager.queryRTStatus(connection, deviceCode, timeoutMs);
        } catch (Exception e) {
            Log.e("PrinterSDK", "查询实时状态失败", e);
            return null;
        }
    }
    
    /**
     * 传送状态查询
     * @param connection 打印连接实例
     * @param deviceCode 设备码(1打印机,2脱机,3错误,4传送纸张)
     * @param timeoutMs  查询超时时间(毫秒)
     * @return 状态字节，返回null表示失败/超时
     */
    public byte[] queryTransmitStatus(PrinterConnection connection, int deviceCode, int timeoutMs) {
        try {
            // Same contract as queryRTStatus but uses the manager's transmit-status query.
            // getPrinterStatus falls back to this query when the real-time one gives no bytes.
            return commManager.queryTransmitStatus(connection, deviceCode, timeoutMs);
        } catch (Exception e) {
            Log.e("PrinterSDK", "传送状态查询失败", e);
            return null;
        }
    }
    
    // ==================== USB权限管理 ====================
    
    /**
     * 检查USB权限
     * @param device USB设备
     * @return 是否有权限
     */
    public boolean hasUsbPermission(UsbDevice device) {
        try {
            // Reports the manager's view of the current grant. An exception reads as "no
            // permission", which may lead a caller to request permission again.
            return commManager.hasUsbPermission(device);
        } catch (Exception e) {
            Log.e("PrinterSDK", "检查USB权限失败", e);
            return false;
        }
    }
    
    /**
     * 请求USB权限
     * @param device USB设备
     * @return 是否请求成功
     */
    public boolean requestUsbPermission(UsbDevice device) {
        try {
            // true reflects only what the manager returns for the request call itself.
            // hasUsbPermission is the separate call that reports whether access is actually
            // granted.
            return commManager.requestUsbPermission(device);
        } catch (Exception e) {
            Log.e("PrinterSDK", "请求USB权限失败", e);
            return false;
        }
    }
    
    // ==================== 蓝牙监听器管理 ====================
    
    public void addBluetoothListener(BluetoothPrinterManager.BluetoothDeviceListener listener) {
        // Registers the listener with the manager. A failure is logged only, so the caller gets no
        // signal that events will not arrive.
        try {
            commManager.addBluetoothListener(listener);
        } catch (Exception e) {
            Log.e("PrinterSDK", "添加蓝牙监听器失败", e);
        }
    }
    
    /**
     * Counterpart to addBluetoothListener. It is passed the same listener object to the manager
     * for removal, and failures are swallowed after logging.
     */
    public void removeBluetoothListener(BluetoothPrinterManager.BluetoothDeviceListener listener) {
        try {
            commManager.removeBluetoothListener(listener);
        } catch (Exception e) {
            Log.e("PrinterSDK", "移除蓝牙监听器失败", e);
        }
    }
    
    // ==================== 打印机基本控制 ====================
    
    /**
     * 初始化打印机 (ESC @)
     * 将打印机初始化到准备状态，恢复打印机内部初始值和默认设置
     * @param connection 打印连接实例
     * @return 是否初始化成功
     */
    public boolean initPrinter(PrinterConnection connection) {
        try {
            // Delegates to a static method, so it acts on whatever connection is passed in, not on
            // anything this class holds. A null connection is passed through unchanged.
            return PosPrinterManager.initPrinter(connection);
        } catch (Exception e) {
            Log.e("PrinterSDK", "初始化打印机失败", e);
            return false;
        }
    }
    
    /**
     * 重置打印机
     * @param connection 打印连接实例
     * @return 是否重置成功
     */
    public boolean resetPrinter(PrinterConnection connection) {
        // Separate from initPrinter. The two call different PosPrinterManager methods and share
        // only the error handling.
        try {
            return PosPrinterManager.resetPrinter(connection);
        } catch (Exception e) {
            Log.e("PrinterSDK", "重置打印机失败", e);
            return false;
        }
    }
    
    // ==================== 文本打印功能 ====================
    
    /**
     * 打印文本
     * @param connection 打印连接实例
     * @param text 要打印的文本
     * @return 是否打印成功
     */
    public boolean printText(PrinterConnection connection, String text) {
        try {
            // The string is passed unchanged. Any encoding choice for the plain variant is made
            // inside PosPrinterManager, unlike the named-encoding variants below.
            return PosPrinterManager.printText(connection, text);
        } catch (Exception e) {
            Log.e("PrinterSDK", "打印文本失败", e);
            return false;
        }
    }

    /**
     * 按列宽分列打印一行文本（左对齐左侧内容，右对齐右侧内容）
     * @param connection 打印连接实例
     * @param leftText 左侧内容
     * @param rightText 右侧内容
     * @param areaWidthDots 可打印区域宽度(点)
     * @param charWidthDots 当前字号单个字符宽度(点)
     * @return 是否打印成功
     */
    public boolean printTextLineLeftRight(PrinterConnection connection, String leftText, String rightText, int areaWidthDots, int charWidthDots) {
        try {
            // areaWidthDots and charWidthDots are forwarded as given. The split into a left part
            // and a right part, and any padding between them, is computed in PosPrinterManager.
            return PosPrinterManager.printTextLineLeftRight(connection, leftText, rightText, areaWidthDots, charWidthDots);
        } catch (Exception e) {
            Log.e("PrinterSDK", "分列文本打印失败", e);
            return false;
        }
    }

    /**
     * 按默认设置分列打印一行文本（左对齐左侧内容，右对齐右侧内容）
     * @param connection 打印连接实例
     * @param leftText 左侧内容
     * @param rightText 右侧内容
     * @return 是否打印成功
     */
    public boolean printTextLineLeftRight(PrinterConnection connection, String leftText, String rightText) {
        try {
            // Uses the three-argument PosPrinterManager overload, so the area width and character
            // width come from that class rather than from the caller.
            return PosPrinterManager.printTextLineLeftRight(connection, leftText, rightText);
        } catch (Exception e) {
            Log.e("PrinterSDK", "分列文本打印失败", e);
            return false;
        }
    }

    /**
     * 以 UTF-8 文本打印
     *
     * @param connection 打印连接实例
     * @param utf8Text   UTF-8 文本
     * @return 是否打印成功
     */
    public boolean printTextInUTF8(PrinterConnection connection, String utf8Text) {
        try {
            // Each named-encoding method below calls its own PosPrinterManager method. The Java
            // String is handed over as is, and conversion to bytes happens there.
            return PosPrinterManager.printTextInUTF8(connection, utf8Text);
        } catch (Exception e) {
            Log.e("PrinterSDK", "UTF8文本打印失败", e);
            return false;
        }
    }

    /**
     * 以 GBK 编码打印文本
     *
     * @param connection    打印连接实例
     * @param gbkText       要打印的文本
     * @return 是否打印成功
     */
    public boolean printTextInGBK(PrinterConnection connection, String gbkText) {
        try {
            // Like the UTF-8 variant, but routed to printTextInGBK. An exception while encoding or
            // sending becomes false.
            return PosPrinterManager.printTextInGBK(connection, gbkText);
        } catch (Exception e) {
            Log.e("PrinterSDK", "GBK文本打印失败", e);
            return false;
        }
    }

    /**
     * 以 BIG5 编码打印文本（繁体中文支持）
     *
     * @param connection 打印连接实例
     * @param big5Text   要打印的文本
     * @return 是否打印成功
     */
    public boolean printTextInBIG5(PrinterConnection connection, String big5Text) {
        try {
            // Routed to printTextInBIG5. The parameter name only labels the intended text; nothing
            // here checks that the characters fit that encoding.
            return PosPrinterManager.printTextInBIG5(connection, big5Text);
        } catch (Exception e) {
            Log.e("PrinterSDK", "BIG5文本打印失败", e);
            return false;
        }
    }

    /**
     * 以 Shift_JIS 编码打印文本（日文支持）
     *
     * @param connection    打印连接实例
     * @param shiftJisText  要打印的文本
     * @return 是否打印成功
     */
    public boolean printTextInShiftJIS(PrinterConnection connection, String shiftJisText) {
        try {
            // Routed to printTextInShiftJIS, with the same false-on-exception rule as the other
            // text methods.
            return PosPrinterManager.printTextInShiftJIS(connection, shiftJisText);
        } catch (Exception e) {
            Log.e("PrinterSDK", "Shift_JIS文本打印失败", e);
            return false;
        }
    }

    /**
     * 以 EUC-KR 编码打印文本（韩文支持）
     *
     * @param connection 打印连接实例
     * @param eucKrText  要打印的文本
     * @return 是否打印成功
     */
    public boolean printTextInEUCKR(PrinterConnection connection, String eucKrText) {
        try {
            // Routed to printTextInEUCKR. This is the last of the line-mode encoding variants.
            return PosPrinterManager.printTextInEUCKR(connection, eucKrText);
        } catch (Exception e) {
            Log.e("PrinterSDK", "EUC-KR文本打印失败", e);
            return false;
        }
    }

    /**
     * 设置对齐方式
     * @param connection 连接实例
     * @param alignment 对齐方式（0：左对齐，1：居中，2：右对齐）
     * @return 操作成功返回true
     */
    public boolean setAlignment(PrinterConnection connection, int alignment) {
        try {
            // alignment is forwarded without a range check, so values other than 0, 1 or 2 reach
            // PosPrinterManager unchanged.
            return PosPrinterManager.setAlignment(connection, alignment);
        } catch (Exception e) {
            Log.e("PrinterSDK", "设置对齐方式失败", e);
            return false;
        }
    }
    
    /**
     * 设置文本加粗
     * @param connection 打印连接实例
     * @param bold 是否加粗
     * @return 是否设置成功
     */
    public boolean setBold(PrinterConnection connection, boolean bold) {
        try {
            // Maps to PosPrinterManager.setTextBold, which has a different name from this method.
            return PosPrinterManager.setTextBold(connection, bold);
        } catch (Exception e) {
            Log.e("PrinterSDK", "设置加粗失败", e);
            return false;
        }
    }
    
    /**
     * 设置文本下划线
     * @param connection 打印连接实例
     * @param underline 是否下划线
     * @return 是否设置成功
     */
    public boolean setUnderline(PrinterConnection connection, boolean underline) {
        // Maps true to mode 1 and false to mode 0. This wrapper never asks
        // PosPrinterManager.setTextUnderline for any other mode.
        int underlineMode = underline ? 1 : 0;
        try {
            return PosPrinterManager.setTextUnderline(connection, underlineMode);
        } catch (Exception e) {
            Log.e("PrinterSDK", "设置下划线失败", e);
            return false;
        }
    }
    
    /**
     * 设置文本反白打印
     * @param connection 打印连接实例
     * @param reverse 是否反白打印
     * @return 是否设置成功
     */
    public boolean setReverse(PrinterConnection connection, boolean reverse) {
        try {
            // Passes the boolean through directly, unlike setUnderline, which converts to an int
            // mode first.
            return PosPrinterManager.setReverse(connection, reverse);
        } catch (Exception e) {
            Log.e("PrinterSDK", "设置反白打印失败", e);
            return false;
        }
    }
    
    /**
     * 设置行间距
     * @param connection 打印连接实例
     * @param spacing 行间距值
     * @return 是否设置成功
     */
    public boolean setLineSpacing(PrinterConnection connection, int spacing) {
        try {
            // spacing is forwarded as given. The unit and range are decided by PosPrinterManager.
            return PosPrinterManager.setLineSpacing(connection, spacing);
        } catch (Exception e) {
            Log.e("PrinterSDK", "设置行间距失败", e);
            return false;
        }
    }
    
    /**
     * 设置字符间距
     * @param connection 打印连接实例
     * @param spacing 字符间距值
     * @return 是否设置成功
     */
    public boolean setCharSpacing(PrinterConnection connection, int spacing) {
        try {
            // Character spacing and line spacing use two different PosPrinterManager methods, so
            // one never changes the other.
            return PosPrinterManager.setCharSpacing(connection, spacing);
        } catch (Exception e) {
            Log.e("PrinterSDK", "设置字符间距失败", e);
            return false;
        }
    }
    
    // ==================== 条码打印功能 ====================
    
    /**
     * 打印条形码
     * @param connection 打印连接实例
     * @param type 条形码类型
     * @param data 条形码数据
     * @param textPosition 文字(HRI)位置
     * @param height 条码高度
     * @param width 条码宽度
     * @return 是否打印成功
     */
    public boolean printBarcode(PrinterConnection connection, int type, String data, int textPosition, int height, int width) {
        try {
            // All six values are forwarded in the same order. textPosition picks where the HRI
            // text goes, and width is the last argument.
            return PosPrinterManager.printBarcode(connection, type, data, textPosition, height, width);
        } catch (Exception e) {
            Log.e("PrinterSDK", "打印条形码失败", e);
            return false;
        }
    }

    /**
     * 打印标准二维码（左对齐，纠错参数为0）
     * @param connection 打印连接实例
     * @param content 二维码数据（字符串）
     * @param size 二维码尺寸
     * @return 执行是否成功
     */
    public boolean printQRCode(PrinterConnection connection, String content, int size) {
        try {
            // Fixes align and eccLevel at 0 and calls the same PosPrinterManager method as
            // printQRCodeStandard, so printQRCode(c, s, 6) is the same as printQRCodeStandard(c,
            // s, 6, 0, 0).
            return PosPrinterManager.printQRCodeStandard(connection, content, size, PrinterConstants.ALIGNMENT_LEFT, 0);
        } catch (Exception e) {
            Log.e("PrinterSDK", "打印二维码失败", e);
            return false;
        }
    }
    
    /**
     * 打印标准二维码
     * @param connection 打印连接实例
     * @param content 二维码数据（字符串）
     * @param size 二维码尺寸
     * @param align 对齐方式
     * @param eccLevel 纠错级别
     * @return 执行是否成功
     */
    public boolean printQRCodeStandard(PrinterConnection connection, String content, int size, int align, int eccLevel) {
        try {
            // Unlike printQRCode, the caller chooses the alignment and the error-correction level
            // here.
            return PosPrinterManager.printQRCodeStandard(connection, content, size, align, eccLevel);
        } catch (Exception e) {
            Log.e("PrinterSDK", "打印二维码失败", e);
            return false;
        }
    }

    /**
     * 打印双二维码
     *
     * @param connection 打印连接实例
     * @param n          参数 n
     * @param qr1Pos     第一个二维码位置
     * @param qr1Data    第一个二维码内容
     * @param qr1Ecc     第一个二维码纠错级别
     * @param qr1Ver     第一个二维码版本号
     * @param qr2Pos     第二个二维码位置
     * @param qr2Data    第二个二维码内容
     * @param qr2Ecc     第二个二维码纠错级别
     * @param qr2Ver     第二个二维码版本号
     * @return 是否打印成功
     */
    public boolean printDoubleQRCode(PrinterConnection connection, int n,
                                     int qr1Pos, String qr1Data, int qr1Ecc, int qr1Ver,
                                     int qr2Pos, String qr2Data, int qr2Ecc, int qr2Ver) {
        try {
            // The ten arguments keep their order. The first QR's position, data, level and version
            // come before the second QR's.
            return PosPrinterManager.printDoubleQRCode(connection, n,
                    qr1Pos, qr1Data, qr1Ecc, qr1Ver,
                    qr2Pos, qr2Data, qr2Ecc, qr2Ver);
        } catch (Exception e) {
            Log.e("PrinterSDK", "打印双二维码失败", e);
            return false;
        }
    }

    // ==================== PDF417 条码 ====================

    /**
     * 打印 PDF417 条码
     */
    public boolean printPDF417(PrinterConnection connection, int columns, int rows, int moduleWidth,
                               int rowHeight, int errorCorrectionLevel, int option, String data) {
        try {
            // The data string goes last, after the six numeric settings, both in this method and
            // in the PosPrinterManager call.
            return PosPrinterManager.printPDF417(connection, columns, rows, moduleWidth,
                    rowHeight, errorCorrectionLevel, option, data);
        } catch (Exception e) {
            Log.e("PrinterSDK", "打印PDF417失败", e);
            return false;
        }
    }
    
    // ==================== 图片打印功能 ====================
    
    /**
     * 从文件路径打印图片（不缩放）
     * @param connection 打印连接实例
     * @param imagePath 图片文件路径
     * @return 是否打印成功
     */
    public boolean printRasterImageFromFile(PrinterConnection connection, String imagePath) {
        try {
            // The first of three file-based overloads, which differ only in how many sizing and
            // compression values they forward. This one passes none.
            return PosPrinterManager.printRasterImageFromFile(connection, imagePath);
        } catch (Exception e) {
            Log.e("PrinterSDK", "打印图片失败", e);
            return false;
        }
    }
    
    /**
     * 从文件路径打印图片、支持缩放
     * @param connection 打印连接实例
     * @param imagePath 图片文件路径
     * @param targetWidth 目标 拉伸宽度
     * @param targetHeight 目标 拉伸高度
     * @return 是否打印成功
     */
    public boolean printRasterImageFromFile(PrinterConnection connection, String imagePath, int targetWidth, int targetHeight) {
        try {
            // Forwards the target size so PosPrinterManager can stretch the image. The file is
            // read there, not here.
            return PosPrinterManager.printRasterImageFromFile(connection, imagePath, targetWidth, targetHeight);
        } catch (Exception e) {
            Log.e("PrinterSDK", "打印图片失败", e);
            return false;
        }
    }
    
    /**
     * 从文件路径打印图片、支持缩放和压缩
     * @param connection 打印连接实例
     * @param imagePath 图片文件路径
     * @param targetWidth 目标 拉伸宽度
     * @param targetHeight 目标 拉伸高度
     * @param compressMode 压缩模式
     * @return 是否打印成功
     */
    public boolean printRasterImageFromFile(PrinterConnection connection, String imagePath, 
                                          int targetWidth, int targetHeight, int compressMode) {
        try {
            // Adds compressMode to the scaled call. The mode value is passed without a range
            // check.
            return PosPrinterManager.printRasterImageFromFile(connection, imagePath, targetWidth, targetHeight, compressMode);
        } catch (Exception e) {
            Log.e("PrinterSDK", "打印图片失败", e);
            return false;
        }
    }

    /**
     * 从字节数组打印图片（不缩放）
     * @param connection 打印连接实例
     * @param imageData 图片字节数组
     * @return 是否打印成功
     */
    public boolean printRasterImageFromData(PrinterConnection connection, byte[] imageData) {
        try {
            // Same as the file-based variants, but the image bytes come from the caller instead of
            // from a path.
            return PosPrinterManager.printRasterImageFromData(connection, imageData);
        } catch (Exception e) {
            Log.e("PrinterSDK", "打印图片失败", e);
            return false;
        }
    }
    
    /**
     * 从字节数组打印图片（支持缩放）
     * @param connection 打印连接实例
     * @param imageData 图片字节数组
     * @param targetWidth 目标 拉伸宽度
     * @param targetHeight 目标 拉伸高度
     * @return 是否打印成功
     */
    public boolean printRasterImageFromData(PrinterConnection connection, byte[] imageData, int targetWidth, int targetHeight) {
        try {
            // Forwards the target size with the byte array. A null array is passed on unchanged.
            return PosPrinterManager.printRasterImageFromData(connection, imageData, targetWidth, targetHeight);
        } catch (Exception e) {
            Log.e("PrinterSDK", "打印图片失败", e);
            return false;
        }
    }
    
    /**
     * 从字节数组打印图片（支持缩放和压缩）
     * @param connection 打印连接实例
     * @param imageData 图片字节数组
     * @param targetWidth 目标 拉伸宽度
     * @param targetHeight 目标 拉伸高度
     * @param compressMode 压缩模式
     * @return 是否打印成功
     */
    public boolean printRasterImageFromData(PrinterConnection connection, byte[] imageData, 
                                          int targetWidth, int targetHeight, int compressMode) {
        try {
            // Adds compressMode, mirroring the file-based three-option overload.
            return PosPrinterManager.printRasterImageFromData(connection, imageData, targetWidth, targetHeight, compressMode);
        } catch (Exception e) {
            Log.e("PrinterSDK", "打印图片失败", e);
            return false;
        }
    }
    
    /**
     * 从ARGB像素数组打印图片（不缩放）
     * @param connection 打印连接实例
     * @param pixels ARGB像素数组
     * @param width 图片宽度
     * @param height 图片高度
     * @return 是否打印成功
     */
    public boolean printRasterImageFromPixels(PrinterConnection connection, int[] pixels, int width, int height) {
        try {
            // Pixels are given as ARGB ints along with the width and height that describe them.
            // Keeping the array length consistent with those sizes is up to the caller and
            // PosPrinterManager.
            return PosPrinterManager.printRasterImageFromPixels(connection, pixels, width, height);
        } catch (Exception e) {
            Log.e("PrinterSDK", "打印图片失败", e);
            return false;
        }
    }
    
    /**
     * 从ARGB像素数组打印图片（支持缩放）
     * @param connection 打印连接实例
     * @param pixels ARGB像素数组
     * @param srcWidth 源图片宽度
     * @param srcHeight 源图片高度
     * @param targetWidth 目标 拉伸宽度
     * @param targetHeight 目标 拉伸高度
     * @return 是否打印成功 
     */
    public boolean printRasterImageFromPixels(PrinterConnection connection, int[] pixels, 
                                             int srcWidth, int srcHeight, int targetWidth, int targetHeight) {
        try {
            // Separates the source size from the target size, so the image can be stretched from
            // srcWidth by srcHeight to targetWidth by targetHeight.
            return PosPrinterManager.printRasterImageFromPixels(connection, pixels, srcWidth, srcHeight, targetWidth, targetHeight);
        } catch (Exception e) {
            Log.e("PrinterSDK", "打印图片失败", e);
            return false;
        }
    }
    
    /**
     * 从ARGB像素数组打印图片（支持缩放和压缩）
     * @param connection 打印连接实例
     * @param pixels ARGB像素数组
     * @param srcWidth 源图片宽度
     * @param srcHeight 源图片高度
     * @param targetWidth 目标 拉伸宽度
     * @param targetHeight 目标 拉伸高度
     * @param compressMode 压缩模式
     * @return 是否打印成功
     */
    public boolean printRasterImageFromPixels(PrinterConnection connection, int[] pixels, 
                                             int srcWidth, int srcHeight, int targetWidth, int targetHeight, int compressMode) {
        try {
            // The most complete pixel variant: source size, target size and compression mode are
            // all forwarded.
            return PosPrinterManager.printRasterImageFromPixels(connection, pixels, srcWidth, srcHeight, targetWidth, targetHeight, compressMode);
        } catch (Exception e) {
            Log.e("PrinterSDK", "打印图片失败", e);
            return false;
        }
    }
    
    // ==================== 纸张控制功能 ====================
    
    /**
     * 切纸（支持全切和半切）
     * @param connection 打印连接实例
     * @param cutType 切纸类型（0:全切, 其他:半切）
     * @return 是否切纸成功
     */
    public boolean cutPaper(PrinterConnection connection, int cutType) {
        try {
            // Only 0 selects the full cut. Every other value, including negatives and 2, falls
            // through to the half cut.
            if (cutType == PrinterConstants.CUT_FULL) {
                return PosPrinterManager.fullCutPaper(connection);
            } else {
                return PosPrinterManager.halfCutPaper(connection);
            }
        } catch (Exception e) {
            Log.e("PrinterSDK", "切纸失败", e);
            return false;
        }
    }
    
    /**
     * 走纸并切纸（半切）
     * @param connection 打印连接实例
     * @return 是否操作成功
     */
    public boolean feedAndCutPaper(PrinterConnection connection) {
        try {
            // Always uses the half cut. There is no feed-then-full-cut wrapper in this class.
            return PosPrinterManager.feedAndHalfCutPaper(connection);
        } catch (Exception e) {
            Log.e("PrinterSDK", "进纸并切纸失败", e);
            return false;
        }
    }
    
    /**
     * 进纸（换行）
     * @param connection 打印连接实例
     * @return 是否走纸成功
     */
    public boolean feedLine(PrinterConnection connection) {
        try {
            // Moves the paper by one line through PosPrinterManager.feedLine, with no count
            // argument.
            return PosPrinterManager.feedLine(connection);
        } catch (Exception e) {
            Log.e("PrinterSDK", "换行失败", e);
            return false;
        }
    }
    
    /**
     * 进纸指定行数
     * @param connection 打印连接实例
     * @param lines 进纸行数
     * @return 是否走纸成功
     */
    public boolean feedPaper(PrinterConnection connection, int lines) {
        try {
            // Forwards to printAndFeedLines, not to feedPaper. The no-argument overload below goes
            // to PosPrinterManager.feedPaper instead.
            return PosPrinterManager.printAndFeedLines(connection, lines);
        } catch (Exception e) {
            Log.e("PrinterSDK", "进纸失败", e);
            return false;
        }
    }
    
    /**
     * 进纸
     * @param connection 连接实例
     * @return 操作成功返回true
     */
    public boolean feedPaper(PrinterConnection connection) {
        try {
            // Uses PosPrinterManager.feedPaper, a different method from the one the line-count
            // overload uses.
            return PosPrinterManager.feedPaper(connection);
        } catch (Exception e) {
            Log.e("PrinterSDK", "进纸失败", e);
            return false;
        }
    }
    
    /**
     * 反向走纸
     * @param connection 连接实例
     * @param lines 反向走纸行数
     * @return 操作成功返回true
     */
    public boolean reverseFeed(PrinterConnection connection, int lines) {
        try {
            // lines is forwarded as given. A zero or negative value is not filtered here.
            return PosPrinterManager.reverseFeed(connection, lines);
        } catch (Exception e) {
            Log.e("PrinterSDK", "反向走纸失败", e);
            return false;
        }
    }
    
    /**
     * 水平制表
     * 将打印位置移动到下一个制表位
     * @param connection 打印连接实例
     * @return 是否执行成功
     */
    public boolean horizontalTab(PrinterConnection connection) {
        try {
            // Moves to the next tab stop as set by setTabPositions, or as set on the printer.
            return PosPrinterManager.horizontalTab(connection);
        } catch (Exception e) {
            Log.e("PrinterSDK", "水平制表失败", e);
            return false;
        }
    }
    
    /**
     * 设置制表位置
     * @param connection 打印连接实例
     * @param tabPositions 制表位置数组（按递增顺序）
     * @return 是否设置成功
     */
    public boolean setTabPositions(PrinterConnection connection, int[] tabPositions) {
        try {
            // The array is forwarded as given. The ascending order the docs ask for is not checked
            // here, and neither are duplicate entries.
            return PosPrinterManager.setTabPositions(connection, tabPositions);
        } catch (Exception e) {
            Log.e("PrinterSDK", "设置制表位失败", e);
            return false;
        }
    }
    
    // ==================== 外设控制功能 ====================
    
    /**
     * 打开钱箱
     * @param connection 打印连接实例
     * @param drawerNumber 钱箱编号
     * @return 是否操作成功
     */
    public boolean openCashDrawer(PrinterConnection connection, int drawerNumber) {
        try {
            // drawerNumber picks which drawer to open and is forwarded without a range check.
            return PosPrinterManager.openCashDrawer(connection, drawerNumber);
        } catch (Exception e) {
            Log.e("PrinterSDK", "打开钱箱失败", e);
            return false;
        }
    }
    
    /**
     * 控制蜂鸣器
     * @param connection 打印连接实例
     * @param times 蜂鸣次数
     * @param duration 蜂鸣时间
     * @return 是否操作成功
     */
    public boolean beep(PrinterConnection connection, int times, int duration) {
        try {
            // times and duration are forwarded as given. Their units and limits are set by
            // PosPrinterManager.
            return PosPrinterManager.beep(connection, times, duration);
        } catch (Exception e) {
            Log.e("PrinterSDK", "蜂鸣器失败", e);
            return false;
        }
    }
    
    /**
     * 控制蜂鸣器（简化版）
     * @param connection 打印连接实例
     * @return 是否操作成功
     */
    public boolean beep(PrinterConnection connection) {
        try {
            // Uses the PosPrinterManager overload that has no arguments, so that class picks the
            // count and the duration.
            return PosPrinterManager.beep(connection);
        } catch (Exception e) {
            Log.e("PrinterSDK", "蜂鸣器失败", e);
            return false;
        }
    }
    
    // ==================== 设置和状态查询 ====================
    
    /**
     * 设置打印模式
     * 
     * <p>设置打印机的打印模式（黑白/黑红双色）</p>
     * 
     * @param connection 打印连接实例
     * @param printMode 打印模式（0:单黑模式，1:黑红双色模式）
     * @return 是否设置成功
     */
    public boolean setPrintMode(PrinterConnection connection, int printMode) {
        try {
            // printMode is forwarded as an int; 0 and 1 are the documented values, and others pass
            // through unchecked.
            return PosPrinterManager.setPrintMode(connection, printMode);
        } catch (Exception e) {
            Log.e("PrinterSDK", "设置打印模式失败", e);
            return false;
        }
    }

    /**
     * 设置为单字节模式
     * @param connection 打印连接实例
     * @return 是否设置成功
     */
    public boolean setSingleByteMode(PrinterConnection connection) {
        try {
            // Switches to single-byte mode. setChineseMode is the separate call that switches to
            // Chinese character mode.
            return PosPrinterManager.setSingleByteMode(connection);
        } catch (Exception e) {
            Log.e("PrinterSDK", "设置单字节模式失败", e);
            return false;
        }
    }

    /**
     * 设置打印机字符集
     * @param connection 打印连接实例
     * @param charsetIndex 打印出来的字符集范围
     * @return 是否设置成功
     */
    public boolean setCharacterSet(PrinterConnection connection, int charsetIndex) {
        try {
            // charsetIndex is forwarded unchanged. setCharacterCodepage is a separate setting with
            // its own index.
            return PosPrinterManager.setCharacterSet(connection, charsetIndex);
        } catch (Exception e) {
            Log.e("PrinterSDK", "设置字符集失败", e);
            return false;
        }
    }

    /**
     * 设置打印机字符代码页
     * @param connection 打印连接实例
     * @param codepageIndex 打印出的字符代码页
     * @return 是否设置成功
     */
    public boolean setCharacterCodepage(PrinterConnection connection, int codepageIndex) {
        try {
            // Selects a code page by index, independent of setCharacterSet.
            return PosPrinterManager.setCharacterCodepage(connection, codepageIndex);
        } catch (Exception e) {
            Log.e("PrinterSDK", "设置字符代码页失败", e);
            return false;
        }
    }

    /**
     * 设置为汉字模式
     * @param connection 打印连接实例
     * @return 是否设置成功
     */
    public boolean setChineseMode(PrinterConnection connection) {
        try {
            // Enters Chinese character mode. setSingleByteMode is the call that leaves it.
            return PosPrinterManager.setChineseMode(connection);
        } catch (Exception e) {
            Log.e("PrinterSDK", "设置汉字模式失败", e);
            return false;
        }
    }

    /**
     * 设置多字节字符的倍宽和倍高
     * @param connection 打印连接实例
     * @param enable true：允许多字节字符倍宽倍高，false：不允许
     * @return 是否设置成功
     */
    public boolean setChineseDoubleSize(PrinterConnection connection, boolean enable) {
        try {
            // The boolean overload enables or disables double size for multi-byte characters. The
            // int overload below takes a raw setting value instead.
            return PosPrinterManager.setChineseDoubleSize(connection, enable);
        } catch (Exception e) {
            Log.e("PrinterSDK", "设置汉字倍宽倍高失败", e);
            return false;
        }
    }

    /**
     * 设置多字节字符的倍宽和倍高
     * @param connection 打印连接实例
     * @param n 倍宽/倍高设置值
     * @return 是否设置成功
     */
    public boolean setChineseDoubleSize(PrinterConnection connection, int n) {
        try {
            // n is forwarded as a raw setting value and is not limited to on or off.
            return PosPrinterManager.setChineseDoubleSize(connection, n);
        } catch (Exception e) {
            Log.e("PrinterSDK", "设置汉字倍宽倍高失败", e);
            return false;
        }
    }

    /**
     * 设置多字节字符编码模式
     * @param connection 打印连接实例
     * @param n 编码参数
     * @return 是否设置成功
     */
    public boolean setDoubleByteEncoding(PrinterConnection connection, int n) {
        try {
            // n selects the multi-byte encoding and is forwarded unchanged.
            return PosPrinterManager.setDoubleByteEncoding(connection, n);
        } catch (Exception e) {
            Log.e("PrinterSDK", "设置双字节编码失败", e);
            return false;
        }
    }

    /**
     * 设置文本在 X 轴/Y 轴方向上的缩放倍数
     * @param connection 打印连接实例
     * @param nL X 轴方向缩放倍数
     * @param mL Y 轴方向缩放倍数
     * @return 是否设置成功
     */
    public boolean setTextScale(PrinterConnection connection, int nL, int mL) {
        try {
            // nL scales the X axis and mL the Y axis. Both are forwarded without range checks.
            return PosPrinterManager.setTextScale(connection, nL, mL);
        } catch (Exception e) {
            Log.e("PrinterSDK", "设置文本缩放失败", e);
            return false;
        }
    }

    /**
     * 设置 ASCII 文本字体类型
     * @param connection 打印连接实例
     * @param fontType 字体编号
     * @return 是否设置成功
     */
    public boolean setAsciiTextFontType(PrinterConnection connection, int fontType) {
        try {
            // fontType applies to ASCII text only, going by the PosPrinterManager method it calls.
            return PosPrinterManager.setAsciiTextFontType(connection, fontType);
        } catch (Exception e) {
            Log.e("PrinterSDK", "设置ASCII文本字体类型失败", e);
            return false;
        }
    }

    /**
     * 设置/取消文本倒置模式
     * @param connection 打印连接实例
     * @param enable true：倒置，false：取消倒置
     * @return 是否设置成功
     */
    public boolean setTextUpsideDown(PrinterConnection connection, boolean enable) {
        try {
            // The boolean maps directly to setting or clearing upside-down printing.
            return PosPrinterManager.setTextUpsideDown(connection, enable);
        } catch (Exception e) {
            Log.e("PrinterSDK", "设置文本倒置失败", e);
            return false;
        }
    }

    /**
     * 设置/取消文本旋转
     * @param connection 打印连接实例
     * @param enable true：旋转，false：取消旋转
     * @return 是否设置成功
     */
    public boolean setTextRotate(PrinterConnection connection, boolean enable) {
        try {
            // Same pattern as setTextUpsideDown, for text rotation.
            return PosPrinterManager.setTextRotate(connection, enable);
        } catch (Exception e) {
            Log.e("PrinterSDK", "设置文本旋转失败", e);
            return false;
        }
    }

    /**
     * 设置打印机行高
     * @param connection 打印连接实例
     * @param n 行高设置值
     * @return 是否设置成功
     */
    public boolean setTextLineHeight(PrinterConnection connection, int n) {
        try {
            // Line height here is a separate PosPrinterManager setting from setLineSpacing above.
            return PosPrinterManager.setTextLineHeight(connection, n);
        } catch (Exception e) {
            Log.e("PrinterSDK", "设置文本行高失败", e);
            return false;
        }
    }

    /**
     * 设置 ASCII 字符右间距
     * @param connection 打印连接实例
     * @param n 间距值
     * @return 是否设置成功
     */
    public boolean setAsciiTextCharRightSpacing(PrinterConnection connection, int n) {
        try {
            // Sets only the right-side spacing of ASCII characters. Kanji spacing is set
            // separately below.
            return PosPrinterManager.setAsciiTextCharRightSpacing(connection, n);
        } catch (Exception e) {
            Log.e("PrinterSDK", "设置ASCII字符右间距失败", e);
            return false;
        }
    }

    /**
     * 设置汉字字符左右间距
     * @param connection 打印连接实例
     * @param n 左间距
     * @param m 右间距
     * @return 是否设置成功
     */
    public boolean setKanjiTextCharSpacing(PrinterConnection connection, int n, int m) {
        try {
            // n is the left gap and m the right gap for kanji characters, forwarded in that order.
            return PosPrinterManager.setKanjiTextCharSpacing(connection, n, m);
        } catch (Exception e) {
            Log.e("PrinterSDK", "设置汉字字符间距失败", e);
            return false;
        }
    }

    /**
     * 设置默认打印起始位置
     * @param connection 打印连接实例
     * @param position 起始位置
     * @return 是否设置成功
     */
    public boolean setPrintPosition(PrinterConnection connection, int position) {
        try {
            // Sets the default print start position. The absolute and relative position setters
            // below are separate commands.
            return PosPrinterManager.setPrintPosition(connection, position);
        } catch (Exception e) {
            Log.e("PrinterSDK", "设置打印起始位置失败", e);
            return false;
        }
    }

    /**
     * 设置打印区域左边空白
     * @param connection 打印连接实例
     * @param margin 左边空白
     * @return 是否设置成功
     */
    public boolean setPrintAreaLeftMargin(PrinterConnection connection, int margin) {
        try {
            // margin is the left blank of the print area. It works together with
            // setPrintAreaWidth, which sets how wide the area is.
            return PosPrinterManager.setPrintAreaLeftMargin(connection, margin);
        } catch (Exception e) {
            Log.e("PrinterSDK", "设置打印区域左边空白失败", e);
            return false;
        }
    }

    /**
     * 设置打印区域宽度
     * @param connection 打印连接实例
     * @param width 打印区域宽度
     * @return 是否设置成功
     */
    public boolean setPrintAreaWidth(PrinterConnection connection, int width) {
        try {
            // width is forwarded as given. Nothing here checks that the margin plus the width fits
            // the paper.
            return PosPrinterManager.setPrintAreaWidth(connection, width);
        } catch (Exception e) {
            Log.e("PrinterSDK", "设置打印区域宽度失败", e);
            return false;
        }
    }

    /**
     * 设置水平绝对打印位置
     * @param connection 打印连接实例
     * @param position 起始位置（单位点）
     * @return 是否设置成功
     */
    public boolean setHorizontalAbsolutePrintPosition(PrinterConnection connection, int position) {
        try {
            // position is given in dots from the start of the line.
            return PosPrinterManager.setHorizontalAbsolutePrintPosition(connection, position);
        } catch (Exception e) {
            Log.e("PrinterSDK", "设置水平绝对打印位置失败", e);
            return false;
        }
    }

    /**
     * 设置水平相对打印位置
     * @param connection 打印连接实例
     * @param distance 移动距离
     * @return 是否设置成功
     */
    public boolean setHorizontalRelativePrintPosition(PrinterConnection connection, int distance) {
        try {
            // distance moves the print position relative to where it is now. Whether a negative
            // value is allowed is left to PosPrinterManager.
            return PosPrinterManager.setHorizontalRelativePrintPosition(connection, distance);
        } catch (Exception e) {
            Log.e("PrinterSDK", "设置水平相对打印位置失败", e);
            return false;
        }
    }

    /**
     * 设置垂直绝对打印位置
     * @param connection 打印连接实例
     * @param position 起始位置（单位点）
     * @return 是否设置成功
     */
    public boolean setVerticalAbsolutePrintPosition(PrinterConnection connection, int position) {
        try {
            // The vertical absolute position, in dots.
            return PosPrinterManager.setVerticalAbsolutePrintPosition(connection, position);
        } catch (Exception e) {
            Log.e("PrinterSDK", "设置垂直绝对打印位置失败", e);
            return false;
        }
    }

    /**
     * 设置垂直相对打印位置
     * @param connection 打印连接实例
     * @param distance 移动距离
     * @return 是否设置成功
     */
    public boolean setVerticalRelativePrintPosition(PrinterConnection connection, int distance) {
        try {
            // The vertical relative move, the vertical counterpart of
            // setHorizontalRelativePrintPosition.
            return PosPrinterManager.setVerticalRelativePrintPosition(connection, distance);
        } catch (Exception e) {
            Log.e("PrinterSDK", "设置垂直相对打印位置失败", e);
            return false;
        }
    }

    /**
     * 设置条码HRI字符位置
     * @param connection 打印连接实例
     * @param position 位置
     */
    public boolean setBarcodeHRIPosition(PrinterConnection connection, int position) {
        try {
            // HRI position setting used before barcode printing. printBarcode also takes its own
            // textPosition argument.
            return PosPrinterManager.setBarcodeHRIPosition(connection, position);
        } catch (Exception e) {
            Log.e("PrinterSDK", "设置条码HRI位置失败", e);
            return false;
        }
    }

    /**
     * 设置条码高度
     * @param connection 打印连接实例
     * @param height 条码高度
     */
    public boolean setBarcodeHeight(PrinterConnection connection, int height) {
        try {
            // Height of later barcodes. printBarcode also accepts a height per call.
            return PosPrinterManager.setBarcodeHeight(connection, height);
        } catch (Exception e) {
            Log.e("PrinterSDK", "设置条码高度失败", e);
            return false;
        }
    }

    /**
     * 设置条码宽度
     * @param connection 打印连接实例
     * @param width 条码宽度
     */
    public boolean setBarcodeWidth(PrinterConnection connection, int width) {
        try {
            // Module width of later barcodes. printBarcode also accepts a width per call.
            return PosPrinterManager.setBarcodeWidth(connection, width);
        } catch (Exception e) {
            Log.e("PrinterSDK", "设置条码宽度失败", e);
            return false;
        }
    }

    /**
     * 设置条码可识别字符字体类型
     * @param connection 打印连接实例
     * @param fontType 字体类型
     */
    public boolean setBarcodeReadableTextFontType(PrinterConnection connection, int fontType) {
        try {
            // Selects the font of the human-readable text under or over a barcode.
            return PosPrinterManager.setBarcodeReadableTextFontType(connection, fontType);
        } catch (Exception e) {
            Log.e("PrinterSDK", "设置条码可识别字符字体类型失败", e);
            return false;
        }
    }

    /**
     * 设置条码可识别字符位置
     * @param connection 打印连接实例
     * @param position 位置
     */
    public boolean setBarcodeReadableTextPosition(PrinterConnection connection, int position) {
        try {
            // Calls a separate PosPrinterManager method from setBarcodeHRIPosition, even though
            // both set where the readable text goes.
            return PosPrinterManager.setBarcodeReadableTextPosition(connection, position);
        } catch (Exception e) {
            Log.e("PrinterSDK", "设置条码可识别字符位置失败", e);
            return false;
        }
    }

    /**
     * 打印水平线
     * @param connection 打印连接实例
     * @param start 开始点
     * @param end 结束点
     */
    public boolean printHorizontalLine(PrinterConnection connection, int start, int end) {
        try {
            // start and end are forwarded as the two ends of the line.
            return PosPrinterManager.printHorizontalLine(connection, start, end);
        } catch (Exception e) {
            Log.e("PrinterSDK", "打印水平线失败", e);
            return false;
        }
    }

    /**
     * 生成固定水平线
     * @param connection 打印连接实例
     */
    public boolean fixedHorizontalLine(PrinterConnection connection) {
        try {
            // Takes no coordinates; the line's extent is decided by PosPrinterManager.
            return PosPrinterManager.fixedHorizontalLine(connection);
        } catch (Exception e) {
            Log.e("PrinterSDK", "固定水平线失败", e);
            return false;
        }
    }

    /**
     * 打印并进点
     * @param connection 打印连接实例
     * @param dots 进点数量
     */
    public boolean printAndFeedDots(PrinterConnection connection, int dots) {
        try {
            // Feeds by dots rather than by lines, for finer steps than feedPaper.
            return PosPrinterManager.printAndFeedDots(connection, dots);
        } catch (Exception e) {
            Log.e("PrinterSDK", "打印并进点失败", e);
            return false;
        }
    }

    /**
     * 发送自检命令
     * @param connection 打印连接实例
     * @return 是否发送成功
     */
    public boolean sendSelfTest(PrinterConnection connection) {
        try {
            // Sends the self-test request only; no result is read back here.
            return PosPrinterManager.sendSelfTest(connection);
        } catch (Exception e) {
            Log.e("PrinterSDK", "发送自检命令失败", e);
            return false;
        }
    }
    
    /**
     * 发送自定义命令
     * @param connection 连接实例
     * @param command 命令字节数组
     * @return 操作成功返回true
     */
    public boolean sendCommand(PrinterConnection connection, byte[] command) {
        try {
            // The byte array is sent as given, with no framing or validation in this class. This
            // is the path for commands that have no wrapper of their own.
            return PosPrinterManager.sendCommand(connection, command);
        } catch (Exception e) {
            Log.e("PrinterSDK", "发送自定义命令失败", e);
            return false;
        }
    }
    
    /**
     * 清空缓冲区
     * @param connection 连接实例
     * @return 操作成功返回true
     */
    public boolean clearBuffer(PrinterConnection connection) {
        try {
            // This is the PosPrinterManager route; clearPrinterBuffer above uses the communication
            // manager instead.
            return PosPrinterManager.clearBuffer(connection);
        } catch (Exception e) {
            Log.e("PrinterSDK", "清除缓冲区失败", e);
            return false;
        }
    }
    
    /**
     * 取消打印任务
     * @param connection 连接实例
     * @return 操作成功返回true
     */
    public boolean cancelPrintCmd(PrinterConnection connection) {
        try {
            // This is the PosPrinterManager route; cancelPrint above uses the communication
            // manager instead.
            return PosPrinterManager.cancelPrintCmd(connection);
        } catch (Exception e) {
            Log.e("PrinterSDK", "取消打印失败", e);
            return false;
        }
    }
    
    /**
     * 获取打印机综合状态（多位标志）。
     * 位定义:
     *  - 1 在线
     *  - 2 缺纸
     *  - 4 机盖打开
     * @param connection 打印连接实例
     * @return 由上述位标志按位或的状态；异常或未返回数据时返回0
     */
    public int getPrinterStatus(PrinterConnection connection) {
        // Builds the flag word from up to three status bytes, each fetched through
        // queryStatusByte. Flag 2 can come from either the offline byte or the paper byte, so it
        // is the OR of two sources.
        try {
            int status = 0;

            // 设备状态(10/1)：bit3 在线(1为离线)
            byte[] bPrinter = queryStatusByte(connection, PrinterConstants.STATUS_TYPE_PRINTER);
            // Without a device-status byte, the method returns 0 at once and skips the other two
            // queries. A 0 also reads as offline, paper present and cover closed to the helpers
            // below.
            if (bPrinter == null || bPrinter.length == 0) {
                return 0; // 无数据
            }
            int v1 = bPrinter[0] & 0xFF;
            // bit3 clear means online. A byte of 0x12 gives 0x12 & 0x08 == 0, so flag 1 is set; a
            // byte of 0x1A gives 0x08 and leaves flag 1 off.
            if ((v1 & 0x08) == 0) {
                status |= PrinterConstants.STATUS_ONLINE;
            }

            // 脱机状态(10/2)：bit2 盖开, bit5 缺纸
            byte[] bOffline = queryStatusByte(connection, PrinterConstants.STATUS_TYPE_OFFLINE);
            // A missing offline byte is not treated as an error. The cover and paper flags it
            // would supply are just left unset.
            if (bOffline != null && bOffline.length > 0) {
                int v2 = bOffline[0] & 0xFF;
                // Example: an offline byte of 0x24 has both 0x04 and 0x20 set, so flags 4 and 2
                // are added. Together with online, that gives status 7.
                if ((v2 & 0x04) != 0) {
                    status |= PrinterConstants.STATUS_COVER_OPEN;
                }
                if ((v2 & 0x20) != 0) {
                    status |= PrinterConstants.STATUS_PAPER_OUT;
                }
            }

            // 传送纸张状态(10/4)：bit5 或 bit6 都算缺纸
            byte[] bPaper = queryStatusByte(connection, PrinterConstants.STATUS_TYPE_PAPER_SENSOR);
            // A missing paper byte leaves flag 2 as the offline byte set it.
            if (bPaper != null && bPaper.length > 0) {
                int v3 = bPaper[0] & 0xFF;
                // 0x60 tests bit5 and bit6 together, so 0x20, 0x40 and 0x60 all set flag 2.
                // Setting it again after the offline byte already did changes nothing.
                if ((v3 & 0x60) != 0) {
                    status |= PrinterConstants.STATUS_PAPER_OUT;
                }
            }

            // Example: online, cover closed, and only bit6 set in the paper byte gives 1 | 2 = 3.
            return status;
        } catch (Exception e) {
            // An exception in any query throws away the flags gathered so far, and the method
            // returns 0.
            Log.e("PrinterSDK", "获取打印机状态失败", e);
            return 0;
        }
    }

    /**
     * 查询单字节状态：优先实时状态查询，无结果时改用传送状态查询。
     */
    private byte[] queryStatusByte(PrinterConnection connection, int deviceCode) {
        // Calls the manager directly rather than the logging wrappers above, so an exception here
        // skips the fallback and goes up to getPrinterStatus. Each device code can cost two
        // queries of STATUS_QUERY_TIMEOUT_MS.
        byte[] b = commManager.queryRTStatus(connection, deviceCode, STATUS_QUERY_TIMEOUT_MS);
        // An empty array counts the same as null, so the transmit-status query is tried as well.
        // Its result may itself be null or empty, and the caller checks for that.
        if (b != null && b.length > 0) return b;
        return commManager.queryTransmitStatus(connection, deviceCode, STATUS_QUERY_TIMEOUT_MS);
    }

    /**
     * 在线判定：设备状态(10/1) bit3=0 视为在线。
     */
    public boolean isPrinterOnline(PrinterConnection connection) {
        // Runs the full status sequence on every call. isPrinterOnline, hasPaper and isCoverOpen
        // each do this independently, so checking all three sends every query three times. Missing
        // data gives false here.
        int st = getPrinterStatus(connection);
        return (st & PrinterConstants.STATUS_ONLINE) != 0;
    }

    /**
     * 纸张状态：
     *  - true 表示有纸
     *  - false 表示缺纸
     */
    public boolean hasPaper(PrinterConnection connection) {
        int st = getPrinterStatus(connection);
        // Checks that flag 2 is clear, so a status of 0 from missing data or an exception reports
        // paper present.
        return (st & PrinterConstants.STATUS_PAPER_OUT) == 0;
    }

    /**
     * 盖子状态：
     *  - true 表示机盖开启
     *  - false 表示已关闭
     */
    public boolean isCoverOpen(PrinterConnection connection) {
        int st = getPrinterStatus(connection);
        // Checks flag 4, so when no data comes back the cover reads as closed.
        return (st & PrinterConstants.STATUS_COVER_OPEN) != 0;
    }
    
    // ==================== 资源管理功能 ====================
    
    /**
     * 释放SDK资源
     */
    public void release() {
        // Hands cleanup to the manager and clears the static instance, so a later getInstance
        // builds a new SDK and manager instead of returning this released one.
        synchronized (PrinterSDK.class) {
            if (instance == this) instance = null;
        }
        try {
            if (commManager != null) {
                commManager.release();
            }
            Log.d("PrinterSDK", "SDK资源释放完成");
        } catch (Exception e) {
            Log.e("PrinterSDK", "SDK资源释放异常: " + e.getMessage(), e);
        }
    }

    /**
     * 将权限申请结果转交给蓝牙管理器处理
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // Reads the manager's bluetoothManager field directly. When that field is null, the
            // permission result is dropped without any log entry.
            if (commManager != null && commManager.bluetoothManager != null) {
                commManager.bluetoothManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } catch (Exception e) {
            Log.e("PrinterSDK", "处理权限申请结果异常: " + e.getMessage(), e);
        }
    }

    /**
     * Gives out the shared manager that these wrappers use. Calls made on it directly skip the
     * try/catch and logging done here.
     */
    public CommunicationManager getCommunicationManager() {
        return commManager;
    }

    // ==================== 页模式功能 ====================

    /**
     * 选择页模式
     * 功能说明：在行模式下选择页模式
     * 指令代码：1B 4C
     */
    public boolean selectPageMode(PrinterConnection connection) {

        try {
            // This class keeps no record of whether page mode is active. Nothing here stops a
            // page-mode draw from being sent while the printer is in line mode, or the other way
            // round.
            return PageModeManager.selectPageMode(connection);
        } catch (Exception e) {
            Log.e("PrinterSDK", "选择页模式失败", e);
            return false;
        }
    }

    /**
     * Leaves page mode through PageModeManager, with the same false-on-exception rule as the other
     * page-mode calls.
     */
    public boolean exitPageMode(PrinterConnection connection) {
        try {
            return PageModeManager.exitPageMode(connection);
        } catch (Exception e) {
            Log.e("PrinterSDK", "退出页模式失败", e);
            return false;
        }
    }


    /**
     * 选择页模式（扩展参数）
     *
     * @param nHorizontalMovementUnit 水平方向的移动单位
     * @param nVerticalMoveUnit       垂直方向的移动单位
     * @param x                       打印区域左上角的 x 坐标
     * @param y                       打印区域左上角的 y 坐标
     * @param width                   打印区域的宽度
     * @param height                  打印区域的高度
     * @return boolean
     */
    public boolean selectPageModeEx(PrinterConnection connection,
                                     int nHorizontalMovementUnit,
                                     int nVerticalMoveUnit,
                                     int x,
                                     int y,
                                     int width,
                                     int height) {

        try {
            // The three selectPageModeEx overloads differ only in how many values reach
            // PageModeManager. This one also passes the horizontal and vertical movement units.
            return PageModeManager.selectPageModeEx(connection,nHorizontalMovementUnit,nVerticalMoveUnit,x,y,width,height);
        } catch (Exception e) {
            Log.e("PrinterSDK", "选择页模式扩展版失败", e);
            return false;
        }
    }

    /**
     * 选择页模式（简化参数）
     *
     * @param x      打印区域左上角的 x 坐标（单位点）
     * @param y      打印区域左上角的 y 坐标（单位点）
     * @param width  打印区域的宽度（单位点）
     * @param height 打印区域的高度（单位点）
     * @return boolean
     */
    public boolean selectPageModeEx(PrinterConnection connection,
                                     int x,
                                     int y,
                                     int width,
                                     int height) {

        try {
            // Passes only the area, so PageModeManager chooses the movement units.
            return PageModeManager.selectPageModeEx(connection,x,y,width,height);
        } catch (Exception e) {
            Log.e("PrinterSDK", "选择页模式简化版失败", e);
            return false;
        }
    }

    /**
     * 选择页模式（默认参数）
     *
     * @return boolean
     */
    public boolean selectPageModeEx(PrinterConnection connection) {

        try {
            // Passes no area at all, so every value comes from PageModeManager.
            return PageModeManager.selectPageModeEx(connection);
        } catch (Exception e) {
            Log.e("PrinterSDK", "选择页模式默认版失败", e);
            return false;
        }
    }

    /**
     * 页模式打印页
     *
     * @return boolean
     */
    public boolean pagePrintPage(PrinterConnection connection) {

        try {
            // Prints the page built so far through PageModeManager.pagePrintPage.
            return PageModeManager.pagePrintPage(connection);
        } catch (Exception e) {
            Log.e("PrinterSDK", "页模式打印失败", e);
            return false;
        }
    }

    /**
     * 页模式清除页信息
     * @return boolean
     */
    public boolean pageClearPage(PrinterConnection connection) {
        try {
            // Clears the page data through PageModeManager. It does not leave page mode.
            return PageModeManager.pageClearPage(connection);
        } catch (Exception e) {
            Log.e("PrinterSDK", "清除页模式数据失败", e);
            return false;
        }
    }

    /**
     * 页模式设置移动单位
     *
     * @param x 水平方向的移动单位
     * @param y 垂直方向的移动单位
     * @return boolean
     */
    public boolean setMovementUnits(PrinterConnection connection, int x, int y) {
        try {
            // x is the horizontal movement unit and y the vertical one. They are not coordinates.
            return PageModeManager.setMovementUnits(connection, x, y);
        } catch (Exception e) {
            Log.e("PrinterSDK", "设置移动单位失败", e);
            return false;
        }
    }


    /**
     * 页模式设置打印区域
     *
     * @param x      打印区域左上角的 x 坐标（单位：点）
     * @param y      打印区域左上角的 y 坐标（单位：点）
     * @param width  打印区域的宽度（单位：点）
     * @param height 打印区域的高度（单位：点）
     * @return boolean
     */
    public boolean pageSetPageArea(PrinterConnection connection, int x, int y, int width, int height) {
        try {
            // Calls the same PageModeManager method as setPrintAreaInPageMode below; the two
            // public names do the same thing.
            return PageModeManager.pageSetPageArea(connection, x, y, width, height);
        } catch (Exception e) {
            Log.e("PrinterSDK", "设置页模式打印区域失败", e);
            return false;
        }
    }

    /**
     * 页模式设置打印方向
     *
     * @param direction 打印方向
     * @return boolean
     */
    public boolean pageSetPageDrawDirection(PrinterConnection connection,int direction) {
        try {
            // Calls the same PageModeManager method as setPrintAreaDirection below.
            return PageModeManager.pageSetPageDrawDirection(connection, direction);
        } catch (Exception e) {
            Log.e("PrinterSDK", "设置页模式打印方向失败", e);
            return false;
        }
    }

    /**
     * 页模式设置打印区域。
     *
     * @param x  打印区域左上角 x 坐标 (单位：点)
     * @param y  打印区域左上角 y 坐标 (单位：点)
     * @param dx 打印区域宽度 (单位：点)
     * @param dy 打印区域高度 (单位：点)
     * @return true 打印区域设置成功
     */
    public boolean setPrintAreaInPageMode(PrinterConnection connection, int x, int y, int dx, int dy) {
        try {
            // Duplicate entry point for pageSetPageArea, with dx and dy in place of width and
            // height.
            return PageModeManager.pageSetPageArea(connection, x, y, dx, dy);
        } catch (Exception e) {
            Log.e("PrinterSDK", "设置页模式区域失败", e);
            return false;
        }
    }

    /**
     * 页模式设置打印方向
     *
     * @param direction 打印方向
     * @return boolean
     */
    public boolean setPrintAreaDirection(PrinterConnection connection, int direction) {
        try {
            // Duplicate entry point for pageSetPageDrawDirection, with its own log message.
            return PageModeManager.pageSetPageDrawDirection(connection, direction);
        } catch (Exception e) {
            Log.e("PrinterSDK", "设置页模式方向失败", e);
            return false;
        }
    }

    /**
     * 页模式画线（线型为1）
     */
    public boolean drawLineInPageMode(PrinterConnection connection, int xs, int ys, int xe, int ye) {
        // Fixes lineType at 1. Use the six-argument overload for any other line type.
        try{
            return PageModeManager.pageDrawLine(connection, xs, ys, xe, ye, 1);
        } catch (Exception e) {
            Log.e("PrinterSDK", "页模式画线失败", e);
            return false;
        }

    }

    /**
     * Passes lineType through unchanged; the 5-argument overload uses 1.
     */
    public boolean drawLineInPageMode(PrinterConnection connection, int xs, int ys, int xe, int ye, int lineType) {
        try{
            return PageModeManager.pageDrawLine(connection, xs, ys, xe, ye, lineType);
        } catch (Exception e) {
            Log.e("PrinterSDK", "页模式画线失败", e);
            return false;
        }

    }

    /**
     * 计算给定数据使用Code128条码的宽度（点）。
     * @param data 条码内容（ASCII）
     * @param widthUnits 条形码单位宽度
     * @return 生成条码的总宽度（单位：点）
     */
    public int estimateCode128WidthDots(String data, int widthUnits) {
        // Has no try/catch, so an exception from PrinterCommands reaches the caller. The estimate
        // can help center a barcode: an estimate of 200 in a 576-dot area gives x = (576 - 200) /
        // 2 = 188.
        return PrinterCommands.estimateCode128WidthDots(data, widthUnits);
    }
    /**
     * mode picks the rectangle style in PageModeManager. The border and filled variants below call
     * their own PageModeManager methods instead of taking a mode.
     */
    public boolean drawRectangleInPageMode(PrinterConnection connection,int mode, int x, int y, int width, int height) {
        try{
            return PageModeManager.pageDrawRectangle(connection, mode, x, y, width, height);
        } catch (Exception e) {
            Log.e("PrinterSDK", "页模式绘制矩形失败", e);
            return false;
        }

    }

    /**
     * Draws only the outline of the rectangle at x, y with the given size.
     */
    public boolean drawRectangleBorderInPageMode(PrinterConnection connection, int x, int y, int width, int height) {
        try{
            return PageModeManager.pageDrawRectangleBorder(connection, x, y, width, height);
        } catch (Exception e) {
            Log.e("PrinterSDK", "页模式绘制矩形边框失败", e);
            return false;
        }

    }

    /**
     * Draws a solid rectangle with the same coordinate layout as the border variant.
     */
    public boolean drawFilledRectangleInPageMode(PrinterConnection connection, int x, int y, int width, int height) {
        try{
            return PageModeManager.pageDrawFilledRectangle(connection, x, y, width, height);
        } catch (Exception e) {
            Log.e("PrinterSDK", "页模式绘制实心矩形失败", e);
            return false;
        }

    }

    /**
     * The centered, right-aligned and left-right helpers below all end here, so their boolean
     * results and their failure logging come from this method.
     */
    public boolean drawTextInPageMode(PrinterConnection connection, int x, int y, String text) {
        try{
            return PageModeManager.pageDrawText(connection, x, y, text);
        } catch (Exception e) {
            Log.e("PrinterSDK", "页模式绘制文本失败", e);
            return false;
        }

    }

    /**
     * 依据单字符宽度估算文本绘制所需宽度（单位：点）
     * @param text 文本内容
     * @param charWidthDots 单个字符宽度（单位：点）
     * @return 文本绘制总宽度（单位：点）
     */
    public int estimateTextWidthDots(String text, int charWidthDots) {
        // Not wrapped in try/catch, unlike the drawing methods, so the helpers that call it can
        // throw if PrinterCommands throws.
        return PrinterCommands.estimateTextWidthDots(text, charWidthDots);
    }

    /**
     * 将文本在页模式中绘制于指定区域的居中位置
     * 使用默认字符宽度（12点）
     */
    public boolean drawTextCenteredInPageMode(PrinterConnection connection, int areaWidth, int y, String text) {
        // 12 dots is the width assumed when the caller gives none. If the active font is wider,
        // the estimate comes out too small and the text lands right of center.
        return drawTextCenteredInPageMode(connection, areaWidth, y, text, 12);
    }

    /**
     * 将文本在页模式中绘制于指定区域的居中位置
     * 使用指定字符宽度（点）
     */
    public boolean drawTextCenteredInPageMode(PrinterConnection connection, int areaWidth, int y, String text, int charWidthDots) {
        final int textWidth = estimateTextWidthDots(text, charWidthDots);
        // Integer division halves the spare space and drops any remainder: a 384-dot area and a
        // 101-dot estimate give (384 - 101) / 2 = 141. Text wider than the area gives a negative
        // value, which is clamped to 0 so the text starts at the left edge.
        int offset = Math.max(0, (areaWidth - textWidth) / 2);
        return drawTextInPageMode(connection, offset, y, text);
    }

    /**
     * 将文本在页模式中绘制于指定区域的居右位置
     * 使用默认字符宽度（12点）
     */
    public boolean drawTextRightInPageMode(PrinterConnection connection, int areaWidth, int y, String text) {
        // Uses the same 12-dot default width as the centered variant.
        return drawTextRightInPageMode(connection, areaWidth, y, text, 12);
    }

    /**
     * 将文本在页模式中绘制于指定区域的居右位置
     * 使用指定字符宽度（点）
     */
    public boolean drawTextRightInPageMode(PrinterConnection connection, int areaWidth, int y, String text, int charWidthDots) {
        final int textWidth = estimateTextWidthDots(text, charWidthDots);
        // The text ends at the right edge of the area: 384 minus an estimate of 120 puts x at 264.
        // An estimate larger than the area clamps x to 0.
        int offset = Math.max(0, areaWidth - textWidth);
        return drawTextInPageMode(connection, offset, y, text);
    }

    /**
     * 在一行中左右对齐绘制文本（左侧文本居左、右侧文本居右）
     * 使用默认字符宽度（12点）
     */
    public boolean drawTextLineLeftRightInPageMode(PrinterConnection connection, int areaWidth, int y, String leftText, String rightText) {
        // Uses the same 12-dot default width as the other helpers.
        return drawTextLineLeftRightInPageMode(connection, areaWidth, y, leftText, rightText, 12);
    }

    /**
     * 在一行中左右对齐绘制文本（左侧文本居左、右侧文本居右）
     * 使用指定字符宽度（点）
     */
    public boolean drawTextLineLeftRightInPageMode(PrinterConnection connection, int areaWidth, int y, String leftText, String rightText, int charWidthDots) {
        // 先打印左侧文本，起始 x=0
        String safeLeft = leftText == null ? "" : leftText;
        // Null strings become empty strings here only. The other page-mode text helpers pass their
        // text on to PageModeManager as given.
        String safeRight = rightText == null ? "" : rightText;
        // The result of the left draw is thrown away, so the returned boolean reflects only the
        // right-hand text. Both texts share one y, and nothing here checks that they fit side by
        // side.
        drawTextInPageMode(connection, 0, y, safeLeft);
        // 计算右侧文本所需宽度
        int rightWidth = estimateTextWidthDots(safeRight, charWidthDots);
        // Example: a 576-dot area and a right-hand estimate of 96 place the right text at x = 480.
        int offset = Math.max(0, areaWidth - rightWidth);
        return drawTextInPageMode(connection, offset, y, safeRight);
    }

    /**
     * 打印指定的 NV Bitmap
     * @param connection 打印连接
     * @param nvImageIndex NV 位图编号
     * @param mode 打印模式
     * @return 打印是否成功
     */
    public boolean printNvBitmap(PrinterConnection connection, int nvImageIndex, int mode) {
        try{
            // nvImageIndex picks a bitmap already stored on the printer. Nothing is uploaded by
            // this call.
            return PosPrinterManager.printNvBitmap(connection, nvImageIndex, mode);
        } catch (Exception e) {
            Log.e("PrinterSDK", "NV位图打印失败", e);
            return false;
        }

    }

    /**
     * 在页模式中绘制 NV Bitmap
     * @param connection 打印连接
     * @param x 绘制起始 X 坐标（单位：点）
     * @param y 绘制起始 Y 坐标（单位：点）
     * @param nvImageIndex NV 位图编号
     * @param mode 打印模式
     * @return 打印是否成功
     */
    public boolean drawNvBitmapInPageMode(PrinterConnection connection, int x, int y, int nvImageIndex, int mode) {
        try{
            // Page-mode counterpart of printNvBitmap, placed at x and y in dots.
            return PageModeManager.pageDrawNvBitmap(connection, x, y, nvImageIndex, mode);
        } catch (Exception e) {
            Log.e("PrinterSDK", "页模式NV位图绘制失败", e);
            return false;
        }
    }

    /**
     * 在页模式的指定区域内将 NV 位图绘制为居中位置
     * @param areaWidth 打印区域宽度（单位点）
     * @param y 左上角 y（单位点）
     * @param nvImageIndex NV 位图索引
     * @param mode 打印模式
     * @param bitmapWidthDot 位图宽度（点）
     */
    public boolean drawNvBitmapCenteredInPageMode(PrinterConnection connection, int areaWidth, int y,
                                                 int nvImageIndex, int mode, int bitmapWidthDot) {
        // The bitmap width is not read from the printer, so the caller must supply it. A 576-dot
        // area and a 200-dot bitmap give x = 188, and a wrong width moves the image off center.
        int offset = Math.max(0, (areaWidth - bitmapWidthDot) / 2);
        return drawNvBitmapInPageMode(connection, offset, y, nvImageIndex, mode);
    }

    /**
     * 页模式下绘制 UTF-8 文本
     * @param connection 打印连接
     * @param x 起始 X 坐标（点）
     * @param y 起始 Y 坐标（点）
     * @param text UTF-8 文本
     */
    public boolean drawTextUTF8InPageMode(PrinterConnection connection, int x, int y, String text) {
        try{
            // Each encoding variant below calls its own PageModeManager method with the same x, y
            // and text layout.
            return PageModeManager.pageDrawTextUTF8(connection, x, y, text);
        } catch (Exception e) {
            Log.e("PrinterSDK", "页模式绘制UTF8文本失败", e);
            return false;
        }
    }

    /**
     * 页模式下绘制 GBK 文本
     * @param connection 打印连接
     * @param x 起始 X 坐标（点）
     * @param y 起始 Y 坐标（点）
     * @param gbkText 文本
     */
    public boolean drawTextGBKInPageMode(PrinterConnection connection, int x, int y, String gbkText) {
        try{
            // Routed to pageDrawTextGBK. Unlike drawTextLineLeftRightInPageMode, null text is not
            // replaced here.
            return PageModeManager.pageDrawTextGBK(connection, x, y, gbkText);
        } catch (Exception e) {
            Log.e("PrinterSDK", "页模式绘制GBK文本失败", e);
            return false;
        }
    }

    /**
     * 页模式下绘制 BIG5 文本
     * @param connection 打印连接
     * @param x 起始 X 坐标（点）
     * @param y 起始 Y 坐标（点）
     * @param big5Text 文本
     */
    public boolean drawTextBIG5InPageMode(PrinterConnection connection, int x, int y, String big5Text) {
        try{
            // Routed to pageDrawTextInBIG5. Note the In in that method name, which the UTF-8 and
            // GBK variants do not have.
            return PageModeManager.pageDrawTextInBIG5(connection, x, y, big5Text);
        } catch (Exception e) {
            Log.e("PrinterSDK", "页模式绘制BIG5文本失败", e);
            return false;
        }
    }

    /**
     * 页模式下绘制 Shift_JIS 文本
     * @param connection 打印连接
     * @param x 起始 X 坐标（点）
     * @param y 起始 Y 坐标（点）
     * @param shiftJisText 文本
     */
    public boolean drawTextShiftJISInPageMode(PrinterConnection connection, int x, int y, String shiftJisText) {
        try{
            // Routed to pageDrawTextInShiftJIS, with false returned on any exception.
            return PageModeManager.pageDrawTextInShiftJIS(connection, x, y, shiftJisText);
        } catch (Exception e) {
            Log.e("PrinterSDK", "页模式绘制ShiftJIS文本失败", e);
            return false;
        }
    }

    /**
     * 页模式下绘制 EUC-KR 文本
     * @param connection 打印连接
     * @param x 起始 X 坐标（点）
     * @param y 起始 Y 坐标（点）
     * @param eucKrText 文本
     */
    public boolean drawTextEUCKRInPageMode(PrinterConnection connection, int x, int y, String eucKrText) {
        try{
            // Routed to pageDrawTextInEUCKR, the last of the page-mode encoding variants.
            return PageModeManager.pageDrawTextInEUCKR(connection, x, y, eucKrText);
        } catch (Exception e) {
            Log.e("PrinterSDK", "页模式绘制EUCKR文本失败", e);
            return false;
        }
    }

    /**
     * 页模式绘制条形码
     * @param connection 打印连接
     * @param x 起始 x
     * @param y 起始 y
     * @param barcodeType 条码类型
     * @param data 条码数据
     * @return 执行是否成功
     */
    public boolean drawBarcodeInPageMode(PrinterConnection connection, int x, int y, int barcodeType, String data) {
        try{
            // Passes only the position, type and data. HRI position, height and unit width are
            // chosen by the short PageModeManager overload.
            return PageModeManager.pageDrawBarcode(connection, x, y, barcodeType, data);
        } catch (Exception e) {
            Log.e("PrinterSDK", "页模式绘制条码失败", e);
            return false;
        }

    }
    /**
     * 页模式绘制条形码(可控 HRI 位置、高度与宽度)
     * 参数说明：
     * x：条码在 x 轴的打印起始位置
     * y：条码在 y 轴的打印起始位置
     * barcodeType：条码类型
     * data：条码数据
     * hriPosition：HRI 文字位置
     * barcodeHeight：条码高度
     * widthUnits：条形码单位宽度
     */
    public boolean drawBarcodeInPageMode(PrinterConnection connection, int x, int y, int barcodeType, String data,
                                          int hriPosition, int barcodeHeight, int widthUnits) {
        try{
            // Lets the caller set HRI position, bar height and unit width for this one barcode.
            return PageModeManager.pageDrawBarcode(connection, x, y, barcodeType, data, hriPosition, barcodeHeight, widthUnits);
        } catch (Exception e) {
            Log.e("PrinterSDK", "页模式绘制条码失败", e);
            return false;
        }

    }

    /**
     * 页模式下绘制一维条码并居中 HRI 文字
     * 参数说明：
     * x：条码在x轴的打印起始位置
     * y：条码在y轴的打印起始位置
     * barcodeType：条码类型
     * data：条码数据
     * barcodeHeight：条码高度
     * widthUnits：条形码单位宽度
     * hriGap：HRI 间距(单位:点)
     */
    public boolean drawBarcodeInPageModeWithCenteredHri(PrinterConnection connection, int x, int y, int barcodeType, String data,
                                                        int barcodeHeight, int widthUnits, int hriGap) {
        try{
            // Passes no HRI position; instead, hriGap sets the spacing in dots between the bars
            // and the centered HRI text, which PageModeManager draws.
            return PageModeManager.pageDrawBarcodeWithCenteredHri(connection, x, y, barcodeType, data, barcodeHeight, widthUnits, hriGap);
        } catch (Exception e) {
            Log.e("PrinterSDK", "页模式绘制条码(居中HRI)失败", e);
            return false;
        }
    }

    /**
     * 页模式绘制二维码
     * @param connection 连接
     * @param x 起始 x
     * @param y 起始 y
     * @param version 二维码版本
     * @param eccLevel 纠错级别
     * @param data 二维码数据
     * @return true 成功
     */
    public boolean drawQRCodeInPageMode(PrinterConnection connection, int x, int y, int version, int eccLevel, String data) {
        try{
            // version and eccLevel are forwarded ahead of the data string, in the same order as
            // the parameters.
            return PageModeManager.pageDrawQRCode(connection, x, y, version, eccLevel, data);
        } catch (Exception e) {
            Log.e("PrinterSDK", "页模式绘制二维码失败", e);
            return false;
        }
    }

    /**
     * 在页模式中绘制图片
     * @param x 绘制起始点 x (单位: 点)
     * @param y 绘制起始点 y (单位: 点)
     * @param imagePath 图片路径 (文件路径)
     * @param width 绘制宽度
     * @param height 绘制高度
     * @return 绘制是否成功
     */
    public boolean drawImageFromFileInPageMode(PrinterConnection connection, int x, int y, String imagePath, int width, int height) {
        try{
            // The image file is read and scaled to width by height in PageModeManager, then drawn
            // at x, y.
            return PageModeManager.pageDrawRasterImageFromFile(connection, x, y, imagePath, width, height);
        } catch (Exception e) {
            Log.e("PrinterSDK", "页模式绘制图片（从文件）失败", e);
            return false;
        }
    }

    /**
     * 在页模式中绘制图片
     * @param x 绘制起始点 x (单位: 点)
     * @param y 绘制起始点 y (单位: 点)
     * @param imageData 图片字节数组
     * @param width 绘制宽度
     * @param height 绘制高度
     * @return 绘制是否成功
     */
    public boolean drawImageFromDataInPageMode(PrinterConnection connection, int x, int y, byte[] imageData, int width, int height) {
        try{
            // Same as the file variant, but the caller supplies the image bytes.
            return PageModeManager.pageDrawRasterImageFromData(connection, x, y, imageData, width, height);
        } catch (Exception e) {
            Log.e("PrinterSDK", "页模式绘制图片（从数据）失败", e);
            return false;
        }
    }
    /**
     * 在页模式中绘制图片
     * @param x 绘制起始点 x (单位: 点)
     * @param y 绘制起始点 y (单位: 点)
     * @param pixels 图片像素数组
     * @param srcWidth 源图片宽度
     * @param srcHeight 源图片高度
     * @param width 绘制宽度
     * @param height 绘制高度
     * @return 绘制是否成功
     */
    public boolean drawImageFromPixelsInPageMode(PrinterConnection connection, int x, int y, int[] pixels, int srcWidth, int srcHeight, int width, int height) {
        try{
            // srcWidth and srcHeight describe the pixel array, while width and height are the
            // drawn size.
            return PageModeManager.pageDrawRasterImageFromPixels(connection, x, y, pixels, srcWidth, srcHeight, width, height);
        } catch (Exception e) {
            Log.e("PrinterSDK", "页模式绘制图片（从像素）失败", e);
            return false;
        }
    }

    // ==================== 标签模式功能 ====================
    
    /**
     * 启用标签模式
     */
    public boolean enableLabelMode(PrinterConnection connection) {
        try {
            // Like page mode, label mode is not tracked here, so the label calls below are sent
            // whether or not this was called first.
            return LabelModeManager.Label_EnableLabelMode(connection);
        } catch (Exception e) {
            Log.e("PrinterSDK", "启用标签模式失败", e);
            return false;
        }
    }

    /**
     * 禁用标签模式
     *
     * @param connection 打印连接
     * @return 禁用是否成功
     */
    public boolean disableLabelMode(PrinterConnection connection) {
        try {
            // Turns label mode off through LabelModeManager.Label_DisableLabelMode.
            return LabelModeManager.Label_DisableLabelMode(connection);
        } catch (Exception e) {
            Log.e("PrinterSDK", "禁用标签模式失败", e);
            return false;
        }
    }

    /**
     * 开始一个标签页
     *
     * @param connection 打印连接
     * @param xOffset    起始 x
     * @param yOffset    起始 y
     * @param width      打印区域宽
     * @param height     打印区域高
     * @param rotation   标签旋转
     * @return 是否成功
     */
    public boolean labelPageBegin(PrinterConnection connection, int xOffset, int yOffset, int width, int height, int rotation) {
        try {
            // rotation is forwarded after the area, matching Label_PageBegin's argument order.
            return LabelModeManager.Label_PageBegin(connection, xOffset, yOffset, width, height, rotation);
        } catch (Exception e) {
            Log.e("PrinterSDK", "开始标签页失败", e);
            return false;
        }
    }

    /**
     * Moves the paper back to the print position through LabelModeManager, with no arguments
     * besides the connection.
     */
    public boolean backPaperToPrintPosition(PrinterConnection connection) {
        try {
            return LabelModeManager.Label_BackPaperToPrintPosition(connection);
        } catch (Exception e) {
            Log.e("PrinterSDK", "回纸到打印位置失败", e);
            return false;
        }
    }

    /**
     * 打印标签页
     *
     * @return 标签页打印是否成功
     */
    public boolean labelPagePrint(PrinterConnection connection) {
        try {
            // Prints the current label page once, using the short Label_PagePrint overload.
            return LabelModeManager.Label_PagePrint(connection);
        } catch (Exception e) {
            Log.e("PrinterSDK", "标签页打印失败", e);
            return false;
        }
    }

    /**
     * 按指定张数打印标签页
     *
     * @param printNum 打印份数
     * @return 标签页打印是否成功
     */
    public boolean labelPagePrint(PrinterConnection connection, int printNum) {
        try {
            // printNum is forwarded as the copy count without a lower bound, so 0 or negative
            // values reach LabelModeManager unchanged.
            return LabelModeManager.Label_PagePrint(connection, printNum);
        } catch (Exception e) {
            Log.e("PrinterSDK", "标签页打印（指定数量）失败", e);
            return false;
        }
    }

    /**
     * 打印标签文本（字符类型为0）
     *
     * @param text     要打印的文本
     * @param x        绘制起始位置水平方向 (单位: 点)
     * @param y        绘制起始位置垂直方向 (单位: 点)
     * @param fontSize 字体大小
     * @return 打印是否成功
     */
    public boolean printLabelText(PrinterConnection connection, String text, int x, int y, int fontSize) {
        try {
            // fontSize is passed as the height argument and the font type is fixed at 0.
            // Label_DrawText takes x, y, height, type and then text, an order that differs from
            // this method's parameters.
            return LabelModeManager.Label_DrawText(connection, x, y, fontSize, 0, text);
        } catch (Exception e) {
            Log.e("PrinterSDK", "打印标签文本失败", e);
            return false;
        }
    }

    /**
     * 打印标签文本 - 完整参数版本
     *
     * @param text       要打印的文本
     * @param x          绘制起始位置水平方向 (单位: 点)
     * @param y          绘制起始位置垂直方向 (单位: 点)
     * @param fontHeight 字体大小
     * @param fontType   字符类型
     * @return 打印是否成功
     */
    public boolean printLabelText(PrinterConnection connection, String text, int x, int y, int fontHeight, int fontType) {
        try {
            // Same reordering as the short overload, but the caller chooses fontType instead of 0.
            return LabelModeManager.Label_DrawText(connection, x, y, fontHeight, fontType, text);
        } catch (Exception e) {
            Log.e("PrinterSDK", "打印标签文本（完整参数）失败", e);
            return false;
        }
    }

    /**
     * 打印标签UTF8编码文本
     *
     * @param text     UTF-8编码的文本
     * @param x        绘制起始点x
     * @param y        绘制起始点y
     * @return 打印是否成功
     */
    public boolean printLabelTextUTF8(PrinterConnection connection, String text, int x, int y) {
        try {
            // The short UTF-8 overload passes no font settings, so LabelModeManager picks them.
            return LabelModeManager.Label_DrawTextInUTF8(connection, x, y, text);
        } catch (Exception e) {
            Log.e("PrinterSDK", "打印标签文本UTF8失败", e);
            return false;
        }
    }

    /**
     * 打印标签UTF8编码文本 - 完整参数版本
     *
     * @param text       UTF-8编码的文本
     * @param x          绘制起始点x
     * @param y          绘制起始点y
     * @param fontHeight 字体大小
     * @param fontType   字符类型
     * @return 打印是否成功
     */
    public boolean printLabelTextUTF8(PrinterConnection connection, String text, int x, int y, int fontHeight, int fontType) {
        try {
            // Adds fontHeight and fontType ahead of the text, in LabelModeManager's order.
            return LabelModeManager.Label_DrawTextInUTF8(connection, x, y, fontHeight, fontType, text);
        } catch (Exception e) {
            Log.e("PrinterSDK", "打印标签文本UTF8（完整参数）失败", e);
            return false;
        }
    }

    /**
     * 打印标签GBK编码文本
     *
     * @param text     文本
     * @param x        绘制起始点x
     * @param y        绘制起始点y
     * @return 打印是否成功
     */
    public boolean printLabelTextGBK(PrinterConnection connection, String text, int x, int y) {
        try {
            // GBK counterpart of printLabelTextUTF8, with no font settings.
            return LabelModeManager.Label_DrawTextInGBK(connection, x, y, text);
        } catch (Exception e) {
            Log.e("PrinterSDK", "打印标签文本GBK失败", e);
            return false;
        }
    }

    /**
     * 打印标签GBK编码文本 - 完整参数版本
     *
     * @param text       文本
     * @param x          绘制起始点x
     * @param y          绘制起始点y
     * @param fontHeight 字体大小
     * @param fontType   字符类型
     * @return 打印是否成功
     */
    public boolean printLabelTextGBK(PrinterConnection connection, String text, int x, int y, int fontHeight, int fontType) {
        try {
            // GBK counterpart with explicit fontHeight and fontType.
            return LabelModeManager.Label_DrawTextInGBK(connection, x, y, fontHeight, fontType, text);
        } catch (Exception e) {
            Log.e("PrinterSDK", "打印标签文本GBK（完整参数）失败", e);
            return false;
        }
    }

    /**
     * 打印标签条码 - 完整参数版本
     *
     * @param x                   起始x
     * @param y                   起始y
     * @param barcodeType         条码类型
     * @param barcodeHeight       条码高度
     * @param unitWidth           条码单位宽度
     * @param rotate              旋转
     * @param data                条码数据
     * @return 是否发送成功
     */
    public boolean printLabelBarcode(PrinterConnection connection, int x, int y, int barcodeType,
                                     int barcodeHeight, int unitWidth, int rotate, String data) {
        try {
            // The arguments keep the same order as Label_DrawBarcode, with data last.
            return LabelModeManager.Label_DrawBarcode(connection, x, y, barcodeType, barcodeHeight, unitWidth, rotate, data);
        } catch (Exception e) {
            Log.e("PrinterSDK", "打印标签条码（完整参数）失败", e);
            return false;
        }
    }

    /**
     * 打印标签条码（不旋转）
     *
     * @param connection    打印连接
     * @param type          条码类型
     * @param text          条码数据
     * @param x             x坐标
     * @param y             y坐标
     * @param height        条码高度
     * @param width         条码单位宽度
     * @return 打印是否成功
     */
    public boolean printLabelBarcode(PrinterConnection connection, int type, String text,
                                     int x, int y, int height, int width) {
        try {
            // Reorders the arguments and fixes rotate at 0. For example, printLabelBarcode(c, t,
            // "123", 10, 20, 50, 2) sends x 10, y 20, type t, height 50, unit width 2, rotate 0
            // and data "123".
            return LabelModeManager.Label_DrawBarcode(connection, x, y, type, height, width, 0, text);
        } catch (Exception e) {
            Log.e("PrinterSDK", "打印标签条码失败", e);
            return false;
        }
    }

    /**
     * 设置标签条码可识别字符位置
     *
     * @param connection 打印连接
     * @param position   位置
     * @return 设置是否成功
     */
    public boolean setLabelBarcodeTextPosition(PrinterConnection connection, int position) {
        try {
            // Sets where label barcodes put their readable text. It is a separate setting from the
            // line-mode setBarcodeReadableTextPosition.
            return LabelModeManager.Label_SetBarcodeTextPosition(connection, position);
        } catch (Exception e) {
            Log.e("PrinterSDK", "设置标签条码文字位置失败", e);
            return false;
        }
    }

    /**
     * 打印标签QR码
     *
     * @param connection 打印连接
     * @param data       二维码数据
     * @param x          起始 x
     * @param y          起始 y
     * @param moduleSize 模块大小（未使用）
     * @return 打印是否成功
     */
    public boolean printLabelQRCode(PrinterConnection connection, String data, int x, int y, int moduleSize) {
        try {
            // Only x, y and data are forwarded. Version, error level, unit width and rotation for
            // this form come from the short Label_DrawQRCode overload.
            return LabelModeManager.Label_DrawQRCode(connection, x, y, data);
        } catch (Exception e) {
            Log.e("PrinterSDK", "打印标签二维码失败", e);
            return false;
        }
    }

    /**
     * 打印标签QR码 - 完整参数版本
     *
     * @param connection      打印连接
     * @param x               起始 x
     * @param y               起始 y
     * @param version         二维码版本
     * @param eccLevel        纠错级别
     * @param unitWidth       单元宽度
     * @param rotate          旋转
     * @param data            二维码数据
     * @return 打印是否成功
     */
    public boolean printLabelQRCode(PrinterConnection connection, int x, int y, int version, int eccLevel, int unitWidth, int rotate, String data) {
        try {
            // All QR settings are given by the caller and forwarded in LabelModeManager's order,
            // with data last.
            return LabelModeManager.Label_DrawQRCode(connection, x, y, version, eccLevel, unitWidth, rotate, data);
        } catch (Exception e) {
            Log.e("PrinterSDK", "打印标签二维码（完整参数）失败", e);
            return false;
        }
    }

    /**
     * 打印标签PDF417条码 - 完整参数版本
     *
     * @param connection         打印连接
     * @param x                  起始 x
     * @param y                  起始 y
     * @param colNum             列数
     * @param eccLevel           纠错等级
     * @param lwRatio            长宽比
     * @param unitWidth          单元宽度
     * @param rotate             旋转
     * @param data               条码数据
     * @return 打印是否成功
     */
    public boolean printLabelPDF417Code(PrinterConnection connection, int x, int y, int colNum, int eccLevel,
                                        int lwRatio, int unitWidth, int rotate, String data) {
        try {
            // colNum, eccLevel, lwRatio, unitWidth and rotate are forwarded without range checks.
            return LabelModeManager.Label_DrawPDF417Code(connection, x, y, colNum, eccLevel, lwRatio, unitWidth, rotate, data);
        } catch (Exception e) {
            Log.e("PrinterSDK", "打印标签PDF417条码（完整参数）失败", e);
            return false;
        }
    }

    /**
     * 打印标签PDF417条码 - 简化版本
     *
     * @param connection 打印连接
     * @param data       条码数据
     * @param x          起始 x
     * @param y          起始 y
     * @return 打印是否成功
     */
    public boolean printLabelPDF417Code(PrinterConnection connection, String data, int x, int y) {
        try {
            // Moves data after the coordinates for the short Label_DrawPDF417Code overload, which
            // chooses the remaining settings.
            return LabelModeManager.Label_DrawPDF417Code(connection, x, y, data);
        } catch (Exception e) {
            Log.e("PrinterSDK", "打印标签PDF417条码失败", e);
            return false;
        }
    }


    /**
     * 绘制标签图片
     *
     * @param connection  打印连接
     * @param x           绘制起始 x
     * @param y           绘制起始 y
     * @param imageData   图片字节数据
     * @return 绘制是否成功
     */
    public boolean drawLabelImageFromData(PrinterConnection connection, int x, int y, byte[] imageData) {
        try {
            // The image bytes are decoded and drawn by LabelModeManager. Here they are only passed
            // through.
            return LabelModeManager.Label_DrawImageFromData(connection, x, y, imageData);
        } catch (Exception e) {
            Log.e("PrinterSDK", "绘制标签图片（从数据）失败", e);
            return false;
        }
    }

    /**
     * 在标签中绘制图片
     *
     * @param connection  打印连接
     * @param x           绘制起始点 x (单位: 点)
     * @param y           绘制起始点 y (单位: 点)
     * @param imagePath   图片路径 (文件路径)
     * @return 绘制是否成功
     */
    public boolean drawLabelImageFromFile(PrinterConnection connection, int x, int y, String imagePath) {
        try {
            // The image path is passed through; the file is opened inside LabelModeManager.
            return LabelModeManager.Label_DrawImageFromFile(connection, x, y, imagePath);
        } catch (Exception e) {
            Log.e("PrinterSDK", "绘制标签图片（从文件）失败", e);
            return false;
        }
    }

    /**
     * 在标签中绘制图片
     *
     * @param connection  打印连接
     * @param x           绘制起始点 x (单位: 点)
     * @param y           绘制起始点 y (单位: 点)
     * @param pixels      图片像素数组
     * @param width       图片宽度 (单位: 点)
     * @param height      图片高度 (单位: 点)
     * @return 绘制是否成功
     */
    public boolean drawLabelImageFromPixels(PrinterConnection connection, int x, int y, int[] pixels, int width, int height) {
        try {
            // width and height describe the pixel array and are forwarded after it.
            return LabelModeManager.Label_DrawImageFromPixels(connection, x, y, pixels, width, height);
        } catch (Exception e) {
            Log.e("PrinterSDK", "绘制标签图片（从像素）失败", e);
            return false;
        }
    }

    /**
     * 在标签中绘制图片 - 完整参数版本
     * @param connection  打印连接
     * @param x           绘制起始点 x (单位: 点)
     * @param y           绘制起始点 y (单位: 点)
     * @param pixels      ARGB像素数组
     * @param imgWidth    图片宽度 (单位: 点)
     * @param imgHeight   图片高度 (单位: 点)
     * @param showType    显示方式
     * @return 绘制是否成功
     */
    public boolean drawLabelImageAdvanced(PrinterConnection connection, int x, int y, int[] pixels,
                                          int imgWidth, int imgHeight, int showType) {
        try {
            // showType selects how LabelModeManager renders the pixels and is passed as the last
            // argument.
            return LabelModeManager.Label_DrawImageAdvanced(connection, x, y, pixels, imgWidth, imgHeight, showType);
        } catch (Exception e) {
            Log.e("PrinterSDK", "绘制标签图片（高级）失败", e);
            return false;
        }
    }

    /**
     * 绘制线段
     *
     * @param connection 打印连接
     * @param startX     线段起始点 x (单位: 点)
     * @param startY     线段起始点 y (单位: 点)
     * @param endX       线段结束点 x (单位: 点)
     * @param endY       线段结束点 y (单位: 点)
     * @return 绘制是否成功
     */
    public boolean drawLabelLine(PrinterConnection connection, int startX, int startY, int endX, int endY) {
        try {
            // Uses the short Label_DrawLine overload, so the line width and color are chosen in
            // LabelModeManager.
            return LabelModeManager.Label_DrawLine(connection, startX, startY, endX, endY);
        } catch (Exception e) {
            Log.e("PrinterSDK", "绘制标签线段失败", e);
            return false;
        }
    }

    /**
     * 绘制线段 - 完整参数版本
     *
     * @param connection 打印连接
     * @param startX     线段起始点 x (单位: 点)
     * @param startY     线段起始点 y (单位: 点)
     * @param endX       线段结束点 x (单位: 点)
     * @param endY       线段结束点 y (单位: 点)
     * @param width      线条宽度 (单位: 点)
     * @param color      线条颜色
     * @return 绘制是否成功
     */
    public boolean drawLabelLine(PrinterConnection connection, int startX, int startY, int endX, int endY,
                                 int width, int color) {
        try {
            // width sets the line thickness in dots and color is forwarded as given.
            return LabelModeManager.Label_DrawLine(connection, startX, startY, endX, endY, width, color);
        } catch (Exception e) {
            Log.e("PrinterSDK", "绘制标签线段（完整参数）失败", e);
            return false;
        }
    }

    /**
     * 绘制矩形
     *
     * @param connection 打印连接
     * @param left       左边界 (单位: 点)
     * @param top        上边界 (单位: 点)
     * @param right      右边界 (单位: 点)
     * @param bottom     下边界 (单位: 点)
     * @return 绘制是否成功
     */
    public boolean drawLabelRect(PrinterConnection connection, int left, int top, int right, int bottom) {
        try {
            // The rectangle is given by its edges, not by a corner plus width and height, unlike
            // the page-mode rectangles.
            return LabelModeManager.Label_DrawRect(connection, left, top, right, bottom);
        } catch (Exception e) {
            Log.e("PrinterSDK", "绘制标签矩形失败", e);
            return false;
        }
    }

    /**
     * 绘制矩形 - 完整参数版本
     *
     * @param connection 打印连接
     * @param left       左边界 (单位: 点)
     * @param top        上边界 (单位: 点)
     * @param right      右边界 (单位: 点)
     * @param bottom     下边界 (单位: 点)
     * @param width      线条宽度 (单位: 点)
     * @param color      线条颜色
     * @return 绘制是否成功
     */
    public boolean drawLabelRect(PrinterConnection connection, int left, int top, int right, int bottom,
                                 int width, int color) {
        try {
            // Adds line width and color to the edge-based rectangle.
            return LabelModeManager.Label_DrawRect(connection, left, top, right, bottom, width, color);
        } catch (Exception e) {
            Log.e("PrinterSDK", "绘制标签矩形（完整参数）失败", e);
            return false;
        }
    }

    /**
     * 绘制实心框
     *
     * @param connection  打印连接
     * @param left        左边界 (单位: 点)
     * @param top         上边界 (单位: 点)
     * @param right       右边界 (单位: 点)
     * @param bottom      下边界 (单位: 点)
     * @param color       填充颜色
     * @return 绘制是否成功
     */
    public boolean drawLabelBox(PrinterConnection connection, int left, int top, int right, int bottom,
                                int color) {
        try {
            // Draws a filled box with the same edge-based layout, with color as the fill.
            return LabelModeManager.Label_DrawBox(connection, left, top, right, bottom, color);
        } catch (Exception e) {
            Log.e("PrinterSDK", "绘制标签实心框失败", e);
            return false;
        }
    }

}
