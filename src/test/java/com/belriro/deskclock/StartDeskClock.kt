/*
 * Runs DeskClockActivity on a landscape 800 by 480 dp screen with native graphics and gives it
 * window focus, as a device would. After about three seconds the window is drawn into a bitmap and
 * saved as a PNG. Log output goes to standard output, and the main looper is idled after each
 * sleep, so redraws posted by the clock's timer thread are actually run.
 */
package com.belriro.deskclock

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog

import java.io.File

/**
 * The host's part: starts DeskClockActivity, lets the clock run a few seconds and writes the
 * window to target/deskclock.png. Run alone with `mvn -q test -Dtest=StartDeskClock`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
class StartDeskClock {
    @Test
    fun start() {
        ShadowLog.stream = System.out
        val controller = Robolectric.buildActivity(DeskClockActivity::class.java).setup()
        controller.windowFocusChanged(true)
        // 30 rounds of 100 ms give the clock about three ticks.
        repeat(30) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val decor = controller.get().window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        File("target/deskclock.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Pausing stops the clock's timers, so their threads do not outlive the run.
        controller.pause()
        println("Wrote target/deskclock.png")
    }
}
