/*
 * Wraps one USB printer as a PrinterConnection. connect opens the device and claims an interface
 * with a bulk OUT endpoint. When a bulk IN endpoint also exists, it starts a background thread
 * that keeps reading from it into rxBuffer. write sends data straight to the OUT endpoint in
 * chunks, while read never touches the device and only takes bytes that the thread has queued. The
 * connection and endpoint fields are shared by the caller's thread and the reader thread, and
 * disconnect stops the reader before it releases and closes the device.
 */
package com.renvirel.printerSDK.communication.usb;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.renvirel.printerSDK.communication.PrinterConnection;
import com.renvirel.printerSDK.communication.RxByteBuffer;

/**
 * USB 物理连接实现：封装 USB 读写操作
 */

public class UsbPrinterConnection implements PrinterConnection {
    private static final String TAG = "UsbPrinterConnection";
    /**
     * This timeout applies to each write chunk and is the default wait for read(); the reader
     * thread uses its own 200 ms timeout.
     */
    private static final int TIMEOUT = 5000; // 超时时间, 毫秒
    
    private Context context;
    private UsbDevice usbDevice;
    private UsbDeviceConnection connection;
    private UsbEndpoint endpointOut;
    private UsbEndpoint endpointIn;
    private UsbInterface usbInterface;
    
    // 连续 IN 监听
    private volatile boolean listening = false;
    private Thread listenThread;
    /**
     * rxBuffer lasts for the object's whole life. It is cleared on connect, disconnect, stop and
     * clearInput so bytes from an earlier session are never returned.
     */
    private final RxByteBuffer rxBuffer = new RxByteBuffer();
    
    /**
     * 构造函数
     * @param context 应用上下文
     * @param usbDevice USB设备
     */
    public UsbPrinterConnection(Context context, UsbDevice usbDevice) {
        this.context = context;
        this.usbDevice = usbDevice;
    }
    
    @Override
    public boolean connect() {
        try {
            if (usbDevice == null) {
                Log.e(TAG, "USB设备为空");
                return false;
            }
            
            // Permission is only checked here, never requested; without it connect fails, and the
            // caller must obtain permission first.
            UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            if (usbManager == null) {
                Log.e(TAG, "UsbManager 为空");
                return false;
            }
            
            // 检查权限
            if (!usbManager.hasPermission(usbDevice)) {
                Log.e(TAG, "未获得USB权限，请先请求权限后再连接");
                return false;
            }
            
            // 打开设备连接
            connection = usbManager.openDevice(usbDevice);
            if (connection == null) {
                Log.e(TAG, "无法打开USB设备");
                return false;
            }
            
            // 查找接口和端点
            UsbInterface foundInterface = null;
            UsbEndpoint foundEndpointOut = null;
            UsbEndpoint foundEndpointIn = null;
            
            // 遍历所有接口
            for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
                UsbInterface intf = usbDevice.getInterface(i);
                
                // 检查接口类（打印机设备通常为 CLASS_PRINTER=7 或专用类 0xFF）
                boolean isPrinter = (intf.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER 
                                    || intf.getInterfaceClass() == UsbConstants.USB_CLASS_VENDOR_SPEC);
                
                if (isPrinter) {
                    UsbEndpoint tmpOut = null, tmpIn = null;
                    for (int j = 0; j < intf.getEndpointCount(); j++) {
                        UsbEndpoint ep = intf.getEndpoint(j);
                        if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                            if (ep.getDirection() == UsbConstants.USB_DIR_OUT && tmpOut == null) {
                                tmpOut = ep;
                            } else if (ep.getDirection() == UsbConstants.USB_DIR_IN && tmpIn == null) {
                                tmpIn = ep;
                            }
                        }
                    }
                    
                    // An interface without an OUT endpoint is skipped even if it has IN. A missing
                    // IN is accepted and only disables reading.
                    if (tmpOut != null) {
                        foundInterface = intf;
                        foundEndpointOut = tmpOut;
                        foundEndpointIn = tmpIn;
                        break;
                    }
                }
            }
            
            // 如果上述方法失败，尝试使用备用方案
            if (foundInterface == null) {
                // 备用方案：使用第一个接口（需含 Bulk OUT 端点）
                if (usbDevice.getInterfaceCount() > 0) {
                    // The fallback ignores the interface class but looks only at interface 0, so a
                    // usable interface later in the list with another class is never found.
                    UsbInterface intf = usbDevice.getInterface(0);
                    
                    UsbEndpoint tmpOut = null, tmpIn = null;
                    for (int j = 0; j < intf.getEndpointCount(); j++) {
                        UsbEndpoint ep = intf.getEndpoint(j);
                        if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                            if (ep.getDirection() == UsbConstants.USB_DIR_OUT && tmpOut == null) {
                                tmpOut = ep;
                            } else if (ep.getDirection() == UsbConstants.USB_DIR_IN && tmpIn == null) {
                                tmpIn = ep;
                            }
                        }
                    }
                    
                    if (tmpOut != null) {
                        foundInterface = intf;
                        foundEndpointOut = tmpOut;
                        foundEndpointIn = tmpIn;
                    }
                }
            }
            
            this.usbInterface = foundInterface;
            
            if (foundInterface == null) {
                Log.e(TAG, "未找到合适的USB接口（需要Bulk OUT端点）");
                disconnect();
                return false;
            }
            
            // 声明接口
            if (!connection.claimInterface(foundInterface, true)) {
                Log.e(TAG, "无法声明USB接口");
                disconnect();
                return false;
            }
            
            this.endpointOut = foundEndpointOut;
            this.endpointIn = foundEndpointIn;
            
            if (endpointOut == null) {
                Log.e(TAG, "未找到OUT端点");
                return false;
            }
            
            Log.i(TAG, "USB设备连接成功");
            // Clearing before the reader starts means the first read sees only bytes that arrived
            // on this connection.
            rxBuffer.clear();
            startListening();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "USB连接失败: " + e.getMessage(), e);
            return false;
        }
    }
    
    @Override
    public boolean disconnect() {
        try {
            // The reader stops before the interface is released and the connection is closed.
            // Calling this when never connected just clears the buffer and returns true.
            stopListening();
            if (connection != null) {
                // 释放接口
                if (usbInterface != null) {
                    connection.releaseInterface(usbInterface);
                }
                
                // 关闭连接
                connection.close();
                connection = null;
                usbInterface = null;
                endpointOut = null;
                endpointIn = null;
                
                Log.i(TAG, "USB设备已断开连接");
            }
            rxBuffer.clear();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "USB断开连接失败: " + e.getMessage(), e);
            return false;
        }
    }
    
    @Override
    public boolean isConnected() {
        // The IN endpoint is optional here, so a device without one still counts as connected, but
        // read then returns null.
        return connection != null && endpointOut != null;
    }
    
     /**
     * 向打印机写入数据（分包发送）
     *
     * 该方法用于将字节数据分包发送至已连接的USB打印机设备。
     * 在发送数据前，会检查连接状态。若未连接则返回失败。
     * 数据将按最大包大小分包发送，直至全部写入完成。
     *
     * @param data 需要写入的字节数组
     * @return 写入是否成功，成功返回true，失败返回false
     */
    @Override
    public boolean write(byte[] data) {
        if (!isConnected()) {
            Log.e(TAG, "USB设备未连接");
            return false;
        }
        
        try {
            int offset = 0;
            // A null array throws inside the try, and the method returns false. An empty array
            // skips the loop and returns true.
            int totalLength = data.length;
            int packetSize = 16 * 1024; // 16KB 分包大小
            int totalTransferred = 0;
            
            while (offset < totalLength) {
                // Example: 40000 bytes go out as chunks of 16384, 16384 and 7232. A partial
                // transfer advances offset, and the next chunk starts from there.
                int currentPacketSize = Math.min(packetSize, totalLength - offset);
                int transferred = connection.bulkTransfer(
                    endpointOut, 
                    data, 
                    offset, 
                    currentPacketSize, 
                    TIMEOUT
                );
                
                // A result of zero or less, which bulkTransfer gives on error or timeout, stops
                // the loop, and the total check below then reports failure.
                if (transferred > 0) {
                    offset += transferred;
                    totalTransferred += transferred;
                } else {
                    Log.e(TAG, "分包写入失败: offset=" + offset + ", len=" + currentPacketSize);
                    break;
                }
            }
            
            if (totalTransferred == totalLength) {
                Log.d(TAG, "数据分包写入成功: " + totalTransferred + " 字节");
                return true;
            } else {
                Log.e(TAG, "数据分包写入不完整: " + totalTransferred + "/" + totalLength + " 字节");
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "USB分包写入数据失败: " + e.getMessage(), e);
            return false;
        }
    }
    
    @Override
    public byte[] read() {
        return read(TIMEOUT);
    }
    
    @Override
    public byte[] read(int timeout) {
        if (!isConnected() || endpointIn == null) {
            Log.e(TAG, "USB设备未连接或没有IN端点");
            return null;
        }
        // The data comes from the reader thread's queue, not from the device. An empty array is
        // reported as null, just like a timeout.
        byte[] data = rxBuffer.poll(timeout);
        if (data != null && data.length > 0) {
            Log.d(TAG, "数据读取成功: " + data.length + " 字节");
            return data;
        } else {
            Log.d(TAG, "USB读取超时或无数据");
            return null;
        }
    }
    
    @Override
    public void clearInput() {
        rxBuffer.clear();
    }
    
    // 连续监听 IN 端点，避免阻塞主线程
    private void startListening() {
        if (listenThread != null && listenThread.isAlive()) return;
        if (endpointIn == null) {
            Log.w(TAG, "无 IN 端点，跳过 USB 监听");
            return;
        }
        listening = true;
        listenThread = new Thread(() -> {
            byte[] buf = new byte[1024];
            while (listening && isConnected() && endpointIn != null && connection != null) {
                try {
                    // The 200 ms timeout returns often enough for the loop to notice listening
                    // turning false. A timeout yields a non-positive length and is ignored, and
                    // the reused buf passes only its first len bytes on.
                    int len = connection.bulkTransfer(endpointIn, buf, buf.length, 200);
                    if (len > 0) {
                        rxBuffer.offer(buf, 0, len);
                        Log.d(TAG, "收到USB数据: " + bytesToHex(buf, len) + " (长度: " + len + ")");
                    }
                } catch (Exception e) {
                    if (listening) {
                        Log.e(TAG, "USB读取数据失败: " + e.getMessage());
                    }
                    break;
                }
            }
            listening = false;
        }, "USB-RX");
        listenThread.start();
    }
    
    private void stopListening() {
        // Clearing the flag lets the loop exit after its current transfer. join waits at most 800
        // ms, and the caller's interrupted status is restored if that wait is interrupted.
        listening = false;
        if (listenThread != null) {
            listenThread.interrupt();
            try { listenThread.join(800); } catch (InterruptedException ignored) { Thread.currentThread().interrupt(); }
            listenThread = null;
        }
        rxBuffer.clear();
    }
    
    /**
     * 字节数组转十六进制字符串
     * 
     * @param bytes 字节数组
     * @param len 长度
     * @return 十六进制字符串
     */
    private String bytesToHex(byte[] bytes, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            // With a byte argument, %02X prints two uppercase digits and treats negative values as
            // unsigned, so bytes 0x1B and -1 give "1B FF ", with a space after every byte.
            sb.append(String.format("%02X ", bytes[i]));
        }
        return sb.toString();
    }
}
