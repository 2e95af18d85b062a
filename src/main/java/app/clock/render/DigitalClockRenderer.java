/*
 * Draws a digital clock face onto a Canvas. draw builds the time string and a same-width template
 * of 8s, sets aside side columns for AM/PM and compact seconds, and passes each box to
 * drawTextInRect. That method sizes the text with fitFontSize's binary search, right-aligns it,
 * centres it vertically, and returns the box the main time took, so the AM/PM and seconds boxes
 * can line up with it.
 */
package app.clock.render;

import a.b.k.t;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;
import android.util.Size;
import android.util.TypedValue;

import com.belriro.deskclock.R;

public class DigitalClockRenderer extends BaseClockState {
    /**
     * The font is sized from the template, not the text, so empty or shorter text lands where the
     * matching template digits would. The returned rect keeps rect's horizontal span and runs from
     * the baseline minus the glyph height down to the baseline.
     */
    public final Rect drawTextInRect(String template, String text, Canvas canvas, Rect rect, Paint paint) {
        Size size = new Size(rect.width(), rect.height());
        Log.v("DigitalClockRenderer", "r=" + rect + ", boxSize=" + size);
        paint.setTextSize(dpToPx(fitFontSize(this, size, paint, template, 0, 8, null)));
        Rect bounds = new Rect();
        paint.getTextBounds(template, 0, template.length(), bounds);
        Rect result = new Rect(rect);
        // Example: a box with top 0 and height 200, and template bounds of height 100 with top
        // -100, puts the baseline at 150, so the result covers 50 to 150.
        result.top = ((((rect.height() - bounds.height()) / 2) - bounds.top) + rect.top) - bounds.height();
        result.bottom = result.top + bounds.height();
        if (isShadowEnabled()) {
            // Draw the template dimmed behind the text, like unlit segments
            int color = paint.getColor();
            paint.setColor(Color.rgb(32, 32, 32));
            canvas.drawText(template, rect.width() - bounds.width() - bounds.left + rect.left, (rect.height() - bounds.height()) / 2 - bounds.top + rect.top, paint);
            paint.setColor(color);
        }
        if (text.length() > 0) {
            canvas.drawText(text, rect.width() - bounds.width() - bounds.left + rect.left, (rect.height() - bounds.height()) / 2 - bounds.top + rect.top, paint);
        }
        return result;
    }

    @Override
    public void draw(Context context, Canvas canvas) {
        int hour = getHour();
        // A null canvas fails before any drawing. A null typeface, which a restricted context
        // always gives, fails the same way at the end with nothing drawn.
        if (canvas == null) {
            throw new NullPointerException();
        }
        int left;
        String timeText;
        String template;
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Typeface typeface = context.isRestricted() ? null : t.B0(context, R.font.belriro7digit2, new TypedValue(), 0, null, null, false);
        if (typeface != null) {
            paint.setTypeface(typeface);
            // Only the local copy changes, so the stored hour still tells AM from PM below. For
            // example, 15 is shown as 03, and both 0 and 12 as 12.
            if (!this.is24Hour && getHour() > 12) {
                hour -= 12;
            } else if (!this.is24Hour && getHour() == 0) {
                hour = 12;
            }
            if (isShowSeconds() && !isCompactSeconds()) {
                timeText = String.format("%02d:%02d:%02d", hour, getMinute(), getSecond());
                template = "88:88:88";
            } else if (!isBlinkColon() || getSecond() % 2 != 1) {
                timeText = String.format("%02d:%02d", hour, getMinute());
                template = "88:88";
            } else {
                timeText = String.format("%02d;%02d", hour, getMinute());
                template = "88:88";
            }
            String secondsText;
            boolean smallSeconds = isShowSeconds() && isCompactSeconds();
            if (smallSeconds) {
                // Takes 50 dp on the right for compact seconds and 50 dp on the left for AM/PM. At
                // density 2 on a 1000 px canvas with both on, the time box spans 100 to 900 px.
                width -= dpToPx(50);
                secondsText = String.format("%02d", getSecond());
            } else {
                secondsText = "";
            }
            boolean twelveHour = !this.is24Hour;
            if (twelveHour) {
                width -= dpToPx(50);
                left = dpToPx(50);
            } else {
                left = 0;
            }
            paint.setColor(getTextColor());
            Rect rect = new Rect();
            rect.left = left;
            int right = left + width;
            rect.right = right;
            rect.top = 0;
            rect.bottom = canvas.getHeight();
            Rect textRect = drawTextInRect(template, timeText, canvas, rect, paint);
            if (twelveHour) {
                String amText;
                String pmText;
                // Reads the field rather than the adjusted local copy, so stored hours 12 to 23
                // show PM.
                if (this.hour >= 12) {
                    amText = "";
                    pmText = "PM";
                } else {
                    amText = "AM";
                    pmText = "";
                }
                int middle = height / 2;
                // AM goes in the upper part of the left column and PM in the lower part, both
                // bounded by the main text's top and bottom. The empty one still shows its shadow
                // template.
                drawTextInRect("88", amText, canvas, new Rect(0, textRect.top, dpToPx(50), middle), paint);
                drawTextInRect("88", pmText, canvas, new Rect(0, middle, dpToPx(50), textRect.bottom), paint);
            }
            if (secondsText.length() > 0) {
                // Fits "88" into the leftover right column at the main text's height. The
                // resulting digit height then places the seconds box so its bottom meets the main
                // text's baseline.
                int secondsSize = fitFontSize(this, new Size(canvas.getWidth() - width - left, textRect.height()), paint, "88", 0, 8, null);
                paint.setTextSize(dpToPx(secondsSize));
                Rect digitBounds = new Rect();
                paint.getTextBounds("88", 0, "88".length(), digitBounds);
                Rect secondsRect = new Rect(right, textRect.bottom - digitBounds.height(), canvas.getWidth(), textRect.bottom);
                drawTextInRect("88", secondsText, canvas, secondsRect, paint);
            }
            return;
        }
        throw new NullPointerException();
    }

    public static int fitFontSize(DigitalClockRenderer renderer, Size size, Paint paint, String text, int maxSize, int defaultsMask, Object unused) {
        // Bit 8 of the mask replaces maxSize with 500. Without it, a maxSize of 1 or less skips
        // the loop and 1 is returned.
        if ((defaultsMask & 8) != 0) {
            maxSize = 500;
        }
        Rect bounds = new Rect();
        int low = 1;
        int high = maxSize;
        int iterations = 0;
        // Binary search for the largest text size that still fits the box
        while (low < high) {
            // low counts as fitting and high as not, and the loop stops once they are adjacent. So
            // maxSize is never tried, and 1 is returned even when nothing fits. Example: searching
            // 1 to 500 for a box that fits up to 120 ends with low 120 and high 121.
            int mid = (low + high) / 2;
            if (mid == low) {
                break;
            }
            // The paint keeps the last size tried, which can differ from the result, so callers
            // set the text size again afterwards.
            paint.setTextSize(renderer.dpToPx(mid));
            paint.getTextBounds(text, 0, text.length(), bounds);
            if (bounds.width() <= size.getWidth() && bounds.height() <= size.getHeight()) {
                low = mid;
            } else {
                high = mid;
            }
            iterations++;
        }
        Log.v("DigitalClockRenderer", "FontSize=" + low + " (nr=" + iterations + ") size=(" + size.getWidth() + "," + size.getHeight() + ") r=(" + bounds.width() + "," + bounds.height() + ")");
        return low;
    }
}
