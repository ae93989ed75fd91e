/*
 * Talks to a serial printer by opening its device node as a file, with one input stream and one
 * output stream on the same node. After connect(), a "SERIAL-RX" thread polls available(), copies
 * any bytes into rxBuffer, and sleeps briefly when there is nothing to read. read() takes data
 * from that buffer. lastError holds the message from the latest failing operation and is set back
 * to null when an operation succeeds, so callers can get a reason after a false or null return.
 */
package com.renvirel.printerSDK.communication.serial;

import android.util.Log;

import com.renvirel.printerSDK.communication.PrinterConnection;
import com.renvirel.printerSDK.communication.RxByteBuffer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class SerialPrinterConnection implements PrinterConnection {
    private static final String TAG = "SerialPrinterConnection";
    private static final int TIMEOUT = 5000;
    /**
     * Written by connect, disconnect, write, read and the listen thread; null means the last of
     * these succeeded.
     */
    private String lastError = null;

    private String devicePath;
    private int baudRate;
    private FileInputStream inputStream;
    private FileOutputStream outputStream;

    /* ========= 监听读循环与缓冲 ========= */
    private Thread listenThread;               // 后台监听线程
    private volatile boolean listening = false; // 监听标志
    private final RxByteBuffer rxBuffer = new RxByteBuffer(); // 接收缓冲

    public SerialPrinterConnection(String devicePath, int baudRate) {
        this.devicePath = devicePath;
        this.baudRate = baudRate;
    }

    @Override
    public boolean connect() {
        try {
            File device = new File(devicePath);
            // A missing node returns false without calling disconnect(), so the stream fields are
            // left as they were.
            if (!device.exists()) {
                lastError = "串口设备不存在: " + devicePath;
                Log.e(TAG, lastError);
                return false;
            }
            // 此处未配置波特率等串口参数，直接以文件方式打开设备
            inputStream = new FileInputStream(device);
            // isConnected() depends only on these two streams being non-null.
            outputStream = new FileOutputStream(device);
            lastError = null;

            rxBuffer.clear();
            startListening(); // 启动后台读循环
            return true;
        } catch (Exception e) {
            // Releases the input stream if it opened before the output stream threw. The reason is
            // recorded after it, since a successful disconnect() clears lastError.
            disconnect();
            lastError = "串口连接失败: " + e.getMessage();
            Log.e(TAG, lastError, e);
            return false;
        }
    }

    @Override
    public boolean disconnect() {
        stopListening();
        try {
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
            rxBuffer.clear();
            lastError = null;
            return true;
        } catch (IOException e) {
            lastError = "串口断开连接失败: " + e.getMessage();
            Log.e(TAG, lastError, e);
            return false;
        }
    }

    @Override
    public boolean isConnected() {
        // Does not probe the device; this is true from a successful connect() until disconnect().
        return inputStream != null && outputStream != null;
    }

    @Override
    public boolean write(byte[] data) {
        if (!isConnected()) {
            lastError = "串口未连接";
            return false;
        }
        try {
            outputStream.write(data);
            outputStream.flush();
            lastError = null;
            return true;
        } catch (IOException e) {
            // A failed write ends the whole connection, so the caller must call connect() again
            // before writing. The reason is recorded after disconnect(), which clears lastError.
            disconnect();
            lastError = "串口写入数据失败: " + e.getMessage();
            Log.e(TAG, lastError, e);
            return false;
        }
    }

    @Override
    public byte[] read() {
        return read(TIMEOUT);
    }

    @Override
    public byte[] read(int timeoutMs) {
        if (!isConnected()) {
            lastError = "串口未连接";
            return null;
        }
        // A null or empty result counts as a timeout and is recorded as such in lastError.
        byte[] got = rxBuffer.poll(timeoutMs);
        if (got != null && got.length > 0) {
            lastError = null;
            return got;
        }
        lastError = "串口读取超时";
        return null;
    }

    @Override
    public void clearInput() {
        rxBuffer.clear();
    }
    /* ================= 内部：监听与缓冲 ================= */

    public String getLastError() {
        return lastError;
    }

    // 启动后台读线程（连接时调用）
    private void startListening() {
        if (listenThread != null && listenThread.isAlive()) return;
        listening = true;
        listenThread = new Thread(() -> {
            // With no data waiting, the loop wakes about 50 times a second, and an interrupt
            // during this sleep ends the thread.
            final int POLL_SLEEP_MS = 20;      // 没数据时轻睡一会，避免忙等
            final byte[] buf = new byte[1024]; // 单次读缓冲
            while (listening && isConnected()) {
                try {
                    FileInputStream in = inputStream;
                    if (in == null) break;
                    // Reading only when available() reports bytes keeps the thread from blocking
                    // inside read(), so it can notice the cleared flag or an interrupt.
                    int avail = in.available();
                    if (avail > 0) {
                        int n = in.read(buf);
                        if (n > 0) {
                            rxBuffer.offer(buf, 0, n);
                            Log.d(TAG, "收到串口数据: " + bytesToHex(buf, n) + " (长度: " + n + ")");
                        }
                    } else {
                        // 被中断时退出线程
                        try { Thread.sleep(POLL_SLEEP_MS); } catch (InterruptedException ignore) { break; }
                    }
                } catch (IOException e) {
                    // Errors are recorded only while listening is still true, so a read failing
                    // during shutdown is not reported.
                    if (listening) {
                        lastError = "串口读取数据失败: " + e.getMessage();
                        Log.e(TAG, lastError, e);
                    }
                    break;
                }
            }
            // 退出线程
            listening = false;
        }, "SERIAL-RX");
        listenThread.start();
    }

    // 停止后台读线程（断开时调用）
    private void stopListening() {
        // There is no socket to close here: the thread stops when it next checks the flag or when
        // the interrupt hits its sleep, and join waits up to 500 ms for that.
        listening = false;
        if (listenThread != null) {
            listenThread.interrupt();
            try { listenThread.join(500); } catch (InterruptedException ignore) { Thread.currentThread().interrupt(); }
            listenThread = null;
        }
        rxBuffer.clear();
    }

    // 仅用于日志
    private String bytesToHex(byte[] bytes, int len) {
        StringBuilder sb = new StringBuilder();
        // Same format as the network reader: for example, 0x0A with len 1 gives "0A ".
        for (int i = 0; i < len; i++) sb.append(String.format("%02X ", bytes[i]));
        return sb.toString();
    }
}
