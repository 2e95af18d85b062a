/*
 * Holds the time and display settings a clock renderer reads, as plain mutable fields behind the
 * ClockState getters and setters, and leaves draw to subclasses. No setter checks its range, so an
 * hour of 25 or a negative spacing is stored as given and the drawing code must cope with it.
 * dpToPx converts density-independent sizes to pixels for subclasses.
 */
package app.clock.render;

import android.content.res.Resources;

public abstract class BaseClockState implements ClockState {
    /**
     * These fields are public, so they can be written directly and bypass the setters. All of them
     * start at zero or false except the three flags below.
     */
    public int hour;
    public int minute;
    public int second;
    public boolean showSeconds;
    public boolean compactSeconds;
    public int spacing;
    public int fontScale;
    public int textColor;
    /**
     * Defaults to 24-hour display. There is no getter, so subclasses read this field directly.
     */
    public boolean is24Hour = true;
    public boolean shadowEnabled = true;
    public boolean blinkColon = true;

    @Override
    public void setHour(int hour) {
        this.hour = hour;
    }

    @Override
    public int getHour() {
        return this.hour;
    }

    @Override
    public void setMinute(int minute) {
        this.minute = minute;
    }

    @Override
    public int getMinute() {
        return this.minute;
    }

    @Override
    public void setSecond(int second) {
        this.second = second;
    }

    @Override
    public int getSecond() {
        return this.second;
    }

    @Override
    public void setShowSeconds(boolean showSeconds) {
        this.showSeconds = showSeconds;
    }

    @Override
    public boolean isShowSeconds() {
        return this.showSeconds;
    }

    @Override
    public void setCompactSeconds(boolean flag) {
        this.compactSeconds = flag;
    }

    @Override
    public boolean isCompactSeconds() {
        return this.compactSeconds;
    }

    @Override
    public void setBlinkColon(boolean flag) {
        this.blinkColon = flag;
    }

    @Override
    public boolean isBlinkColon() {
        return this.blinkColon;
    }

    @Override
    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public int getSpacing() {
        return this.spacing;
    }

    @Override
    public void setIs24Hour(boolean is24Hour) {
        this.is24Hour = is24Hour;
    }

    @Override
    public void setShadowEnabled(boolean shadowEnabled) {
        this.shadowEnabled = shadowEnabled;
    }

    @Override
    public boolean isShadowEnabled() {
        return this.shadowEnabled;
    }

    @Override
    public void setFontScale(int fontScale) {
        this.fontScale = fontScale;
    }

    @Override
    public int getFontScale() {
        return this.fontScale;
    }

    @Override
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    @Override
    public int getTextColor() {
        return this.textColor;
    }

    /**
     * Multiplies by the system display density and truncates toward zero. For example, 50 dp at
     * density 1.5 gives 75 px, and 3 dp at 1.5 gives 4 px (4.5 truncated).
     */
    public final int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
