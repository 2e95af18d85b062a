/*
 * Saves the chosen #AARRGGBB value as the int Color.parseColor gives and reads it back through
 * "#%08X", so red, -65536, comes back as "#FFFF0000"; with no stored key the default is returned.
 */
package com.belriro.deskclock

import android.content.Context
import android.graphics.Color
import android.preference.ListPreference
import android.util.AttributeSet

/**
 * A list of named colours whose choice is stored as an int, since DeskClockActivity reads the
 * colours with getInt. The list's values are #AARRGGBB strings.
 */
class ColorPreference(context: Context, attrs: AttributeSet?) : ListPreference(context, attrs) {
    override fun persistString(value: String?): Boolean = persistInt(Color.parseColor(value))

    override fun getPersistedString(defaultReturnValue: String?): String? =
        if (sharedPreferences.contains(key)) "#%08X".format(getPersistedInt(0)) else defaultReturnValue
}
