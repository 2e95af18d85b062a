/*
 * Contract between the clock code and a renderer: callers set the time fields and display flags
 * through setters, then draw paints them onto a Canvas using a Context. The 24-hour setting can
 * only be written here, since it has no matching getter.
 */
package app.clock.render;

import android.content.Context;
import android.graphics.Canvas;

public interface ClockState {
    void draw(Context context, Canvas canvas);

    boolean isBlinkColon();

    boolean isCompactSeconds();

    boolean isShadowEnabled();

    boolean isShowSeconds();

    int getFontScale();

    int getHour();

    int getMinute();

    int getSecond();

    int getSpacing();

    int getTextColor();

    void setBlinkColon(boolean blinkColon);

    void setCompactSeconds(boolean compactSeconds);

    void setFontScale(int fontScale);

    void setHour(int hour);

    void setIs24Hour(boolean is24Hour);

    void setMinute(int minute);

    void setSecond(int second);

    void setShadowEnabled(boolean shadowEnabled);

    void setShowSeconds(boolean showSeconds);

    void setSpacing(int spacing);

    void setTextColor(int textColor);
}
