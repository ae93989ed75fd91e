/*
 * Finds attached USB printers whose vendor and product IDs match a fixed table, gets the user's
 * permission for them, and passes plug, unplug and permission results to registered listeners. The
 * constructor registers a broadcast receiver for the permission action and the system attach and
 * detach actions, then scans devices already plugged in. A matching device either has permission,
 * and each listener hears it as granted when it is added, or triggers a permission request, and
 * the answer arrives later through the receiver. Listeners live in a plain list shared by the
 * receiver and the public methods, and release unregisters the receiver and drops every listener.
 */
package com.renvirel.printerSDK.communication.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * USB 设备管理器：负责扫描接入、权限申请、设备匹配
 */
public class UsbDeviceManager {
    private static final String TAG = "UsbDeviceManager";
    
    // 已知的打印机厂家VID/PID
    private static final List<Pair<Integer, Integer>> SUPPORTED_PRINTERS = new ArrayList<>();
    static {
        // Each entry pairs a vendor ID with a product ID, and both must match, so supporting
        // another model means adding its exact pair here.
        SUPPORTED_PRINTERS.add(new Pair<>(0x0FE6, 0x811E));
        SUPPORTED_PRINTERS.add(new Pair<>(0x4B43, 0x3538));
        SUPPORTED_PRINTERS.add(new Pair<>(0x4B43, 0x3830));
    }
    
    /**
     * The same private action string is used in the PendingIntent and in the IntentFilter, which
     * is how the permission reply is routed back to usbReceiver; the two must stay identical.
     */
    private static final String ACTION_USB_PERMISSION = "com.renvirel.printerSDK.USB_PERMISSION";
    
    private Context context;
    private UsbManager usbManager;
    private PendingIntent permissionIntent;
    /**
     * The list is not synchronized; addListener, removeListener and the receiver's notification
     * loops all use it directly.
     */
    private List<UsbDeviceListener> listeners = new ArrayList<>();
    
    /**
     * USB设备监听器接口
     */
    public interface UsbDeviceListener {
        /**
         * 发现设备（已授予权限）
         */
        void onUsbPermissionGranted(UsbDevice device);
        
        /**
         * 用户拒绝权限
         */
        void onUsbPermissionDenied(UsbDevice device);
        
        /**
         * 设备被拔出
         */
        void onUsbDeviceDetached(UsbDevice device);
        
        /**
         * 设备插入
         */
        void onUsbDeviceAttached(UsbDevice device);
    }
    
    /**
     * 构造函数
     */
    public UsbDeviceManager(Context context) {
        this.context = context;
        // The PendingIntent below is mutable so the system can attach the device and grant-result
        // extras to the reply broadcast, and its intent names this app so no other app receives it.
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        
        // 创建权限请求PendingIntent
        permissionIntent = PendingIntent.getBroadcast(
            context, 0, 
            new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName()), 
            PendingIntent.FLAG_MUTABLE);
        
        // 注册广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // usbReceiver is a field initializer, so it already exists when the constructor body runs.
        // Registering it before the scan ensures a reply to any request made by the scan is
        // received. On Android 13 and later it is registered as not exported, so other apps cannot
        // send it a permission result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(usbReceiver, filter);
        }
        
        // 检查已连接的设备
        checkConnectedDevices();
    }
    
    /**
     * 检查已连接的设备
     */
    private void checkConnectedDevices() {
        // Run from the constructor, before any listener exists, so a matching device that has
        // permission is reported to each listener when addListener adds it; one without permission
        // gets a request, and its outcome arrives later as an ACTION_USB_PERMISSION broadcast.
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        for (UsbDevice device : deviceList.values()) {
            if (isPrinterDevice(device)) {
                if (hasPermission(device)) {
                    // 已有权限，直接通知连接
                    for (UsbDeviceListener listener : listeners) {
                        listener.onUsbPermissionGranted(device);
                    }
                } else {
                    // 无权限，请求权限
                    requestPermission(device);
                }
            }
        }
    }
    
    /**
     * 获取所有连接的USB设备
     */
    public List<UsbDevice> getConnectedDevices() {
        // Unlike the constructor scan, this only filters and returns matching devices without
        // checking or requesting permission; it returns an empty list when nothing matches.
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        List<UsbDevice> supportedDevices = new ArrayList<>();
        
        for (UsbDevice device : deviceList.values()) {
            if (isPrinterDevice(device)) {
                supportedDevices.add(device);
                Log.d(TAG, "找到支持的打印机: " + device.getDeviceName() + " (VID: 0x" + 
                    Integer.toHexString(device.getVendorId()) + ", PID: 0x" + 
                    Integer.toHexString(device.getProductId()) + ")");
            }
        }
        
        return supportedDevices;
    }
    
    /**
     * 判断是否为支持的打印机设备
     * 仅使用 VID/PID 匹配
     */
    private boolean isPrinterDevice(UsbDevice device) {
        int vid = device.getVendorId();
        int pid = device.getProductId();
        
        // The Pair fields are Integer, so comparing them with an int unboxes them and compares by
        // value. Example: vendor 0x4B43 with product 0x3830 matches the third entry, while the
        // same vendor with any other product fails.
        for (Pair<Integer, Integer> printer : SUPPORTED_PRINTERS) {
            if (printer.first == vid && printer.second == pid) {
                return true;
            }
        }
        
        Log.d(TAG, "设备不是支持的打印机: " + device.getDeviceName() + 
              " (VID: 0x" + Integer.toHexString(vid) + 
              ", PID: 0x" + Integer.toHexString(pid) + ")");
        return false;
    }
    
    /**
     * 请求USB权限
     */
    public void requestPermission(UsbDevice device) {
        // A null device is ignored. The result is not returned here; it is delivered
        // asynchronously to usbReceiver.
        if (device != null) {
            Log.d(TAG, "请求USB权限: " + device.getDeviceName());
            usbManager.requestPermission(device, permissionIntent);
        }
    }
    
    /**
     * 检查是否有USB权限
     */
    public boolean hasPermission(UsbDevice device) {
        boolean hasPermission = device != null && usbManager.hasPermission(device);
        Log.d(TAG, "检查USB权限: " + (device != null ? device.getDeviceName() : "未知设备") + 
              " - " + (hasPermission ? "有权限" : "无权限"));
        return hasPermission;
    }
    
    /**
     * 添加USB设备监听器
     */
    public void addListener(UsbDeviceListener listener) {
        // contains uses equals, so the same instance is registered and notified at most once per
        // event. A new listener hears at once of each matching printer that already has permission.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
            Log.d(TAG, "添加USB监听器");
            for (UsbDevice device : getConnectedDevices()) {
                if (hasPermission(device)) {
                    listener.onUsbPermissionGranted(device);
                }
            }
        }
    }
    
    /**
     * 移除USB设备监听器
     */
    public void removeListener(UsbDeviceListener listener) {
        listeners.remove(listener);
        Log.d(TAG, "移除USB监听器");
    }
    
    /**
     * USB广播接收器
     */
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;
            
            Log.d(TAG, "收到USB广播: " + action);
            
            switch (action) {
                case ACTION_USB_PERMISSION:
                    // This locks the receiver instance itself, not the manager.
                    synchronized (this) {
                        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                        // A missing grant extra defaults to false and counts as a denial. On
                        // denial the device may be null and is still passed to listeners, while a
                        // grant with a null device notifies no one.
                        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                            if (device != null) {
                                Log.d(TAG, "USB权限已授予: " + device.getDeviceName());
                                // 通知所有监听器
                                for (UsbDeviceListener listener : listeners) {
                                    listener.onUsbPermissionGranted(device);
                                }
                            }
                        } else {
                            Log.d(TAG, "USB权限被拒绝: " + (device != null ? device.getDeviceName() : "未知设备"));
                            for (UsbDeviceListener listener : listeners) {
                                listener.onUsbPermissionDenied(device);
                            }
                        }
                    }
                    break;
                    
                case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                    UsbDevice attachedDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (attachedDevice != null) {
                        Log.d(TAG, "USB设备已插入: " + attachedDevice.getDeviceName());
                        // Listeners hear onUsbDeviceAttached before any permission request is
                        // made; the grant or denial follows later as a separate broadcast.
                        if (isPrinterDevice(attachedDevice)) {
                            // 通知监听器设备插入
                            for (UsbDeviceListener listener : listeners) {
                                listener.onUsbDeviceAttached(attachedDevice);
                            }
                            // 检查权限并请求
                            if (!hasPermission(attachedDevice)) {
                                requestPermission(attachedDevice);
                            }
                        }
                    }
                    break;
                    
                case UsbManager.ACTION_USB_DEVICE_DETACHED:
                    UsbDevice detachedDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (detachedDevice != null) {
                        Log.d(TAG, "USB设备已移除: " + detachedDevice.getDeviceName());
                        // Detach events are filtered by the same ID table, which also logs a line
                        // for every unrelated device that is removed.
                        if (isPrinterDevice(detachedDevice)) {
                            // 通知所有监听器设备移除
                            for (UsbDeviceListener listener : listeners) {
                                listener.onUsbDeviceDetached(detachedDevice);
                            }
                        }
                    }
                    break;
            }
        }
    };
    
    /**
     * 释放资源
     */
    public void release() {
        try {
            // unregisterReceiver throws if the receiver is not registered, for example on a second
            // release. The exception is logged, and the listener list is still cleared.
            context.unregisterReceiver(usbReceiver);
            Log.d(TAG, "注销USB广播接收器");
        } catch (Exception e) {
            Log.e(TAG, "注销广播接收器失败", e);
        }
        listeners.clear();
    }
    
    // 简单的Pair类实现
    private static class Pair<F, S> {
        final F first;
        final S second;
        
        Pair(F first, S second) {
            this.first = first;
            this.second = second;
        }
    }
}
