/*
 * Finds serial printer device nodes by checking a fixed list of tty paths and keeping those that
 * exist and that this process can read and write. It can run chmod through su to open up a node's
 * permissions. It can also create and connect a SerialPrinterConnection, returning null on
 * failure, so a non-null result has already connected.
 */
package com.renvirel.printerSDK.communication.serial;

import android.util.Log;

import com.renvirel.printerSDK.communication.PrinterConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SerialPrinterManager {
    private static final String TAG = "SerialPrinterManager";

    // 串口设备路径
    private static final String[] SERIAL_PATHS = {
            "/dev/ttyS0", "/dev/ttyS1", "/dev/ttyS2", "/dev/ttyS3",
            "/dev/ttyUSB0", "/dev/ttyUSB1", "/dev/ttyACM0", "/dev/ttyACM1"
    };

    // 波特率
    public static final int[] BAUD_RATES = {
            9600, 19200, 38400, 57600, 115200
    };

    public SerialPrinterManager() {}

    // 获取可用串口设备
    public List<String> getSerialDevices() {
        List<String> devices = new ArrayList<>();
        // Results keep the order of SERIAL_PATHS; the list is empty, not null, when no node
        // passes.
        for (String path : SERIAL_PATHS) {
            if (isSerialDeviceAvailable(path)) {
                devices.add(path);
            }
        }
        return devices;
    }

    // 检查串口设备是否可用
    public boolean isSerialDeviceAvailable(String devicePath) {
        File device = new File(devicePath);
        // A node that exists but lacks read or write permission for this process is left out.
        return device.exists() && device.canRead() && device.canWrite();
    }

    // 设置串口设备权限（需要root权限）
    public boolean setSerialDevicePermission(String devicePath) {
        try {
            Process process = Runtime.getRuntime().exec("su");
            // 路径用单引号包裹，防止被 shell 解释
            String command = "chmod 666 '" + String.valueOf(devicePath).replace("'", "'\\''") + "'\n";
            process.getOutputStream().write(command.getBytes());
            process.getOutputStream().flush();
            // 关闭输入让 shell 执行完后退出
            process.getOutputStream().close();
            int result = process.waitFor();
            // Succeeds only on exit code 0; any exception, including a missing su binary, gives
            // false.
            return result == 0;
        } catch (Exception e) {
            Log.e(TAG, "设置串口权限失败: " + e.getMessage());
            return false;
        }
    }

    // 连接到串口打印机
    public PrinterConnection connectPrinter(String devicePath, int baudRate) {
        SerialPrinterConnection conn = new SerialPrinterConnection(devicePath, baudRate);
        boolean ok = conn.connect();
        if (!ok) {
            Log.e(TAG, "串口连接失败：" + devicePath + ", baud=" + baudRate);
            return null;
        }
        return conn;
    }

    // 释放资源
    public void release() {
    }
}
