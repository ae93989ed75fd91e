/*
 * Runs one print test off the main thread and reports the result with a dialog and a toast. The
 * caller passes a task that talks to the printer. run checks the activity and connection, then
 * shows a non-cancelable progress dialog. A new thread then calls onStart and task with the same
 * connection and reports back through runOnUiThread. Every UI step re-checks that the activity is
 * neither finishing nor destroyed, because the background work can outlive it.
 */
package com.renvirel.printertestapp.print

import android.util.Log
import android.widget.Toast
import androidx.appcompat.R
import androidx.appcompat.app.AlertDialog
import com.renvirel.printerSDK.communication.PrinterConnection
import com.renvirel.printertestapp.MainActivity

/**
 * 公用的打印测试执行模板：
 * 1) 未连接则弹窗提示；
 * 2) 弹进度对话框后切换到后台线程执行打印；
 * 3) 成功时切回主线程关闭进度框并 Toast 显示 [successMessage]；
 * 4) 异常时关闭进度框并显示 [errorPrefix] + 异常信息；
 * 5) 连接丢失时调用 [MainActivity.handleConnectionLost]。
 *
 * 参数均为 (中文, 英文) 对，由 [MainActivity.isChinese] 决定使用哪一份。
 */
object PrintJobRunner {
    fun run(
        activity: MainActivity,
        startMessage: Pair<String, String>,
        successMessage: Pair<String, String>,
        errorPrefix: Pair<String, String>,
        logTag: String,
        onStart: ((PrinterConnection) -> Unit)? = null,
        printAction: (PrinterConnection) -> Unit,
    ) {
        // 0. 若 Activity 已结束或销毁，不再弹窗/打印
        if (activity.isFinishing || activity.isDestroyed) return

        // 1. 未连接检查
        if (activity.currentConnection == null) {
            // This dialog only informs; its OK button has no listener and no thread is started.
            AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(
                    if (activity.isChinese) "未连接" else "Not Connected",
                )

                .setMessage(
                    if (activity.isChinese) "请先连接打印机后再进行测试" else "Please connect the printer before running this test",
                )
                .setPositiveButton(if (activity.isChinese) "确定" else "OK", null)
                .show()
            return
        }

        // 2. 进度对话框
        val progressDialog = AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
            .setTitle(if (activity.isChinese) "打印中" else "Printing")
            .setMessage(if (activity.isChinese) startMessage.first else startMessage.second)
            .setCancelable(false)
            .create()
        // Shown only while the activity is alive; setCancelable(false) keeps it up until one of
        // the outcome branches dismisses it.
        activity.runOnUiThread {
            if (!activity.isFinishing && !activity.isDestroyed) progressDialog.show()
        }

        // 3. 后台线程执行打印
        Thread {
            try {
                // The connection is read again here because it may have been cleared or dropped
                // after the earlier null check; this is the only isConnected check.
                val connection = activity.currentConnection
                if (connection == null || !connection.isConnected) {
                    activity.runOnUiThread {
                        if (!activity.isFinishing && !activity.isDestroyed) {
                            progressDialog.dismiss()
                            activity.handleConnectionLost()
                        }
                    }
                    return@Thread
                }
                // Runs on the worker thread before printAction; if it throws, printAction is
                // skipped and the error branch reports it.
                onStart?.invoke(connection)
                printAction(connection)
                activity.runOnUiThread {
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        progressDialog.dismiss()
                        Toast.makeText(
                            activity,
                            if (activity.isChinese) successMessage.first else successMessage.second,
                            Toast.LENGTH_SHORT,
                        ).show()
                    }
                }
            } catch (t: Throwable) {
                // Catching Throwable means any failure ends in a dismissed dialog and a long
                // toast, including the Exception a requireSdk step throws, e.g. errorPrefix
                // followed by "labelPagePrint failed".
                Log.e(logTag, "Print failed", t)
                activity.runOnUiThread {
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        progressDialog.dismiss()
                        val msg = if (activity.isChinese) {
                            "${errorPrefix.first}${t.message ?: "未知错误"}"
                        } else {
                            "${errorPrefix.second}${t.message ?: "Unknown error"}"
                        }
                        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
                    }
                }
            }
        }.start()
    }
}
