/*
 * Talks to a network printer over one TCP socket, opened by connect() with a five-second connect
 * timeout. Once connected, a background "NET-RX" thread blocks on the socket's input stream and
 * pushes every chunk it gets into rxBuffer. read() takes data from that buffer, not from the
 * socket, while write() goes straight to the output stream. disconnect() stops the thread before
 * closing the streams and clears the buffer, so no bytes carry over into the next connection.
 */
package com.renvirel.printerSDK.communication.network;

import android.util.Log;

import com.renvirel.printerSDK.communication.PrinterConnection;
import com.renvirel.printerSDK.communication.RxByteBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class NetworkPrinterConnection implements PrinterConnection {
    private static final String TAG = "NetworkPrinterConnection";
    /**
     * Used both as the socket connect timeout and as the default wait for the no-argument read().
     */
    private static final int TIMEOUT = 5000; // 5秒超时

    private String host;
    private int port;
    private Socket socket;
    private OutputStream outputStream;
    private InputStream inputStream;

    /* ========= 监听读循环与缓冲 ========= */
    private Thread listenThread;                       // 后台监听线程
    /**
     * Volatile because the caller's thread clears it in stopListening() while the listen thread
     * checks it on every loop pass.
     */
    private volatile boolean listening = false;        // 监听标志
    /**
     * Shared hand-off point: the listen thread offers bytes into it, read() polls it, and connect,
     * disconnect and clearInput empty it.
     */
    private final RxByteBuffer rxBuffer = new RxByteBuffer(); // 接收缓冲

    public NetworkPrinterConnection(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public boolean connect() {
        try {
            socket = new Socket();
            SocketAddress socketAddress = new InetSocketAddress(host, port);
            socket.connect(socketAddress, TIMEOUT);
            outputStream = socket.getOutputStream();
            inputStream = socket.getInputStream();

            // 清空旧缓冲并启动监听
            rxBuffer.clear();
            Log.i(TAG, "网络打印机连接成功: " + host + ":" + port);
            startListening();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "网络打印机连接失败: " + e.getMessage(), e);
            // Closes whatever was opened before the failure and sets the fields to null, so
            // isConnected() then reports false.
            disconnect();
            return false;
        }
    }

    @Override
    public boolean disconnect() {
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
            Log.i(TAG, "网络打印机已断开连接");
            return true;
        } catch (IOException e) {
            Log.e(TAG, "网络打印机断开连接失败: " + e.getMessage(), e);
            return false;
        }
    }

    @Override
    public boolean isConnected() {
        // Socket.isConnected() stays true after close, so the isClosed() check is what makes this
        // false after disconnect().
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    @Override
    public boolean write(byte[] data) {
        if (!isConnected()) {
            Log.e(TAG, "网络打印机未连接");
            return false;
        }
        try {
            outputStream.write(data);
            outputStream.flush();
            Log.d(TAG, "数据写入成功: " + data.length + " 字节");
            return true;
        } catch (IOException e) {
            Log.e(TAG, "网络打印机写入数据失败: " + e.getMessage(), e);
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
            Log.e(TAG, "网络打印机未连接");
            return null;
        }
        // A null or empty result from the buffer is treated the same as a timeout.
        byte[] got = rxBuffer.poll(timeoutMs);
        if (got != null && got.length > 0) {
            Log.d(TAG, "数据读取成功: " + got.length + " 字节");
            return got;
        }
        Log.d(TAG, "网络读取超时或无数据");
        return null;
    }

    @Override
    public void clearInput() {
        rxBuffer.clear();
    }

    /* ================= 后台读循环 ================= */
    private void startListening() {
        // Keeps a reconnect from starting a second reader while the old one is still alive.
        if (listenThread != null && listenThread.isAlive()) return;

        listening = true;
        listenThread = new Thread(() -> {
            byte[] buf = new byte[1024];
            while (listening && isConnected()) {
                try {
                    // A local copy, so disconnect() setting the field to null mid-pass cannot
                    // cause a NullPointerException.
                    InputStream in = inputStream;
                    if (in == null) break;

                    // The same 1024-byte buf is reused on every pass, so only its first n bytes
                    // are valid.
                    int n = in.read(buf); // 阻塞读；断开/关闭时会抛异常或返回-1
                    if (n > 0) {
                        rxBuffer.offer(buf, 0, n);
                        Log.d(TAG, "收到网口数据: " + bytesToHex(buf, n) + " (长度: " + n + ")");
                    } else if (n < 0) {
                        // 流结束
                        Log.w(TAG, "网络输入流已关闭");
                        break;
                    }
                } catch (IOException e) {
                    // stopListening() clears the flag before closing the socket, so the exception
                    // that close causes here is expected and not logged.
                    if (listening) {
                        Log.e(TAG, "网络读取数据失败: " + e.getMessage());
                    }
                    break;
                }
            }
            listening = false;
        }, "NET-RX");
        listenThread.start();
    }

    private void stopListening() {
        listening = false;
        // Closing the socket is the only way out of a blocked read, because interrupting the
        // thread does not unblock socket reads.
        try {
            // 关掉 socket 才能让阻塞的 inputStream.read 抛异常退出
            if (socket != null) {
                try { socket.close(); } catch (Exception ignore) {}
            }
        } catch (Exception ignore) {}
        if (listenThread != null) {
            listenThread.interrupt();
            // Waits at most 500 ms, then drops the reference even if the thread is still running;
            // an interrupt that arrives during the wait is restored on the caller.
            try { listenThread.join(500); } catch (InterruptedException ignore) { Thread.currentThread().interrupt(); }
            listenThread = null;
        }
        // Cleared after the join, so any bytes the thread offered while shutting down are thrown
        // away.
        rxBuffer.clear();
    }

    private String bytesToHex(byte[] bytes, int len) {
        StringBuilder sb = new StringBuilder();
        // Example: bytes 0x1B, 0x40 with len 2 give "1B 40 " with a trailing space.
        for (int i = 0; i < len; i++) sb.append(String.format("%02X ", bytes[i]));
        return sb.toString();
    }
}
