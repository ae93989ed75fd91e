/*
 * Shared helpers for the Robolectric tests: a child-process printer reached over loopback TCP, a
 * scripted in-memory PrinterConnection, hex building and printing for byte comparisons, and
 * functions that click through MainActivity and its dialogs. The UI helpers idle the main looper
 * after each click, so posted work and dialogs are in place before the next assertion. The waiting
 * helpers poll against a deadline and fail through check, reporting what they last saw.
 */
package com.renvirel.printertestapp

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.renvirel.printerSDK.communication.PrinterConnection
import java.io.ByteArrayOutputStream
import java.io.File

/** Runs stubs/StandInPrinter.java on a free loopback port and reads what it received. */
class StandInPrinter(port: Int = 0, vararg flags: String) : AutoCloseable {
    /**
     * The child process appends what it receives to this file, and received() rereads the whole
     * file on each call.
     */
    private val output: File = File.createTempFile("stand-in-printer", ".bin")
    /**
     * This runs the current JVM's java launcher on the source file, found relative to the working
     * directory, and the child's stderr shares the test's output.
     */
    private val process = ProcessBuilder(
        listOf(File(System.getProperty("java.home"), "bin/java").path, "stubs/StandInPrinter.java", "$port", output.path) + flags
    ).redirectError(ProcessBuilder.Redirect.INHERIT).start()
    /**
     * This blocks until the child prints its first line, which is how the real port is learned
     * when port 0 asks for a free one.
     */
    val port: Int = process.inputStream.bufferedReader().readLine().removePrefix("listening on ").toInt()

    fun received(): ByteArray = output.readBytes()

    /** Waits until the bytes received so far contain [pattern], and returns them. */
    fun awaitBytes(pattern: ByteArray, timeoutMs: Long = 10_000): ByteArray {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            val got = received()
            if (got.indexOf(pattern) >= 0) return got
            // check throws IllegalStateException once the deadline passes, and the message names
            // the pattern and the number of bytes received.
            check(System.currentTimeMillis() < end) { "stand-in never received ${pattern.hex()}; got ${got.size} bytes" }
            Thread.sleep(20)
        }
    }

    /** Waits until no byte has arrived for a while, and returns all bytes received. */
    fun awaitQuiet(): ByteArray {
        var last = received()
        while (true) {
            Thread.sleep(300)
            val now = received()
            // Quiet is judged by size only: the same length before and after one 300 ms sleep ends
            // the wait.
            if (now.size == last.size) return now
            last = now
        }
    }

    override fun close() {
        // waitFor makes sure the process has exited before its output file is deleted.
        process.destroy()
        process.waitFor()
        output.delete()
    }
}

/**
 * Each byte becomes two uppercase digits, so 0x1B gives "1B", joined by single spaces in the same
 * form as the expected strings.
 */
fun ByteArray.hex() = joinToString(" ") { "%02X".format(it) }

/**
 * This is a plain scan. A pattern longer than the array gives an empty range and -1, and an empty
 * pattern matches at from.
 */
fun ByteArray.indexOf(pattern: ByteArray, from: Int = 0): Int =
    (from..size - pattern.size).firstOrNull { i -> pattern.indices.all { this[i + it] == pattern[it] } } ?: -1

/** Idles the main looper (where worker threads post back) until [condition] holds. */
fun idleUntil(what: String, timeoutMs: Long = 15_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Each pass runs the tasks already posted, then sleeps 10 ms so that worker threads can
        // post more.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out waiting for $what; latest toast: ${ShadowToast.getTextOfLatestToast()}" }
        Thread.sleep(10)
    }
}

fun awaitToast(text: String) = idleUntil("toast \"$text\"") { ShadowToast.getTextOfLatestToast() == text }

fun latestDialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

fun AlertDialog.message(): String = findViewById<TextView>(android.R.id.message)!!.text.toString()

fun AlertDialog.clickItem(position: Int) {
    // The click is made with a null view and the adapter's id for that position.
    listView.performItemClick(null, position, listView.adapter.getItemId(position))
    shadowOf(Looper.getMainLooper()).idle()
}

fun AlertDialog.click(which: Int = DialogInterface.BUTTON_POSITIVE) {
    getButton(which).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * The tree is listed depth-first with each parent before its children, starting at root.
 */
fun views(root: View): List<View> =
    listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

fun startActivity(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

fun MainActivity.click(id: Int) {
    findViewById<Button>(id).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

fun MainActivity.text(id: Int): String = findViewById<TextView>(id).text.toString()

/** Types the address into the Network dialog and presses Connect. */
fun MainActivity.connectNetwork(port: String, ip: String = "127.0.0.1") {
    click(R.id.networkBtn)
    val dialog = latestDialog()
    // The first EditText in tree order takes the IP and the second takes the port.
    val fields = views(dialog.window!!.decorView).filterIsInstance<EditText>()
    fields[0].setText(ip)
    fields[1].setText(port)
    dialog.click()
}

/** A connected PrinterConnection that keeps what it is sent and answers each read with the next of [replies]. */
class RecordingConnection(vararg replies: ByteArray) : PrinterConnection {
    private val sent = ByteArrayOutputStream()
    /**
     * Each read takes the next reply, and once the queue is empty reads return null.
     */
    private val replies = ArrayDeque(replies.toList())
    var connected = true

    /**
     * connect() sets connected back to true even after a test has set it to false.
     */
    override fun connect() = true.also { connected = true }
    override fun disconnect() = true.also { connected = false }
    override fun isConnected() = connected
    override fun write(data: ByteArray): Boolean {
        sent.write(data)
        return true
    }
    override fun read(): ByteArray? = replies.removeFirstOrNull()
    /**
     * The timeout is ignored, so both read forms share the one queue.
     */
    override fun read(timeout: Int): ByteArray? = read()
    override fun clearInput() {}

    fun bytes(): ByteArray = sent.toByteArray()
}

/** Bytes from hex pairs, e.g. hex("1B 40"); ASCII text may follow in quotes: hex("1D 6B 49 05 '{B123'"). */
fun hex(spec: String): ByteArray = Regex("'([^']*)'|([0-9A-Fa-f]{2})").findAll(spec).flatMap { m ->
    m.groups[1]?.value?.toByteArray()?.asSequence() ?: sequenceOf(m.value.toInt(16).toByte())
}.toList().toByteArray()
