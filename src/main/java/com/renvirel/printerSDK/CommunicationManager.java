/*
 * Acts as one process-wide entry point that hands out printer connections over USB, serial,
 * Bluetooth and TCP network links, and sends a few control and status commands over them. The
 * first getInstance call builds one USB, one serial and one Bluetooth manager, and every later
 * public method delegates to those managers. Each connect method checks its input and runs any
 * needed permission step first. It then returns a PrinterConnection that callers pass back into
 * disconnectPrinter, clearPrinterBuffer, cancelPrint or the status queries. Failures are logged
 * and mapped to null, false or an empty list instead of being thrown, so callers must check return
 * values.
 */
package com.renvirel.printerSDK;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import com.renvirel.printerSDK.communication.PrinterConnection;
import com.renvirel.printerSDK.communication.bluetooth.BluetoothPrinterManager;
import com.renvirel.printerSDK.communication.network.NetworkPrinterConnection;
import com.renvirel.printerSDK.communication.serial.SerialPrinterManager;
import com.renvirel.printerSDK.communication.usb.UsbPrinterManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 通信管理器 - 统一的通信设备管理入口
 * 提供USB、串口、蓝牙、网络等通信方式的统一管理
 * 
 * 功能特点：
 * 1. 统一管理多种通信方式
 * 2. 提供设备发现和连接功能
 * 3. 支持连接状态管理和监控
 */
public class CommunicationManager {
    
    private static final String TAG = "CommunicationManager";
    
    /**
     * Shared by all callers, set under the class lock by getInstance and cleared by release.
     */
    private static CommunicationManager instance;
    
    /**
     * Created once in the constructor; connectUsbPrinter, hasUsbPermission and
     * requestUsbPermission all go through it.
     */
    private UsbPrinterManager usbManager;
    /**
     * Built without a Context; getSerialDevices and connectSerialPrinter reach serial ports only
     * through it.
     */
    private SerialPrinterManager serialManager;
    /**
     * Public, unlike the other two managers, so callers can reach the Bluetooth manager directly
     * and skip the permission checks and logging done in this class's Bluetooth wrappers.
     */
    public BluetoothPrinterManager bluetoothManager;

    
    private Context context;
    
    /**
     * 网络连接回调接口
     */
    public interface NetworkConnectionCallback {
        /**
         * 连接成功回调
         * 
         * @param connection 打印机连接对象
         */
        void onConnectionSuccess(PrinterConnection connection);
        
        /**
         * 连接失败回调
         * 
         * @param error 错误信息
         */
        void onConnectionFailed(String error);
    }
    
    /**
     * 私有构造函数
     * 
     * @param context 应用上下文
     */
    private CommunicationManager(Context context) {
        // The building caller's Context is kept for the life of this instance and handed to
        // the USB and Bluetooth managers; the serial manager is built without one.
        this.context = context;
        this.usbManager = new UsbPrinterManager(context);
        this.serialManager = new SerialPrinterManager();
        this.bluetoothManager = new BluetoothPrinterManager(context);
    }
    
    /**
     * 获取单例实例
     * 
     * @param context 应用上下文
     * @return CommunicationManager实例
     */
    public static synchronized CommunicationManager getInstance(Context context) {
        // Synchronized, so threads racing here still get one instance; until release, the context
        // argument only matters on the first call, e.g. a later call with another Activity returns
        // the object built with the first context.
        if (instance == null) {
            instance = new CommunicationManager(context);
        }
        return instance;
    }
    
    // ==================== USB通信方式 ====================
    
    /**
     * 获取USB打印机设备列表
     * 
     * @return USB设备列表，如果获取失败返回null
     */
    public List<UsbDevice> getUsbPrinters() {
        // Any exception from the USB manager becomes null, so null means the lookup failed rather
        // than that no printer was found.
        try {
            return usbManager.getUsbPrinters();
        } catch (Exception e) {
            Log.e(TAG, "获取USB打印机列表失败: " + e.getMessage(), e);
            return null;
        }
    }
    
    /**
     * 连接USB打印机
     * 连接时自动申请权限，简化用户操作流程
     * 
     * @param device USB设备
     * @return 打印机连接对象，连接失败返回null
     */
    public PrinterConnection connectUsbPrinter(UsbDevice device) {
        if (device == null) {
            Log.e(TAG, "USB设备为空");
            return null;
        }
        
        // Order matters: permission is ensured before connectPrinter, and a refused request ends
        // the call with null before any open is attempted.
        try {
            // 检查权限，如果没有则自动申请
            if (!usbManager.hasPermission(device)) {
                Log.d(TAG, "USB设备无权限，自动申请权限: " + device.getDeviceName());
                boolean permissionGranted = usbManager.requestPermission(device);
                
                if (!permissionGranted) {
                    Log.e(TAG, "USB权限申请失败: " + device.getDeviceName());
                    return null;
                }
                Log.d(TAG, "USB权限申请成功: " + device.getDeviceName());
            }
            
            // 连接打印机
            PrinterConnection connection = usbManager.connectPrinter(device);
            
            // Unlike the serial and Bluetooth paths, the USB path turns both a null result and a
            // returned but unconnected object into null, so a non-null result here reported
            // connected when it was returned.
            if (connection == null) {
                Log.e(TAG, "USB打印机连接失败: " + device.getDeviceName());
                return null;
            }
            
            if (!connection.isConnected()) {
                Log.e(TAG, "USB打印机连接失败（未连接状态）: " + device.getDeviceName());
                return null;
            }
            
            Log.d(TAG, "USB打印机连接成功: " + device.getDeviceName());
            return connection;
            
        } catch (Exception e) {
            Log.e(TAG, "USB打印机连接异常: " + e.getMessage(), e);
            return null;
        }
    }
    
    // ==================== 串口通信方式 ====================
    
    /**
     * 获取串口设备列表
     * 
     * @return 串口设备路径列表，如果获取失败返回null
     */
    public List<String> getSerialDevices() {
        try {
            return serialManager.getSerialDevices();
        } catch (Exception e) {
            Log.e(TAG, "获取串口设备列表失败: " + e.getMessage(), e);
            return null;
        }
    }
    
    /**
     * 连接串口打印机
     * 
     * @param devicePath 串口设备路径
     * @param baudRate 波特率
     * @return 打印机连接对象，连接失败返回null
     */
    public PrinterConnection connectSerialPrinter(String devicePath, int baudRate) {
        // Whitespace-only paths such as "  " are rejected too, because trim() empties them;
        // baudRate is passed on without any range check.
        if (devicePath == null || devicePath.trim().isEmpty()) {
            Log.e(TAG, "串口设备路径为空");
            return null;
        }
        
        try {
            // 调用SerialPrinterManager连接串口打印机
            PrinterConnection connection = serialManager.connectPrinter(devicePath, baudRate);
            
            // The connection is returned whether or not it reports connected; only the log line
            // differs, so callers must call isConnected themselves.
            if (connection != null && connection.isConnected()) {
                Log.d(TAG, "串口打印机连接成功: " + devicePath + ", 波特率: " + baudRate);
            } else {
                Log.e(TAG, "串口打印机连接失败: " + devicePath);
            }
            
            return connection;
            
        } catch (Exception e) {
            Log.e(TAG, "串口打印机连接异常: " + e.getMessage(), e);
            return null;
        }
    }
    
    // ==================== 蓝牙通信方式 ====================



    
    /**
     * 获取蓝牙打印机设备列表
     * 自动申请蓝牙权限，简化用户操作流程
     * 
     * @return 蓝牙设备列表，如果获取失败返回null
     */
    public List<BluetoothDevice> getBluetoothPrinters() {
        // Same check-then-request pattern as the other Bluetooth methods:
        // requestBluetoothPermission runs only when hasBluetoothPermission fails, and a false
        // result ends the call before the manager is asked for devices.
        try {
            // 先检查权限，如果没有则自动申请
            if (!bluetoothManager.hasBluetoothPermission()) {
                Log.d(TAG, "蓝牙权限不足，自动申请权限");
                boolean permissionGranted = bluetoothManager.requestBluetoothPermission();
                
                if (!permissionGranted) {
                    Log.e(TAG, "蓝牙权限申请失败");
                    Log.e(TAG, "请在Activity中手动申请以下权限：");
                    Log.e(TAG, "- BLUETOOTH_CONNECT (Android 12+) 或 BLUETOOTH (Android 6.0-11)");
                    Log.e(TAG, "- BLUETOOTH_SCAN (Android 12+) 或 BLUETOOTH_ADMIN (Android 6.0-11)");
                    Log.e(TAG, "- ACCESS_FINE_LOCATION (蓝牙扫描需要)");
                    // Null, not an empty list, tells the caller that permission was refused.
                    return null;
                }
                Log.d(TAG, "蓝牙权限申请成功");
            }
            
            // 调用BluetoothPrinterManager获取设备列表
            return bluetoothManager.getBluetoothPrinters();
            
        } catch (Exception e) {
            Log.e(TAG, "获取蓝牙打印机列表失败: " + e.getMessage(), e);
            return null;
        }
    }
    
    /**
     * 获取蓝牙已配对设备列表
     * 只返回已经配对的设备，不进行扫描
     * 
     * @return 已配对的蓝牙设备列表，如果获取失败返回null
     */
    public List<BluetoothDevice> getBluetoothPairedDevices() {
        // Uses getPairedDevices instead of getBluetoothPrinters, so no discovery is involved; both
        // a permission failure and an exception yield null.
        try {
            // 先检查权限，如果没有则自动申请
            if (!bluetoothManager.hasBluetoothPermission()) {
                Log.d(TAG, "蓝牙权限不足，自动申请权限");
                boolean permissionGranted = bluetoothManager.requestBluetoothPermission();
                
                if (!permissionGranted) {
                    Log.e(TAG, "蓝牙权限申请失败，无法获取已配对设备列表");
                    return null;
                }
                Log.d(TAG, "蓝牙权限申请成功");
            }
            
            // 获取已配对设备列表
            return bluetoothManager.getPairedDevices();
            
        } catch (Exception e) {
            Log.e(TAG, "获取蓝牙已配对设备列表失败: " + e.getMessage(), e);
            return null;
        }
    }
    
    /**
     * 开始蓝牙设备发现
     * 
     * @return true 权限申请成功且扫描开始，false 权限申请失败或扫描开始失败
     */
    public boolean startBluetoothDiscovery() {
        try {
            // 先检查权限，如果没有则自动申请
            if (!bluetoothManager.hasBluetoothPermission()) {
                Log.d(TAG, "蓝牙权限不足，自动申请权限");
                boolean permissionGranted = bluetoothManager.requestBluetoothPermission();
                
                if (!permissionGranted) {
                    Log.e(TAG, "蓝牙权限申请失败，无法开始发现");
                    return false;
                }
                Log.d(TAG, "蓝牙权限申请成功");
            }
            
            // Discovery starts through refreshDevices, the same call refreshBluetoothDevices
            // makes; the two methods differ only in what they log.
            boolean result = bluetoothManager.refreshDevices();
            if (result) {
                Log.d(TAG, "蓝牙设备发现开始成功");
            } else {
                Log.e(TAG, "蓝牙设备发现开始失败");
            }
            return result;
            
        } catch (Exception e) {
            Log.e(TAG, "蓝牙设备发现开始异常: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * 停止蓝牙设备发现
     */
    public void stopBluetoothDiscovery() {
        try {
            // No permission check is made first; the success line is logged whenever stopDiscovery
            // returns without throwing, and any exception is logged and swallowed.
            bluetoothManager.stopDiscovery();
            Log.d(TAG, "蓝牙设备发现已停止");
            
        } catch (Exception e) {
            Log.e(TAG, "蓝牙设备发现停止异常: " + e.getMessage(), e);
        }
    }
    
    /**
     * 刷新蓝牙设备列表
     * 启动蓝牙设备扫描
     * 
     * @return true 扫描启动成功，false 扫描启动失败
     */
    public boolean refreshBluetoothDevices() {
        try {
            // 确保有权限
            if (!bluetoothManager.hasBluetoothPermission()) {
                boolean permissionGranted = bluetoothManager.requestBluetoothPermission();
                if (!permissionGranted) {
                    Log.e(TAG, "蓝牙权限申请失败，无法刷新设备列表");
                    return false;
                }
            }
            
            // The manager's result is returned as is, with no success or failure log, unlike
            // startBluetoothDiscovery.
            return bluetoothManager.refreshDevices();
            
        } catch (Exception e) {
            Log.e(TAG, "刷新蓝牙设备列表异常: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * 获取可用的蓝牙设备列表
     * 
     * @return 所有可用的蓝牙设备列表，如果发生异常返回空列表
     */
    public List<BluetoothDevice> getBluetoothAvailableDevices() {
        try {
            // No permission check here, and an exception yields an empty ArrayList rather than
            // null, unlike the other Bluetooth list methods.
            return bluetoothManager.getAvailableDevices();
            
        } catch (Exception e) {
            Log.e(TAG, "获取可用蓝牙设备异常: " + e.getMessage(), e);
            return new ArrayList<>();
        }
    }
    
    /**
     * 连接蓝牙打印机
     * 自动申请蓝牙连接权限，简化用户操作流程
     * 
     * @param device 蓝牙设备
     * @return 打印机连接对象，连接失败返回null
     */
    public PrinterConnection connectBluetoothPrinter(BluetoothDevice device) {
        // Null is rejected before the permission step, because the log lines below call
        // device.getName().
        if (device == null) {
            Log.e(TAG, "蓝牙设备为空");
            return null;
        }
        
        try {
            // 先检查权限，如果没有则自动申请
            if (!bluetoothManager.hasBluetoothPermission()) {
                Log.d(TAG, "蓝牙权限不足，自动申请权限");
                boolean permissionGranted = bluetoothManager.requestBluetoothPermission();
                
                if (!permissionGranted) {
                    Log.e(TAG, "蓝牙权限申请失败，无法连接设备: " + device.getName());
                    return null;
                }
                Log.d(TAG, "蓝牙权限申请成功");
            }
            
            // 连接蓝牙打印机
            PrinterConnection connection = bluetoothManager.connectPrinter(device);
            
            // As with serial, an existing but unconnected object is still returned; null comes
            // only from a null device, refused permission, a null from connectPrinter or an
            // exception.
            if (connection != null && connection.isConnected()) {
                Log.d(TAG, "蓝牙打印机连接成功: " + device.getName());
            } else {
                Log.e(TAG, "蓝牙打印机连接失败: " + device.getName());
            }
            
            return connection;
            
        } catch (Exception e) {
            Log.e(TAG, "蓝牙打印机连接异常: " + e.getMessage(), e);
            return null;
        }
    }
    
    // ==================== 网络通信方式 ====================
    
    /**
     * 连接网络打印机
     * 自动验证网络参数，简化用户操作流程
     * 
     * @param host 打印机IP地址
     * @param port 打印机端口号
     * @return 打印机连接对象，参数无效或异常时返回null
     */
    public PrinterConnection connectNetworkPrinter(String host, int port) {
        // 参数验证
        if (host == null || host.trim().isEmpty()) {
            Log.e(TAG, "网络主机地址为空");
            return null;
        }
        
        // Valid TCP ports are 1 through 65535; e.g. 0, -1 and 65536 are rejected here before any
        // connection object is created.
        if (port <= 0 || port > 65535) {
            Log.e(TAG, "网络端口号无效: " + port);
            return null;
        }
        
        // A new NetworkPrinterConnection is made per call and connect() runs on the calling
        // thread; connectNetworkPrinterAsync performs the same steps on a worker thread.
        try {
            // 创建网络连接
            PrinterConnection connection = new NetworkPrinterConnection(host, port);
            
            // 尝试连接
            if (connection.connect() && connection.isConnected()) {
                Log.d(TAG, "网络打印机连接成功: " + host + ":" + port);
            } else {
                // Because the unconnected object is handed back, a null result from this method
                // means only bad arguments or an exception, and callers must test isConnected
                // before writing.
                Log.e(TAG, "网络打印机连接失败: " + host + ":" + port);
                return connection; // 返回连接对象，让调用者处理错误
            }
            
            return connection;
            
        } catch (Exception e) {
            Log.e(TAG, "网络打印机连接异常: " + e.getMessage(), e);
            return null;
        }
    }
    
    /**
     * 连接网络打印机（异步）
     * 在后台线程中执行网络连接
     * 
     * @param host 打印机IP地址
     * @param port 打印机端口号
     * @param callback 连接结果回调
     */
    public void connectNetworkPrinterAsync(String host, int port, NetworkConnectionCallback callback) {
        // 参数验证
        if (host == null || host.trim().isEmpty()) {
            // Argument errors are reported on the caller's own thread, before any worker thread is
            // started; with a null callback they are only logged.
            String error = "网络主机地址为空";
            Log.e(TAG, error);
            if (callback != null) {
                callback.onConnectionFailed(error);
            }
            return;
        }
        
        if (port <= 0 || port > 65535) {
            String error = "网络端口号无效: " + port;
            Log.e(TAG, error);
            if (callback != null) {
                callback.onConnectionFailed(error);
            }
            return;
        }
        
        // 在后台线程中执行网络连接
        new Thread(() -> {
            // Runs on a new thread started for each call, so both callbacks arrive on that worker
            // thread, not the caller's; if onConnectionSuccess throws, the catch below also
            // reports it through onConnectionFailed.
            try {
                PrinterConnection connection = new NetworkPrinterConnection(host, port);
                
                if (connection.connect() && connection.isConnected()) {
                    Log.d(TAG, "网络打印机连接成功: " + host + ":" + port);
                    if (callback != null) {
                        callback.onConnectionSuccess(connection);
                    }
                } else {
                    // The callback gets a fixed message without host and port, while the log line
                    // carries both.
                    String error = "网络连接建立失败";
                    Log.e(TAG, "网络打印机连接失败: " + host + ":" + port);
                    if (callback != null) {
                        callback.onConnectionFailed(error);
                    }
                }
                
            } catch (Exception e) {
                String error = "连接异常: " + e.getMessage();
                Log.e(TAG, "网络打印机连接异常: " + e.getMessage(), e);
                if (callback != null) {
                    callback.onConnectionFailed(error);
                }
            }
        }).start();
    }
    
    // ==================== 连接管理 ====================
    
    /**
     * 断开打印机连接
     * 
     * @param handle 连接句柄
     */
    public void disconnectPrinter(PrinterConnection handle) {
        // A null handle is logged and ignored; the same path serves every transport because only
        // PrinterConnection.disconnect is called.
        if (handle == null) {
            Log.e(TAG, "连接句柄为空");
            return;
        }
        
        try {
            // 统一使用PrinterConnection断开连接
            handle.disconnect();
            Log.d(TAG, "打印机连接断开成功");
        } catch (Exception e) {
            Log.e(TAG, "打印机连接断开异常: " + e.getMessage(), e);
        }
    }
    
    // ==================== 打印机控制功能 ====================
    
    /**
     * 清除打印机缓冲区
     * 
     * @param handle 连接句柄
     * @return true 清除成功，false 清除失败
     */
    public boolean clearPrinterBuffer(PrinterConnection handle) {
        // A null or disconnected handle returns false before any command bytes are built.
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }
        
        try {
            // 使用PrinterCommands生成清除缓冲区命令
            byte[] cmd = PrinterCommands.clearBuffer();
            
            // 发送清除命令
            boolean result = handle.write(cmd);
            if (result) {
                Log.d(TAG, "打印机缓冲区清除成功");
            } else {
                Log.e(TAG, "打印机缓冲区清除失败");
            }
            return result;
            
        } catch (Exception e) {
            Log.e(TAG, "打印机缓冲区清除异常: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * 取消打印
     * 
     * @param handle 连接句柄
     * @return true 取消成功，false 取消失败
     */
    public boolean cancelPrint(PrinterConnection handle) {
        // Same guard and write pattern as clearPrinterBuffer with the bytes from
        // PrinterCommands.cancelPrint; true only means the write reported success, not that the
        // printer acted on it.
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return false;
        }
        
        try {
            // 使用PrinterCommands生成取消打印命令
            byte[] cmd = PrinterCommands.cancelPrint();
            
            // 发送取消命令
            boolean result = handle.write(cmd);
            if (result) {
                Log.d(TAG, "打印取消成功");
            } else {
                Log.e(TAG, "打印取消失败");
            }
            return result;
            
        } catch (Exception e) {
            Log.e(TAG, "打印取消异常: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * 查询打印机实时状态
     * 发送实时状态查询命令，接收并返回打印机的实时状态信息
     * 
     * @param handle 连接句柄
     * @param type 状态类型 (1-4，超出范围时取边界值)
     * @param timeout 等待响应超时时间（单位：毫秒），不大于0时默认3000ms
     * @return 字节数组，为接收到的状态应答；如未连接/发送失败/无响应/异常则返回null
     */
    public byte[] queryRTStatus(PrinterConnection handle, int type, int timeout) {
        // 检查设备是否连接
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return null;
        }
        
        // 参数校验，确保 type 在有效范围内
        if (type < 1) {
            type = 1;
        }
        if (type > 4) {
            type = 4;
        }
        
        // clearInput runs before the write so bytes left over from an earlier reply are not read
        // back as this query's answer.
        try {
            // 清空输入缓冲区，避免残留数据干扰
            handle.clearInput();
            
            // 使用PrinterCommands生成状态查询命令
            byte[] cmd = PrinterCommands.queryRTStatus(type);
            
            // 发送状态查询命令
            boolean writeSuccess = handle.write(cmd);
            if (!writeSuccess) {
                Log.e(TAG, "实时状态查询命令发送失败");
                return null;
            }
            
            // 读取状态应答
            byte[] response = handle.read(timeout > 0 ? timeout : 3000);
            
            // The timeout only governs the read: e.g. timeout 0 or -5 waits 3000 ms, while 500
            // waits 500 ms; a null read is logged as a warning, not an error.
            if (response != null) {
                Log.d(TAG, "实时状态查询成功: type=" + type + ", len=" + response.length);
            } else {
                Log.w(TAG, "实时状态查询无响应: type=" + type);
            }
            
            return response;
            
        } catch (Exception e) {
            Log.e(TAG, "实时状态查询异常: " + e.getMessage(), e);
            return null;
        }
    }
    
    /**
     * 查询传送状态
     * 查询打印机当前的传送状态
     * 
     * @param handle 连接句柄
     * @param type 状态类型
     * @param timeout 等待响应超时时间（单位：毫秒）
     * @return 字节数组，为接收到的状态应答；如未连接/无响应/异常则返回null
     */
    public byte[] queryTransmitStatus(PrinterConnection handle, int type, int timeout) {
        // 检查设备是否连接
        if (handle == null || !handle.isConnected()) {
            Log.e(TAG, "打印机未连接");
            return null;
        }
        
        // Unlike queryRTStatus, this method neither clamps type, clears input nor defaults the
        // timeout; type and timeout go to PosPrinterManager.transmitStatus unchanged.
        try {
            // 调用PosPrinterManager的transmitStatus方法
            byte[] response = PosPrinterManager.transmitStatus(handle, type, timeout);
            
            if (response != null) {
                Log.d(TAG, "传送状态查询成功: type=" + type + ", len=" + response.length);
            } else {
                Log.w(TAG, "传送状态查询无响应: type=" + type);
            }
            
            return response;
            
        } catch (Exception e) {
            Log.e(TAG, "传送状态查询异常: " + e.getMessage(), e);
            return null;
        }
    }
    

    
    /**
     * 检查USB设备权限
     * 
     * @param device USB设备
     * @return true有权限，false无权限
     */
    public boolean hasUsbPermission(UsbDevice device) {
        // Lets callers check, and through requestUsbPermission obtain, permission ahead of
        // connectUsbPrinter; an exception becomes false.
        try {
            return usbManager.hasPermission(device);
        } catch (Exception e) {
            Log.e(TAG, "检查USB权限失败: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * 请求USB设备权限
     * 
     * @param device USB设备
     * @return true权限申请成功，false权限申请失败
     */
    public boolean requestUsbPermission(UsbDevice device) {
        try {
            return usbManager.requestPermission(device);
        } catch (Exception e) {
            Log.e(TAG, "请求USB权限失败: " + e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * 添加蓝牙设备监听器
     * 
     * @param listener 蓝牙设备监听器
     */
    public void addBluetoothListener(BluetoothPrinterManager.BluetoothDeviceListener listener) {
        // Registration is delegated to the Bluetooth manager; a failure is only logged, so the
        // caller gets no signal that the listener was not added.
        try {
            bluetoothManager.addListener(listener);
        } catch (Exception e) {
            Log.e(TAG, "添加蓝牙监听器失败: " + e.getMessage(), e);
        }
    }
    
    /**
     * 移除蓝牙设备监听器
     * 
     * @param listener 蓝牙设备监听器
     */
    public void removeBluetoothListener(BluetoothPrinterManager.BluetoothDeviceListener listener) {
        try {
            bluetoothManager.removeListener(listener);
        } catch (Exception e) {
            Log.e(TAG, "移除蓝牙监听器失败: " + e.getMessage(), e);
        }
    }
    
    // ==================== 资源管理 ====================
    
    /**
     * 释放资源
     * 释放USB、串口、蓝牙管理器的资源
     */
    public void release() {
        // All three managers are released inside one try in USB, serial, Bluetooth order, so an
        // exception from one skips the releases after it and is only logged. The singleton
        // instance is cleared first, so the next getInstance builds a new manager.
        synchronized (CommunicationManager.class) {
            if (instance == this) instance = null;
        }
        try {
            if (usbManager != null) {
                usbManager.release();
            }
            
            if (serialManager != null) {
                serialManager.release();
            }
            
            if (bluetoothManager != null) {
                bluetoothManager.release();
            }
            
            Log.d(TAG, "通信管理器资源释放成功");
            
        } catch (Exception e) {
            Log.e(TAG, "通信管理器资源释放异常: " + e.getMessage(), e);
        }
    }
}
