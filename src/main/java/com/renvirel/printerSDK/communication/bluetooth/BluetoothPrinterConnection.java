/*
 * Opens an RFCOMM socket to a Bluetooth printer, trying a secure socket first and an insecure one
 * if that fails. A background thread then copies everything arriving on the input stream into an
 * RxByteBuffer. Writes go straight to the output stream and are flushed, while reads only poll the
 * buffer with a timeout. connect must succeed before write or read do anything, and disconnect
 * stops the receiving thread before it closes the streams and the socket.
 */
package com.renvirel.printerSDK.communication.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import com.renvirel.printerSDK.communication.PrinterConnection;
import com.renvirel.printerSDK.communication.RxByteBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 蓝牙连接实现
 */
public class BluetoothPrinterConnection implements PrinterConnection {
    private static final String TAG = "BluetoothPrinterConnection";
    
    // 标准SPP协议UUID
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    
    // 蓝牙Socket连接
    private BluetoothSocket socket;
    
    // 打印机设备
    private BluetoothDevice device;
    
    // 输入输出流
    private OutputStream outputStream;
    /**
     * Shared by connect, disconnect and the receiving thread, which copies it to a local variable
     * before each read.
     */
    private InputStream inputStream;
    
    // Android应用上下文
    private Context context;

    // 接收线程与缓冲
    private volatile boolean listening = false;
    private Thread listenThread;
    private final RxByteBuffer rxBuffer = new RxByteBuffer();
    
    // 超时设置（毫秒）
    private static final int TIMEOUT = 5000;
    
    /**
     * 创建蓝牙连接
     * @param context 应用上下文
     * @param device 蓝牙设备
     */
    public BluetoothPrinterConnection(Context context, BluetoothDevice device) {
        this.context = context;
        this.device = device;
    }
    
    @Override
    public boolean connect() {
        try {
            if (device == null) {
                Log.e(TAG, "蓝牙设备为空");
                return false;
            }
            
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null && adapter.isDiscovering()) {
                adapter.cancelDiscovery(); // 在连接前停止扫描
            }
            
            // 通过UUID连接设备，优先使用安全连接
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            
            if (socket != null) {
                try {
                    // 尝试安全连接
                    socket.connect();
                } catch (IOException e) {
                    Log.w(TAG, "安全连接失败，尝试不安全连接: " + e.getMessage());
                    
                    // 如果安全连接失败，尝试不安全连接
                    try {
                        // The failed secure socket is closed before it is replaced; an error from
                        // that close is ignored because the socket is discarded anyway.
                        socket.close();
                    } catch (Exception innerEx) {
                        // 忽略
                    }
                    
                    try {
                        socket = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
                        socket.connect();
                    } catch (IOException ex) {
                        Log.e(TAG, "不安全连接也失败: " + ex.getMessage(), ex);
                        // Rethrown so that the outer catch calls disconnect and connect returns
                        // false.
                        throw ex;
                    }
                }
                
                // 获取输入输出流
                outputStream = socket.getOutputStream();
                inputStream = socket.getInputStream();
                // Drops bytes left from an earlier session before the listener starts filling the
                // buffer again.
                rxBuffer.clear();
                
                Log.i(TAG, "蓝牙设备连接成功: " + device.getName());
                // Started only after inputStream is assigned, because the thread reads that field
                // on its first pass.
                startListening();
                return true;
            } else {
                Log.e(TAG, "无法创建蓝牙Socket");
                return false;
            }
        } catch (IOException e) {
            Log.e(TAG, "蓝牙连接失败: " + e.getMessage(), e);
            disconnect();
            return false;
        }
    }
    
    @Override
    public boolean disconnect() {
        // The listener is stopped first: closing the input stream ends its blocked read, so the
        // thread can exit before the socket is closed.
        stopListening();
        try {
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            
            if (socket != null) {
                socket.close();
                socket = null;
            }
            rxBuffer.clear();
            
            Log.i(TAG, "蓝牙设备已断开连接");
            return true;
        } catch (IOException e) {
            Log.e(TAG, "蓝牙断开连接失败: " + e.getMessage(), e);
            return false;
        }
    }
    
    @Override
    public boolean isConnected() {
        return socket != null && socket.isConnected();
    }
    
    @Override
    public boolean write(byte[] data) {
        if (!isConnected()) {
            Log.e(TAG, "蓝牙设备未连接");
            return false;
        }
        
        try {
            // true means the bytes were flushed to the socket stream, not that the printer has
            // printed them.
            outputStream.write(data);
            outputStream.flush();
            Log.d(TAG, "数据写入成功: " + data.length + " 字节");
            return true;
        } catch (IOException e) {
            Log.e(TAG, "蓝牙写入数据失败: " + e.getMessage(), e);
            return false;
        }
    }
    
    @Override
    public byte[] read() {
        return read(TIMEOUT);
    }
    
    @Override
    public byte[] read(int timeout) {
        if (!isConnected()) {
            Log.e(TAG, "蓝牙设备未连接");
            return null;
        }
        // Returns whatever arrived since the last poll, which may be part of one reply or several
        // replies joined together.
        byte[] data = rxBuffer.poll(timeout);
        if (data != null && data.length > 0) {
            Log.d(TAG, "数据读取成功: " + data.length + " 字节");
            return data;
        }
        // null stands for both a timeout and a lost connection; isConnected tells the two apart.
        Log.d(TAG, "蓝牙读取超时或无数据");
        return null;
    }
    
    @Override
    public void clearInput() {
        // Discards bytes already received, so the next read waits only for data that arrives after
        // this call.
        rxBuffer.clear();
    }

    private void startListening() {
        if (listenThread != null && listenThread.isAlive()) {
            return;
        }
        listening = true;
        listenThread = new Thread(() -> {
            // The 1024-byte array is reused on every pass; offer copies the bytes into the buffer
            // before the next read overwrites them.
            byte[] buffer = new byte[1024];
            while (listening && isConnected()) {
                try {
                    // 取本地引用，避免断开时字段被置空
                    InputStream in = inputStream;
                    if (in == null) {
                        break;
                    }
                    // Blocks until data arrives, the stream ends, or stopListening closes the
                    // stream.
                    int bytesRead = in.read(buffer);
                    if (bytesRead > 0) {
                        rxBuffer.offer(buffer, 0, bytesRead);
                        Log.d(TAG, "收到蓝牙数据: " + bytesToHex(buffer, bytesRead) + " (长度: " + bytesRead + ")");
                    } else if (bytesRead < 0) {
                        // A result of -1 means the stream ended; a count of zero falls through and
                        // the loop reads again.
                        Log.w(TAG, "蓝牙输入流已关闭");
                        break;
                    }
                } catch (IOException e) {
                    // When listening is already false, the exception comes from stopListening
                    // closing the stream, so it is not logged as an error.
                    if (listening) {
                        Log.e(TAG, "蓝牙读取数据失败: " + e.getMessage());
                    }
                    break;
                }
            }
            // Cleared on every exit path, so a thread that stops on its own also leaves the flag
            // false.
            listening = false;
        }, "BT-RX");
        listenThread.start();
    }

    private void stopListening() {
        // Cleared before the stream is closed, so the listener's catch treats the resulting
        // exception as a requested stop.
        listening = false;
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (Exception ignore) {}
        if (listenThread != null) {
            listenThread.interrupt();
            try {
                // Waits at most 500 ms; the thread field is cleared even if the thread has not yet
                // finished.
                listenThread.join(500);
            } catch (InterruptedException ignore) {
                Thread.currentThread().interrupt();
            }
            listenThread = null;
        }
        rxBuffer.clear();
    }
    
    /**
     * 字节数组转十六进制字符串
     * @param bytes 字节数组
     * @param length 长度
     * @return 十六进制字符串
     */
    private String bytesToHex(byte[] bytes, int length) {
        // Formats each byte as two upper-case hex digits and a space; for the bytes 0x1B and 0xFF
        // with length 2 the result is "1B FF " with a trailing space.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(String.format("%02X ", bytes[i]));
        }
        return sb.toString();
    }
}
