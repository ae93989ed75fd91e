/*
 * Checks the main screen's first start: Chinese texts, the format of the last-update time and a
 * hidden disconnect button. It then checks that the language toggle relabels the running screen at
 * once, and that a second activity started afterwards opens in English. Each state is also drawn
 * to a PNG under target/.
 */
package com.renvirel.printertestapp

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {

    private fun text(activity: MainActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun startsInChineseAndTheToggleSwitchesToEnglishForTheNextStart() {
        val first = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = first.get()
        assertEquals("打印机测试", text(activity, R.id.appTitle))
        assertEquals("请连接打印机", text(activity, R.id.connectionStatusTitle))
        assertEquals("未连接", text(activity, R.id.connectionBadge))
        assertEquals("English", text(activity, R.id.langToggle))
        // The stamp is the "最后更新：" prefix, then a four-digit year, two-digit month and day joined
        // by dashes, a space and a two-digit hour and minute, with no seconds.
        assertTrue(text(activity, R.id.updateTimeText).matches(Regex("最后更新：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d")))
        // The disconnect button stays hidden while nothing is connected.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.disconnectBtn).visibility)
        screenshot(activity, "main-screen-zh.png")

        // The toggle relabels the running activity immediately, and its own label then names the
        // other language.
        activity.findViewById<Button>(R.id.langToggle).performClick()
        assertEquals("Printer Test", text(activity, R.id.appTitle))
        assertEquals("Not connected", text(activity, R.id.connectionBadge))
        assertEquals("58mm receipt", text(activity, R.id.test1))
        assertEquals("中文", text(activity, R.id.langToggle))
        // The first activity is destroyed before the second is built, so the English choice has to
        // outlive the activity that made it.
        first.pause().stop().destroy()

        val secondStart = Robolectric.buildActivity(MainActivity::class.java).setup()
        val second = secondStart.get()
        assertEquals("Printer Test", text(second, R.id.appTitle))
        assertEquals("Network", text(second, R.id.networkBtn))
        assertTrue(text(second, R.id.updateTimeText).startsWith("Last updated: "))
        screenshot(second, "main-screen-en.png")
        secondStart.pause().stop().destroy()
    }

    /** Draws the activity's window into target/, so a person can look at the screen. */
    private fun screenshot(activity: MainActivity, name: String) {
        val root = activity.window.decorView
        // Sized from the decor view after setup has laid it out. The PNG path is relative to the
        // working directory, and the target folder must already exist.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target", name).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
