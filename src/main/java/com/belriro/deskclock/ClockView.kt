/*
 * A view that paints its background colour and then lets DigitalClockRenderer draw the time; most
 * setters only pass display options on to that renderer. onTimerTick reads the clock in the chosen
 * zone, stores hour, minute and second in the renderer, asks for a redraw, tells the listener when
 * the hour has changed and queues the next tick. renderer and timer are public, so the activity
 * and the tests reach them directly.
 */
package com.belriro.deskclock

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.view.View

import app.clock.render.ClockTickTask
import app.clock.render.DigitalClockRenderer

import java.util.Calendar
import java.util.TimeZone
import java.util.Timer

/**
 * Shows the time with DigitalClockRenderer. The activity starts the first ClockTickTask on timer;
 * each tick schedules the next one at the next whole second while timer is set.
 */
class ClockView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    interface OnTimeListener {
        fun onTick(hour: Int, minute: Int)
    }

    val renderer = DigitalClockRenderer()
    var timer: Timer? = null
    private var listener: OnTimeListener? = null
    private var timeZone: TimeZone = TimeZone.getDefault()
    private var bgColor = Color.BLACK
    // -1 until the first tick, which has no hour before it to signal a change against.
    private var shownHour = -1

    fun setOnTimeListener(listener: OnTimeListener) {
        this.listener = listener
    }

    fun setShowSec(showSec: Boolean) = renderer.setShowSeconds(showSec)

    fun setSmallSec(smallSec: Boolean) = renderer.setCompactSeconds(smallSec)

    fun set24H(is24H: Boolean) = renderer.setIs24Hour(is24H)

    // The dimmed template stands for the unlit segments.
    fun setShowSegment(showSegment: Boolean) = renderer.setShadowEnabled(showSegment)

    fun setBlinkColon(blinkColon: Boolean) = renderer.setBlinkColon(blinkColon)

    fun setTimezone(id: String?) {
        // An id that TimeZone does not know gives GMT rather than an error; the new zone is used
        // from the next tick on.
        timeZone = TimeZone.getTimeZone(id)
    }

    fun setFgColor(color: Int) = renderer.setTextColor(color)

    fun setBgColor(color: Int) {
        bgColor = color
    }

    override fun onDraw(canvas: Canvas) {
        // bgColor is read only here, so setBgColor shows on the next draw; the renderer paints
        // over this fill.
        canvas.drawColor(bgColor)
        renderer.draw(context, canvas)
    }

    companion object {
        /* タイマスレッドから毎秒呼ばれる */
        @JvmStatic
        fun onTimerTick(view: ClockView) {
            // Calendar fields are read in the view's zone, not the device's.
            val now = Calendar.getInstance(view.timeZone)
            val hour = now.get(Calendar.HOUR_OF_DAY)
            val minute = now.get(Calendar.MINUTE)
            view.renderer.setHour(hour)
            view.renderer.setMinute(minute)
            view.renderer.setSecond(now.get(Calendar.SECOND))
            // postInvalidate, unlike invalidate, may be called from the timer's thread.
            view.postInvalidate()
            // For example, shownHour 9 and a tick at 10:00 call onTick(10, 0); a zone change that
            // moves the hour fires it as well.
            if (view.shownHour != -1 && view.shownHour != hour) {
                view.listener?.onTick(hour, minute)
            }
            view.shownHour = hour
            // onPause may cancel the timer while this tick runs; a cancelled timer takes no task.
            try {
                // At 12:00:05.300 the delay is 1000 - 300 = 700 ms, so the next tick lands near
                // 12:00:06.000; the delay is always 1 to 1000 ms.
                view.timer?.schedule(ClockTickTask(view), 1000L - now.get(Calendar.MILLISECOND))
            } catch (e: IllegalStateException) {
            }
        }
    }
}
