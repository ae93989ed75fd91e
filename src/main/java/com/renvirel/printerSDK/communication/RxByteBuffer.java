/*
 * Buffers bytes pushed by a receiving thread and hands them to a reader that waits up to a
 * timeout; both sides share one lock, and each offer wakes every waiting poll.
 */
package com.renvirel.printerSDK.communication;

import java.io.ByteArrayOutputStream;

/**
 * 简单并发安全的接收缓冲区，配合后台线程将底层输入流数据缓存，
 * 供命令层阻塞读取。
 */
public final class RxByteBuffer {

    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private final Object lock = new Object();

    public void offer(byte[] data, int offset, int length) {
        if (data == null || length <= 0) {
            return;
        }
        synchronized (lock) {
            buffer.write(data, offset, length);
            lock.notifyAll();
        }
    }

    public void offer(byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        offer(data, 0, data.length);
    }

    public byte[] poll(int timeoutMs) {
        long deadline = System.currentTimeMillis() + Math.max(0, timeoutMs);
        synchronized (lock) {
            // Loops because wait can return early; the time left is recomputed on each pass.
            while (buffer.size() == 0) {
                long remain = deadline - System.currentTimeMillis();
                if (remain <= 0) {
                    return null;
                }
                try {
                    lock.wait(remain);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
            // Returns everything buffered and empties the buffer, so one poll may join the data of
            // several offers.
            byte[] out = buffer.toByteArray();
            buffer.reset();
            return out;
        }
    }

    public void clear() {
        synchronized (lock) {
            buffer.reset();
        }
    }
}
