/*
 * Checks that preferences changed through SettingsActivity's fragment reach ClockView. The clock
 * is paused, the settings are edited, and after resume the renderer must show 12-hour mode,
 * Tokyo's hour and red text. On the way it checks that the zone list is enabled only once the
 * manual-zone switch is on.
 */
package com.belriro.deskclock

import android.graphics.Color
import android.preference.ListPreference
import android.preference.PreferenceFragment
import android.preference.SwitchPreference

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

import java.util.Calendar
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    @Test
    fun settingsChangedThereReachTheClock() {
        val clock = Robolectric.buildActivity(DeskClockActivity::class.java).setup()
        // Paused first, so the edits below are read by the resume that follows.
        clock.pause()

        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val fragment = settings.fragmentManager.findFragmentById(android.R.id.content) as PreferenceFragment
        (fragment.findPreference("time_24h") as SwitchPreference).isChecked = false
        val zone = fragment.findPreference("time_tz") as ListPreference
        assertFalse(zone.isEnabled)
        (fragment.findPreference("time_tz_manual") as SwitchPreference).isChecked = true
        assertTrue(zone.isEnabled)
        // Setting a value persists it, as a tap in the list would.
        zone.value = "Asia/Tokyo"
        (fragment.findPreference("text_color") as ListPreference).value = "#FFFF0000"

        clock.resume()
        val renderer = clock.get().clockView.renderer
        val tokyoHour = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo")).get(Calendar.HOUR_OF_DAY)
        // The first tick runs on the timer's thread.
        repeat(100) { if (renderer.hour != tokyoHour) Thread.sleep(20) }
        // Pausing stops the ticks, so nothing changes the renderer during the checks.
        clock.pause()
        assertFalse(renderer.is24Hour)
        assertEquals(tokyoHour, renderer.hour)
        assertEquals(Color.RED, renderer.textColor)
    }
}
