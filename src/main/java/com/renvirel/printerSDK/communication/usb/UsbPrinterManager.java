/*
 * Finds attached USB devices that expose a printer-class or vendor-specific interface, gets the
 * user's permission for one, and opens a UsbPrinterConnection to it. The constructor registers a
 * broadcast receiver right away, so every instance must end with release() to unregister it. Off
 * the UI thread, a permission request is synchronous: requestPermission sends the system request,
 * then waitForPermissionResult polls every 100 ms for up to 5 seconds; on the UI thread it returns
 * false at once. Meanwhile the receiver may clear the shared isRequestingPermission and
 * pendingDevice fields. connectPrinter chains these steps and returns null on any failure.
 */
package com.renvirel.printerSDK.communication.usb;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import com.renvirel.printerSDK.communication.PrinterConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * USB打印机管理器
 * 管理USB打印机的发现和权限申请
 */
public class UsbPrinterManager {

    // ========== 静态常量 ==========

    private static final String TAG = "UsbPrinterManager";
    /**
     * This string names the PendingIntent fired by the permission dialog and is also the first
     * action in the receiver's filter, so both uses must stay identical.
     */
    private static final String ACTION_USB_PERMISSION = "com.renvirel.printerSDK.USB_PERMISSION";

    // ========== 成员变量 ==========

    private Context context;
    private UsbManager usbManager;
    /**
     * Created on the first permission request and reused for every later device.
     */
    private PendingIntent usbPermissionIntent;
    private BroadcastReceiver usbReceiver;

    // 权限申请相关变量
    private boolean isRequestingPermission = false;
    /**
     * Together with isRequestingPermission, this holds the device of the single request in flight.
     * The receiver, the wait loop, the exception path and release() each clear both fields, so at
     * most one request runs at a time.
     */
    private UsbDevice pendingDevice = null;

    // ========== 构造方法 ==========

    public UsbPrinterManager(Context context) {
        this.context = context;
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // Registering in the constructor means the receiver exists before any permission request
        // can be sent, and it ties the receiver's lifetime to release().
        registerUsbReceiver();
    }

    // ========== 公共方法 ==========

    /**
     * 获取USB打印机设备列表
     * @return USB设备列表
     */
    public List<UsbDevice> getUsbDevices() {
        List<UsbDevice> devices = new ArrayList<>();
        // The map is keyed by device name; only its values are scanned, and the result keeps the
        // map's iteration order.
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();

        for (UsbDevice device : deviceList.values()) {
            if (isPrinterDevice(device)) {
                devices.add(device);
            }
        }

        return devices;
    }

    /**
     * 判断设备是否为打印机设备
     * @param device USB设备
     * @return 是否为打印机设备
     */
    private boolean isPrinterDevice(UsbDevice device) {
        if (device == null) {
            return false;
        }

        try {
            int interfaceCount = device.getInterfaceCount();
            // A device reporting no interfaces is rejected before any descriptor is read.
            if (interfaceCount <= 0) {
                return false;
            }

            // 查找USB打印机接口
            for (int i = 0; i < interfaceCount; i++) {
                UsbInterface usbInterface = device.getInterface(i);
                if (usbInterface != null) {
                    int interfaceClass = usbInterface.getInterfaceClass();

                    // USB打印机类别：CLASS_PRINTER (7) 或 CLASS_VENDOR_SPEC (255)
                    if (interfaceClass == UsbConstants.USB_CLASS_PRINTER ||
                            interfaceClass == UsbConstants.USB_CLASS_VENDOR_SPEC) {
                        // The first matching interface decides, so a device with any
                        // vendor-specific interface counts as a printer even if its other
                        // interfaces are not.
                        return true;
                    }
                }
            }
        } catch (Throwable t) {
            // Any throwable raised while reading descriptors is logged and the device is treated
            // as not a printer.
            Log.e(TAG, "判断USB是否为打印机失败: " + t.getMessage());
        }

        return false;
    }

    /**
     * 申请USB设备权限（自动处理）
     * @param device USB设备
     * @return 是否成功获取权限
     */
    public boolean requestPermission(UsbDevice device) {
        try {
            // 检查设备是否为null
            if (device == null) {
                Log.e(TAG, "USB设备为空，无法申请权限");
                return false;
            }

            // 检查是否已经有权限
            if (hasPermission(device)) {
                Log.d(TAG, "USB设备已有权限: " + device.getDeviceName());
                // An existing grant skips the dialog and the wait entirely.
                return true;
            }

            // 检查Context是否为Activity
            if (!(context instanceof Activity)) {
                // A service or application context returns false here, before any shared state is
                // touched.
                Log.e(TAG, "Context不是Activity，无法申请USB权限");
                return false;
            }

            // 检查是否已经在申请权限中
            if (isRequestingPermission) {
                Log.d(TAG, "USB权限申请正在进行中，请稍候");
                // A second call while one request is pending returns false at once rather than
                // queuing, even for a different device.
                return false;
            }

            // 标记权限申请状态
            isRequestingPermission = true;
            // The state is marked before the system request is sent, so a quick result broadcast
            // finds it already set.
            pendingDevice = device;

            if (usbPermissionIntent == null) {
                Intent intent = new Intent(ACTION_USB_PERMISSION);
                // 明确指定广播包名
                intent.setPackage(context.getPackageName());
                // setPackage limits delivery to this app's receiver, and request code 0 means one
                // PendingIntent serves every device.
                usbPermissionIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            }

            Log.d(TAG, "申请USB设备权限: " + device.getDeviceName());
            Log.d(TAG, "Vendor ID: 0x" + Integer.toHexString(device.getVendorId()));
            Log.d(TAG, "Product ID: 0x" + Integer.toHexString(device.getProductId()));

            // This call returns immediately; the answer arrives later as an ACTION_USB_PERMISSION
            // broadcast, off the UI thread while the thread blocks in the wait that follows.
            usbManager.requestPermission(device, usbPermissionIntent);

            // The UI thread does not wait: the answer reaches the receiver only after this call
            // returns, so it gets false and the caller tries again once permission is granted.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                return false;
            }
            // 等待权限申请结果（最多等待5秒）
            return waitForPermissionResult();

        } catch (Exception e) {
            Log.e(TAG, "请求USB权限失败: " + e.getMessage(), e);
            // Clearing both fields lets a later call start a new request instead of being refused
            // as already in progress.
            isRequestingPermission = false;
            pendingDevice = null;
            return false;
        }
    }

    /**
     * 检查是否有USB设备权限
     * @param device USB设备
     * @return 是否有权限
     */
    public boolean hasPermission(UsbDevice device) {
        try {
            // A null manager counts as no permission, and so does any exception from the system
            // call.
            return usbManager != null && usbManager.hasPermission(device);
        } catch (Exception e) {
            Log.e(TAG, "检查USB权限失败: " + e.getMessage());
            return false;
        }
    }

    // ========== 私有方法 ==========

    /**
     * 注册USB广播接收器
     */
    private void registerUsbReceiver() {
        // The filter takes the permission result plus attach and detach events; the latter two are
        // only logged.
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

        usbReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // 空指针检查
                if (action == null) {
                    return;
                }

                switch (action) {
                    case ACTION_USB_PERMISSION:
                        // Inside the anonymous receiver, this is the receiver instance, so the
                        // lock orders only its own callbacks.
                        synchronized (this) {
                            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                            boolean hasPermission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);

                            // A grant that carries no device extra leaves the state set, so the
                            // wait loop keeps polling. A denial always clears the state, which
                            // ends the wait loop at its next check.
                            if (hasPermission) {
                                if (device != null) {
                                    Log.d(TAG, "USB权限申请成功: " + device.getDeviceName());
                                    // 权限申请成功，重置状态
                                    isRequestingPermission = false;
                                    pendingDevice = null;
                                }
                            } else {
                                Log.e(TAG, "USB权限申请失败: " + (device != null ? device.getDeviceName() : "未知设备"));
                                // 权限申请失败，重置状态
                                isRequestingPermission = false;
                                pendingDevice = null;
                            }
                        }
                        break;
                    case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                        UsbDevice attachedDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                        if (attachedDevice != null) {
                            Log.d(TAG, "USB设备已连接: " + attachedDevice.getDeviceName());
                        }
                        break;
                    case UsbManager.ACTION_USB_DEVICE_DETACHED:
                        UsbDevice detachedDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                        if (detachedDevice != null) {
                            Log.d(TAG, "USB设备已断开: " + detachedDevice.getDeviceName());
                        }
                        break;
                }
            }
        };

        try {
            // If registration fails, the error is only logged, and a pending request can then end
            // only through the wait loop's own polling or timeout. On Android 13 and later the
            // receiver is registered as not exported, so other apps cannot reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(usbReceiver, filter);
            }
            Log.d(TAG, "USB广播接收器注册成功");
        } catch (Exception e) {
            Log.e(TAG, "USB广播接收器注册失败: " + e.getMessage(), e);
        }
    }

    /**
     * 等待权限申请结果
     * @return 是否获得权限
     */
    private boolean waitForPermissionResult() {
        final int maxWaitTime = 5000; // 最多等待5秒
        final int checkInterval = 100; // 每100ms检查一次
        int waitedTime = 0;
        // 广播接收器可能清空pendingDevice，保留本地引用用于最终检查
        UsbDevice device = pendingDevice;

        // The loop stops after 5000 ms or when the receiver clears isRequestingPermission. For
        // example, with a grant at about 1.3 s, the poll at waitedTime 1300 sees hasPermission
        // true and returns true.
        while (waitedTime < maxWaitTime && isRequestingPermission) {
            try {
                Thread.sleep(checkInterval);
                // Only sleep time is counted, so the timeout is 50 iterations of 100 ms plus the
                // cost of each hasPermission call.
                waitedTime += checkInterval;

                // 检查权限是否已获得
                if (pendingDevice != null && hasPermission(pendingDevice)) {
                    Log.d(TAG, "USB权限申请成功");
                    isRequestingPermission = false;
                    pendingDevice = null;
                    return true;
                }
            } catch (InterruptedException e) {
                // An interrupt abandons the wait and clears the shared state, returning false even
                // if the user grants permission later.
                Log.e(TAG, "等待USB权限申请结果被中断: " + e.getMessage(), e);
                isRequestingPermission = false;
                pendingDevice = null;
                return false;
            }
        }

        // 超时或权限申请失败
        if (waitedTime >= maxWaitTime) {
            Log.w(TAG, "USB权限申请超时");
            // The state is reset here only on timeout; when the receiver ended the loop, it has
            // already reset it.
            isRequestingPermission = false;
            pendingDevice = null;
        }

        // The result comes from asking the system again for the captured device. A grant that the
        // receiver already handled still yields true, and a denial or timeout yields false.
        return device != null && hasPermission(device);
    }

    /**
     * 获取USB打印机设备列表
     * @return USB设备列表
     */
    public List<UsbDevice> getUsbPrinters() {
        // Same result as getUsbDevices, with the same interface-class filter.
        return getUsbDevices();
    }

    /**
     * 连接USB打印机
     * @param usbDevice USB设备
     * @return 打印机连接
     */
    public PrinterConnection connectPrinter(UsbDevice usbDevice) {
        if (usbDevice == null) {
            Log.e(TAG, "USB设备为空");
            return null;
        }

        // 检查权限
        if (!hasPermission(usbDevice)) {
            Log.d(TAG, "USB设备无权限，自动申请权限: " + usbDevice.getDeviceName());
            // Off the UI thread this may block for about 5 seconds. A false result covers denial,
            // timeout, a request just sent from the UI thread, a non-Activity context, or another
            // request already running.
            if (!requestPermission(usbDevice)) {
                Log.e(TAG, "USB权限申请失败，无法连接设备: " + usbDevice.getDeviceName());
                return null;
            }
            Log.d(TAG, "USB权限申请成功: " + usbDevice.getDeviceName());
        }

        try {
            // A connection whose connect() returns false is not handed out; the caller gets either
            // a connected instance or null.
            UsbPrinterConnection conn = new UsbPrinterConnection(context, usbDevice);
            boolean ok = conn.connect();
            if (!ok) {
                Log.e(TAG, "USB连接失败：" + usbDevice.getDeviceName());
                return null;
            }
            Log.d(TAG, "USB打印机连接成功: " + usbDevice.getDeviceName());
            return conn;
        } catch (Exception e) {
            Log.e(TAG, "USB连接异常：" + usbDevice.getDeviceName(), e);
            return null;
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        try {
            if (usbReceiver != null) {
                // The field is never nulled, so a repeated release() reaches unregisterReceiver
                // again; the exception that raises is caught and logged.
                context.unregisterReceiver(usbReceiver);
                Log.d(TAG, "USB广播接收器已注销");
            }
        } catch (Exception e) {
            Log.e(TAG, "注销USB广播接收器失败: " + e.getMessage(), e);
        }

        // 重置权限申请状态
        isRequestingPermission = false;
        // Resetting the flag also makes a wait loop still running on another thread exit at its
        // next check.
        pendingDevice = null;
    }

}
