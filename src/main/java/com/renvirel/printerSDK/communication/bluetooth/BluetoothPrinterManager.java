/*
 * Wraps the Android Bluetooth adapter to list bonded devices, run device discovery and open
 * printer connections. The constructor registers a broadcast receiver that adds each found device
 * to availableDevices and passes found, discovery-finished and bond-change events to the
 * registered listeners. Each public entry point first checks permissions and, when some are
 * missing, asks for them through the context (which must be an Activity), then, off the UI
 * thread, polls for up to five seconds; on the UI thread it fails at once. The host Activity must
 * forward its onRequestPermissionsResult here so the in-progress flag is cleared. refreshDevices
 * and startDiscovery clear the shared list and seed it with bonded devices before scanning, and
 * release must be called to unregister the receiver.
 */
package com.renvirel.printerSDK.communication.bluetooth;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BluetoothPrinterManager {
    private static final String TAG = "BluetoothPrinterManager";
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult ignores callbacks that
     * carry any other code.
     */
    private static final int PERMISSION_REQUEST_CODE = 1001;
    
    /**
     * Kept for the object's lifetime; it is used for permission checks, receiver registration and
     * unregistration, and new connections.
     */
    private Context context;
    private BluetoothAdapter bluetoothAdapter;
    private BroadcastReceiver bluetoothReceiver;
    /**
     * Notified in insertion order for every broadcast handled; addListener keeps out nulls and
     * duplicates.
     */
    private List<BluetoothDeviceListener> listeners = new ArrayList<>();
    /**
     * Shared by refreshDevices and startDiscovery, which clear it and reseed it with bonded
     * devices, and by the ACTION_FOUND handler, which appends to it; containsDevice keeps entries
     * unique by MAC address.
     */
    private List<BluetoothDevice> availableDevices = new ArrayList<>();
    /**
     * Set when a permission dialog is posted and cleared by onRequestPermissionsResult, by the
     * timeout or failure paths of waitForPermissionResult, or by release; while it is true,
     * requestBluetoothPermission returns false at once.
     */
    private boolean isRequestingPermission = false;
    
    /**
     * Callbacks run wherever the receiver's broadcasts are delivered; onBondStateChanged gets the
     * raw EXTRA_BOND_STATE value.
     */
    public interface BluetoothDeviceListener {
        void onDeviceFound(BluetoothDevice device);
        void onDiscoveryFinished();
        void onBondStateChanged(BluetoothDevice device, int bondState);
    }
    
    public BluetoothPrinterManager(Context context) {
        this.context = context;
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.bluetoothAdapter = bluetoothManager.getAdapter();
        // Registering here, before any scan starts, means no ACTION_FOUND broadcast from a later
        // discovery is missed; release must undo it.
        registerBluetoothReceiver();
    }
    
    /**
     * 刷新可用蓝牙设备列表（自动申请权限并开始发现）
     * @return 是否成功开始发现
     */
    public boolean refreshDevices() {
        // Unlike the other entry points, this one checks the adapter and its enabled state before
        // permissions.
        if (bluetoothAdapter == null) {
            Log.e(TAG, "蓝牙适配器为空");
            return false;
        }

        if (!bluetoothAdapter.isEnabled()) {
            Log.e(TAG, "蓝牙未启用");
            return false;
        }

        // 自动检查并申请权限
        if (!hasBluetoothPermission()) {
            Log.d(TAG, "蓝牙权限不足，自动申请权限");
            // Can block a calling thread other than the UI thread for up to five seconds while
            // waitForPermissionResult polls.
            if (!requestBluetoothPermission()) {
                Log.e(TAG, "蓝牙权限申请失败，无法刷新设备列表");
                return false;
            }
        }

        // 清空之前发现的设备列表
        availableDevices.clear();

        // 添加已配对的设备
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        // Bonded devices are listed even if the scan never reports them; entries with a repeated
        // or null address are skipped.
        for (BluetoothDevice device : pairedDevices) {
            if (!containsDevice(availableDevices, device)) {
                availableDevices.add(device);
            }
        }

        // 开始发现附近的蓝牙设备
        if (bluetoothAdapter.isDiscovering()) {
            // Cancels a running scan so that the startDiscovery call below begins a fresh one.
            bluetoothAdapter.cancelDiscovery();
        }

        // True only means the scan started; devices arrive later through the receiver, and
        // onDiscoveryFinished fires when the scan ends.
        boolean result = bluetoothAdapter.startDiscovery();
        Log.d(TAG, "开始搜索蓝牙设备: " + result);
        return result;
    }

    /**
     * 获取当前可用的设备列表
     * @return 可用的蓝牙设备列表
     */
    public List<BluetoothDevice> getAvailableDevices() {
        // 自动检查并申请权限
        if (!hasBluetoothPermission()) {
            Log.d(TAG, "蓝牙权限不足，自动申请权限");
            if (!requestBluetoothPermission()) {
                Log.e(TAG, "蓝牙权限申请失败，无法获取设备列表");
                return new ArrayList<>();
            }
        }

        // Returns a copy, so callers can iterate it while the receiver keeps appending to the
        // internal list.
        return new ArrayList<>(availableDevices);
    }

    private void registerBluetoothReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        
        bluetoothReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Broadcasts without an action are ignored.
                if (action == null) return;
                
                switch (action) {
                    case BluetoothDevice.ACTION_FOUND:
                        // A found broadcast without a readable device extra is dropped without
                        // notifying anyone.
                        BluetoothDevice device = getDeviceFromIntent(intent);
                        if (device != null) {
                            Log.d(TAG, "发现蓝牙设备: " + device.getName() + " (" + device.getAddress() + ")");

                            // 添加到可用设备列表
                            if (!containsDevice(availableDevices, device)) {
                                // A device that is both bonded and discovered is stored once, but
                                // listeners are still told each time it is found.
                                availableDevices.add(device);
                            }

                            // 通知监听器
                            for (BluetoothDeviceListener listener : listeners) {
                                listener.onDeviceFound(device);
                            }
                        }
                        break;
                        
                    case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                        Log.d(TAG, "蓝牙设备搜索完成");
                        for (BluetoothDeviceListener listener : listeners) {
                            listener.onDiscoveryFinished();
                        }
                        break;
                        
                    case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                        BluetoothDevice bondDevice = getDeviceFromIntent(intent);
                        // Listeners receive Integer.MIN_VALUE when the intent has no bond-state
                        // extra.
                        int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, Integer.MIN_VALUE);
                        if (bondDevice != null) {
                            Log.d(TAG, "蓝牙设备配对状态变化: " + bondDevice.getName() + " - " + bondState);
                            for (BluetoothDeviceListener listener : listeners) {
                                listener.onBondStateChanged(bondDevice, bondState);
                            }
                        }
                        break;
                }
            }
        };
        
        try {
            // On Android 13 and later the receiver is registered as not exported, so it is not
            // reachable by other apps.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Android 13+ 以 RECEIVER_NOT_EXPORTED 注册
                context.registerReceiver(bluetoothReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(bluetoothReceiver, filter);
            }
            Log.d(TAG, "蓝牙广播接收器注册成功");
        } catch (Exception e) {
            // A failed registration is only logged; the manager then gets no found, finished or
            // bond events, and the unregister in release fails and is caught there.
            Log.e(TAG, "蓝牙广播接收器注册失败: " + e.getMessage(), e);
        }
    }
    
    /**
     * Returns every bonded device without filtering by device type, and leaves availableDevices
     * untouched.
     */
    public List<BluetoothDevice> getBluetoothPrinters() {
        // 检查权限
        if (!hasBluetoothPermission()) {
            Log.d(TAG, "蓝牙权限不足，自动申请权限");
            if (!requestBluetoothPermission()) {
                Log.e(TAG, "蓝牙权限申请失败，无法获取打印机列表");
                return new ArrayList<>();
            }
        }

        if (bluetoothAdapter == null) {
            Log.e(TAG, "蓝牙适配器为空");
            return new ArrayList<>();
        }

        if (!bluetoothAdapter.isEnabled()) {
            Log.e(TAG, "蓝牙未启用");
            return new ArrayList<>();
        }

        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        List<BluetoothDevice> printers = new ArrayList<>();

        // 返回所有已配对的设备
        for (BluetoothDevice device : pairedDevices) {
            printers.add(device);
        }

        Log.d(TAG, "获取蓝牙打印机列表成功，共 " + printers.size() + " 个设备");
        return printers;
    }
    
    /**
     * Same result as getBluetoothPrinters, built by copying the bonded set in one step.
     */
    public List<BluetoothDevice> getPairedDevices() {
        // 检查权限
        if (!hasBluetoothPermission()) {
            Log.d(TAG, "蓝牙权限不足，自动申请权限");
            if (!requestBluetoothPermission()) {
                Log.e(TAG, "蓝牙权限申请失败，无法获取已配对设备列表");
                return new ArrayList<>();
            }
        }

        if (bluetoothAdapter == null) {
            Log.e(TAG, "蓝牙适配器为空");
            return new ArrayList<>();
        }

        if (!bluetoothAdapter.isEnabled()) {
            Log.e(TAG, "蓝牙未启用");
            return new ArrayList<>();
        }

        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        List<BluetoothDevice> devices = new ArrayList<>(pairedDevices);

        Log.d(TAG, "获取已配对蓝牙设备列表成功，共 " + devices.size() + " 个设备");
        return devices;
    }
    
    /**
     * Does the same work as refreshDevices but checks permissions before adapter state and logs
     * whether the scan started.
     */
    public boolean startDiscovery() {
        // 检查权限
        if (!hasBluetoothPermission()) {
            Log.d(TAG, "蓝牙权限不足，自动申请权限");
            if (!requestBluetoothPermission()) {
                Log.e(TAG, "蓝牙权限申请失败，无法开始发现");
                return false;
            }
        }

        if (bluetoothAdapter == null) {
            Log.e(TAG, "蓝牙适配器为空");
            return false;
        }

        if (!bluetoothAdapter.isEnabled()) {
            Log.e(TAG, "蓝牙未启用");
            return false;
        }

        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }

        // 清空之前的设备列表
        availableDevices.clear();

        // 添加已配对的设备到可用列表（使用 refreshDevices 的逻辑）
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        for (BluetoothDevice device : pairedDevices) {
            if (!containsDevice(availableDevices, device)) {
                availableDevices.add(device);
            }
        }

        // 开始发现
        boolean result = bluetoothAdapter.startDiscovery();
        if (result) {
            Log.d(TAG, "蓝牙设备发现开始成功");
        } else {
            Log.e(TAG, "蓝牙设备发现开始失败");
        }
        return result;
    }
    
    public void stopDiscovery() {
        // Does nothing when there is no adapter or no scan in progress.
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
            Log.d(TAG, "蓝牙设备发现已停止");
        }
    }
    
    /**
     * Returns a connected object or null; every failure (permission, null device, missing or
     * disabled adapter, connect returning false, exception) gives null, so callers must check for
     * it.
     */
    public BluetoothPrinterConnection connectPrinter(BluetoothDevice device) {
        // 检查权限
        if (!hasBluetoothPermission()) {
            Log.d(TAG, "蓝牙权限不足，自动申请权限");
            if (!requestBluetoothPermission()) {
                // device may still be null here because its null check comes after the permission
                // check.
                Log.e(TAG, "蓝牙权限申请失败，无法连接设备: " + (device != null ? device.getName() : null));
                return null;
            }
        }

        if (device == null) {
            Log.e(TAG, "蓝牙设备为空");
            return null;
        }

        if (bluetoothAdapter == null) {
            Log.e(TAG, "蓝牙适配器为空");
            return null;
        }

        if (!bluetoothAdapter.isEnabled()) {
            Log.e(TAG, "蓝牙未启用");
            return null;
        }

        try {
            // Construction and connect run on the calling thread, and any exception from either
            // becomes a null result.
            BluetoothPrinterConnection conn = new BluetoothPrinterConnection(context, device);
            if (conn.connect()) {
                Log.d(TAG, "蓝牙打印机连接成功: " + device.getName());
                return conn;
            } else {
                Log.e(TAG, "蓝牙打印机连接失败: " + device.getName());
                return null;
            }
        } catch (Exception e) {
            Log.e(TAG, "蓝牙连接失败：" + device.getName(), e);
            return null;
        }
    }
    
    public void addListener(BluetoothDeviceListener listener) {
        // contains uses equals, so the same listener instance is registered only once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
            Log.d(TAG, "添加蓝牙监听器");
        }
    }

    public void removeListener(BluetoothDeviceListener listener) {
        // Removing an absent listener changes nothing, but the log line is written anyway.
        listeners.remove(listener);
        Log.d(TAG, "移除蓝牙监听器");
    }

    /**
     * 检查蓝牙权限
     * @return 是否已获得蓝牙权限
     */
    public boolean hasBluetoothPermission() {
        try {
            boolean hasBluetoothPermission = false;
            boolean hasLocationPermission = false;

            // On Android 12 and later BLUETOOTH_CONNECT and BLUETOOTH_SCAN are checked, the two that
            // requestBluetoothPermission asks for; startDiscovery throws without the second.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Android 12+ 检查新的蓝牙权限
                hasBluetoothPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED &&
                                       ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED;
            } else {
                // Android 11 及以下检查传统蓝牙权限
                hasBluetoothPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED &&
                                       ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED;
            }

            // 检查地理位置权限
            hasLocationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                                   ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

            Log.d(TAG, "蓝牙权限检查 - 蓝牙权限: " + hasBluetoothPermission + ", 位置权限: " + hasLocationPermission);

            // Both groups are required: for example, BLUETOOTH_CONNECT and BLUETOOTH_SCAN granted
            // with no location permission give false.
            return hasBluetoothPermission && hasLocationPermission;
        } catch (Exception e) {
            Log.e(TAG, "检查蓝牙权限失败: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * 请求蓝牙权限
     * @return 是否成功申请权限
     */
    public boolean requestBluetoothPermission() {
        try {
            if (hasBluetoothPermission()) {
                Log.d(TAG, "蓝牙权限已满足，无需申请");
                return true;
            }

            // Prevents a second dialog while one is pending; the second caller gets false instead
            // of waiting.
            if (isRequestingPermission) {
                Log.d(TAG, "权限申请正在进行中，请稍候");
                return false;
            }

            // Permission dialogs need an Activity, so an application or service context always
            // gets false here.
            if (!(context instanceof Activity)) {
                Log.e(TAG, "Context不是Activity，无法申请权限");
                return false;
            }

            Activity activity = (Activity) context;
            // Set before the dialog is posted so that other callers see the request as pending;
            // every failure path below resets it.
            isRequestingPermission = true;

            // 检查哪些权限需要申请
            List<String> missingPermissions = new ArrayList<>();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Android 12+ 需要新的蓝牙权限
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    missingPermissions.add(Manifest.permission.BLUETOOTH_CONNECT);
                }
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                    missingPermissions.add(Manifest.permission.BLUETOOTH_SCAN);
                }
            } else {
                // Android 11 及以下需要传统蓝牙权限
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
                    missingPermissions.add(Manifest.permission.BLUETOOTH);
                }
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
                    missingPermissions.add(Manifest.permission.BLUETOOTH_ADMIN);
                }
            }

            // 检查地理位置权限
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Only FINE is asked for when neither location permission is held; a grant of
                // COARSE alone still satisfies hasBluetoothPermission.
                missingPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            if (!missingPermissions.isEmpty()) {
                Log.d(TAG, "申请蓝牙权限: " + String.join(", ", missingPermissions));

                // 在UI线程中申请权限
                activity.runOnUiThread(() -> {
                    try {
                        // Posted to the UI thread because requestPermissions must be called there;
                        // the result arrives later through onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(activity, missingPermissions.toArray(new String[0]), PERMISSION_REQUEST_CODE);
                        Log.d(TAG, "蓝牙权限申请已发送");
                    } catch (Exception e) {
                        Log.e(TAG, "发送权限申请失败: " + e.getMessage(), e);
                        // Clearing the flag when posting fails makes the polling loop in
                        // waitForPermissionResult stop at its next check.
                        isRequestingPermission = false;
                    }
                });

                // The UI thread does not wait: the result reaches onRequestPermissionsResult only
                // after this call returns, so it gets false and the caller tries again then.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    return false;
                }
                // 等待权限申请结果
                return waitForPermissionResult();
            }

            // 所有权限都已满足
            return true;

        } catch (Exception e) {
            Log.e(TAG, "请求蓝牙权限失败: " + e.getMessage(), e);
            isRequestingPermission = false;
            return false;
        }
    }

    /**
     * 等待权限申请结果
     * @return 权限是否申请成功
     */
    private boolean waitForPermissionResult() {
        // Polls every 100 ms for at most 5000 ms, that is up to 50 checks, blocking the calling
        // thread the whole time.
        int maxWaitTime = 5000; // 最大等待5秒
        int waitInterval = 100;  // 每次等待100毫秒
        int totalWaitTime = 0;

        try {
            // Ends early when onRequestPermissionsResult clears the flag; after a denial the final
            // check below then returns false.
            while (isRequestingPermission && totalWaitTime < maxWaitTime) {
                Thread.sleep(waitInterval);
                totalWaitTime += waitInterval;

                // 检查是否权限已经获得
                if (hasBluetoothPermission()) {
                    Log.d(TAG, "蓝牙权限申请成功");
                    isRequestingPermission = false;
                    return true;
                }
            }

            // Clearing the flag on timeout lets a later call post a new request.
            if (totalWaitTime >= maxWaitTime) {
                Log.w(TAG, "权限申请超时");
                isRequestingPermission = false;
            }

            // 最后再检查一次权限
            return hasBluetoothPermission();

        } catch (InterruptedException e) {
            // An interruption abandons the wait and reports failure.
            Log.e(TAG, "等待权限申请结果被中断: " + e.getMessage(), e);
            isRequestingPermission = false;
            return false;
        }
    }

    /**
     * 处理权限申请结果（需要在Activity的onRequestPermissionsResult中调用）
     * @param requestCode 请求码
     * @param permissions 申请的权限
     * @param grantResults 申请结果
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only results for this manager's request code are handled; results for other codes are
        // ignored.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            isRequestingPermission = false;

            // An empty grantResults array leaves allGranted true, but this only affects logging,
            // since the waiting thread re-checks the real permission state.
            boolean allGranted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }

            if (allGranted) {
                Log.d(TAG, "蓝牙权限申请成功");
            } else {
                Log.w(TAG, "蓝牙权限申请失败");
            }
        }
    }

    /**
     * Android 13 and later use the type-checked getParcelableExtra overload, and older versions
     * use the untyped one; both return null when the extra is missing.
     */
    private static BluetoothDevice getDeviceFromIntent(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice.class);
        } else {
            return intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        }
    }

    /**
     * Compares by MAC address, so two device objects with the same address count as one; a null
     * device or null address returns true, so such entries are never added.
     */
    private static boolean containsDevice(List<BluetoothDevice> list, BluetoothDevice device) {
        if (device == null || device.getAddress() == null) {
            return true;
        }
        for (BluetoothDevice d : list) {
            if (device.getAddress().equals(d.getAddress())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 释放资源
     */
    public void release() {
        // If unregistering fails, for example because registration had failed, the error is logged
        // and the cleanup below still runs.
        try {
            // 停止设备发现
            stopDiscovery();

            // 注销广播接收器
            if (bluetoothReceiver != null) {
                context.unregisterReceiver(bluetoothReceiver);
                Log.d(TAG, "注销蓝牙广播接收器");
            }
        } catch (Exception e) {
            Log.e(TAG, "注销广播接收器失败", e);
        }

        // 清空监听器列表
        listeners.clear();

        // Resetting the flag lets a later requestBluetoothPermission call post a new dialog.
        isRequestingPermission = false;
    }
}
