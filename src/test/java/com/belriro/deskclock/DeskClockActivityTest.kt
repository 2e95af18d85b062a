/*
 * Robolectric tests of DeskClockActivity's lifecycle: launch state, the tap that opens settings,
 * the hourly vibration and the low-battery screen rule. Battery state is faked with sticky
 * ACTION_BATTERY_CHANGED broadcasts that BatteryMonitor reads back; since its reports come from a
 * timer thread, checks of the keep-screen-on flag poll the main looper. Each launch keeps its
 * controller, so tearDown can pause an activity whose clock timer still runs.
 */
package com.belriro.deskclock

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.BatteryManager
import android.os.Looper
import android.os.Vibrator
import android.view.View
import android.view.WindowManager

import app.clock.render.ClockTickTask

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class DeskClockActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private var controller: ActivityController<DeskClockActivity>? = null

    private fun setPrefs(vararg values: Pair<String, Any>) {
        val editor = app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE).edit()
        // Only Boolean and String values are handled; any other type fails the cast with
        // ClassCastException.
        values.forEach { (key, value) -> if (value is Boolean) editor.putBoolean(key, value) else editor.putString(key, value as String) }
        editor.commit()
    }

    /**
     * setup runs create, start, resume and makes the activity visible.
     */
    private fun launch(): DeskClockActivity = Robolectric.buildActivity(DeskClockActivity::class.java).also { controller = it }.setup().get()

    private fun keepsScreenOn(activity: DeskClockActivity) =
        activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0

    private fun sendBattery(level: Int, status: Int) {
        // With scale 100 the level is the percentage: level 19 reports 19.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
            .putExtra(BatteryManager.EXTRA_STATUS, status))
    }

    // The battery timer reports on its own thread, and the window flags change on the main thread.
    private fun awaitScreenOn(activity: DeskClockActivity, on: Boolean) {
        // 100 tries of 20 ms give about 2 s before the final assertion reports the mismatch.
        repeat(100) {
            // Runs what the timer thread posted to the main thread.
            shadowOf(Looper.getMainLooper()).idle()
            if (keepsScreenOn(activity) == on) return
            Thread.sleep(20)
        }
        assertEquals(on, keepsScreenOn(activity))
    }

    /**
     * Only receivers still registered with the application are listed.
     */
    private fun batteryMonitors() =
        shadowOf(app).registeredReceivers.map { it.broadcastReceiver }.filterIsInstance<BatteryMonitor>()

    @After
    fun pause() {
        controller?.let { if (it.get().clockView.timer != null) it.pause() }
    }

    @Test
    fun launchStartsClockWarnsOfTestAdAndGoesImmersiveOnFocus() {
        val activity = launch()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        assertNotNull(activity.clockView.timer)
        // The activity must log this message under its own tag during launch.
        assertTrue(ShadowLog.getLogsForTag("DeskClockActivity").any { it.msg.contains("TEST_AD_ID was USED") })

        // Gaining focus applies the immersive flags.
        controller!!.windowFocusChanged(true)
        val flags = activity.window.decorView.systemUiVisibility
        // Only these three bits are compared; others may be set as well.
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN,
            flags and (View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN))
    }

    @Test
    fun tapOnClockOpensSettings() {
        val activity = launch()
        activity.findViewById<View>(R.id.mainLayout).performClick()
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun hourChangeBetweenTicksVibratesOneSecond() {
        // A fixed-offset zone, so no daylight-saving shift interferes.
        setPrefs("notification_vibration" to true, "time_tz_manual" to true, "time_tz" to "GMT+01:00")
        val activity = launch()
        // Pausing stops the timer, so only the ticks run by hand below move the clock.
        controller!!.pause()
        val clockView = activity.clockView
        // Same zone, so the hour has not changed and nothing vibrates.
        ClockTickTask(clockView).run()
        val vibrator = shadowOf(app.getSystemService(Vibrator::class.java))
        assertEquals(0L, vibrator.milliseconds)

        // From GMT+01:00 to GMT+03:00 the hour moves by two, say 10 to 12, so the next tick sees a
        // new hour and the activity vibrates for 1000 ms.
        clockView.setTimezone("GMT+03:00")
        ClockTickTask(clockView).run()
        assertEquals(1000L, vibrator.milliseconds)
    }

    @Test
    fun lowBatteryLetsScreenSleepOnlyOnBattery() {
        // The test expects 19 % on battery to count as low.
        setPrefs("sleep_when_lowbattery" to true)
        sendBattery(19, BatteryManager.BATTERY_STATUS_DISCHARGING)
        val activity = launch()
        awaitScreenOn(activity, false)

        // The sticky intent is updated first, because report reads it and ignores the broadcast it
        // was woken by.
        sendBattery(19, BatteryManager.BATTERY_STATUS_CHARGING)
        // A broadcast reaching the monitor makes it report at once, without waiting for the minute
        // tick.
        app.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED))
        awaitScreenOn(activity, true)
    }

    @Test
    fun withoutLowBatteryRuleScreenStaysOn() {
        sendBattery(19, BatteryManager.BATTERY_STATUS_DISCHARGING)
        // Without the rule the flag is already set at launch, so no wait is needed.
        assertTrue(keepsScreenOn(launch()))
    }

    @Test
    fun pauseStopsTimersAndReceiverAndResumeRestartsThem() {
        setPrefs("sleep_when_lowbattery" to true)
        // 50 % is not low, so the screen must stay on.
        sendBattery(50, BatteryManager.BATTERY_STATUS_DISCHARGING)
        val activity = launch()
        awaitScreenOn(activity, true)
        val monitor = batteryMonitors().single()

        // Pausing must clear both timers, unregister the monitor and drop the keep-screen-on flag.
        controller!!.pause()
        assertNull(activity.clockView.timer)
        assertNull(monitor.batteryTimer)
        assertTrue(batteryMonitors().isEmpty())
        assertTrue(!keepsScreenOn(activity))

        controller!!.resume()
        assertNotNull(activity.clockView.timer)
        // single also shows that resuming registered no second monitor.
        assertNotNull(batteryMonitors().single().batteryTimer)
        awaitScreenOn(activity, true)
    }
}
