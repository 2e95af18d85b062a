/*
 * Robolectric tests of the clock face inside DeskClockActivity. One test lets the real timer run,
 * then checks the renderer's time against the zone's clock and counts pixels of the text colour in
 * the drawn window. The other sets preferences, resumes and pauses the activity, fixes the
 * renderer's time and records each drawText call with its x position to see which strings the
 * options produce. Preferences go to the default shared preferences file, and the controller is
 * shared by all drawnTexts calls, so options set in one call stay for the later ones.
 */
package com.belriro.deskclock

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

import java.util.Calendar
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ClockViewTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE)
    /**
     * One activity per test; drawnTexts resumes and pauses it again on each call.
     */
    private val controller = Robolectric.buildActivity(DeskClockActivity::class.java)

    @After
    fun pause() {
        // Pausing clears the clock's timer, so a set timer means the activity is still resumed and
        // its timer thread still running.
        if (controller.get().clockView.timer != null) controller.pause()
    }

    /** Resumes the clock with these options, stops its timer and draws hour:07:45, an odd second. */
    private fun drawnTexts(vararg options: Pair<String, Boolean>, hour: Int = 15): List<Pair<String, Float>> {
        // Written before resume, since the options are read when the activity resumes.
        options.forEach { prefs.edit().putBoolean(it.first, it.second).commit() }
        // Pausing stops the ticks, so none overwrites the fixed time set below.
        controller.resume().pause()
        val renderer = controller.get().clockView.renderer
        renderer.setHour(hour)
        renderer.setMinute(7)
        renderer.setSecond(45)
        val texts = mutableListOf<Pair<String, Float>>()
        // Only this drawText overload is recorded; nothing reaches the bitmap through it.
        val canvas = object : Canvas(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888)) {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
                texts += text to x
            }
        }
        renderer.draw(app, canvas)
        return texts
    }

    @Test
    fun ticksShowCurrentTimeOfZoneInTextColour() {
        // The colour is stored as an int, the form ColorPreference persists.
        prefs.edit().putBoolean("time_tz_manual", true).putString("time_tz", "Asia/Tokyo").putInt("text_color", Color.RED).commit()
        val activity = controller.setup().get()
        // A clock that stopped after its first tick would be two seconds behind by now.
        Thread.sleep(2500)
        val renderer = activity.clockView.renderer
        val now = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"))
        // Seconds since midnight: now 10:00:03 against a shown 10:00:02 gives 1; 0..1 allows for a
        // tick still due this second.
        val behind = (now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND)) -
            (renderer.hour * 3600 + renderer.minute * 60 + renderer.second)
        assertTrue("behind by $behind s", behind in 0..1)

        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        // More than 100 red pixels show that digits were drawn in the chosen colour.
        decor.draw(Canvas(bitmap))
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        assertTrue(pixels.count { it == Color.RED } > 100)
    }

    @Test
    fun displayOptionsChooseWhatIsDrawn() {
        // drawnTexts calls resume, so the activity must be paused first.
        controller.setup().pause()
        // Hour 15 in 12-hour form reads 03 with PM.
        val twelveHour = drawnTexts("time_24h" to false)
        assertTrue(twelveHour.any { it.first == "03;07" })
        assertTrue(twelveHour.any { it.first == "PM" })
        assertFalse(twelveHour.any { it.first == "AM" })
        // Midnight and noon read 12, not 00.
        assertTrue(drawnTexts(hour = 0).map { it.first }.containsAll(listOf("12;07", "AM")))
        assertTrue(drawnTexts(hour = 12).map { it.first }.containsAll(listOf("12;07", "PM")))

        // 24-hour mode stays on for the calls below, which is why they read 15.
        assertTrue(drawnTexts("time_24h" to true, "time_show_sec" to true).any { it.first == "15:07:45" })

        val compact = drawnTexts("small_sec" to true)
        assertTrue(compact.any { it.first == "15;07" })
        // The seconds stand in the 50 px column at the right of the 800 px canvas.
        assertTrue(compact.single { it.first == "45" }.second > 700)

        // With 24-hour mode kept, no AM/PM is drawn, and with these three options off the time is
        // the only text.
        val plain = drawnTexts("time_show_sec" to false, "show_segment" to false, "blink_colon" to false)
        assertEquals(listOf("15:07"), plain.map { it.first })
    }
}
