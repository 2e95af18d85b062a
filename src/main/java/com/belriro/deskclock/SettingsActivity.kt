/*
 * Hosts a PreferenceFragment built from R.xml.preferences, whose time-zone list is filled at
 * runtime with every id TimeZone offers.
 */
package com.belriro.deskclock

import a.b.k.j

import android.os.Bundle
import android.preference.ListPreference
import android.preference.PreferenceFragment

import java.util.TimeZone

/**
 * Edits the default shared preferences that DeskClockActivity.onResume reads.
 */
class SettingsActivity : j() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the framework restores the fragment itself, so it is added only once.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().replace(android.R.id.content, SettingsFragment()).commit()
        }
    }

    class SettingsFragment : PreferenceFragment() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            addPreferencesFromResource(R.xml.preferences)
            val timeZones = findPreference("time_tz") as ListPreference
            timeZones.entries = TimeZone.getAvailableIDs()
            // Ids serve as labels and values, so the stored value is an id TimeZone.getTimeZone
            // accepts.
            timeZones.entryValues = timeZones.entries
        }
    }
}
