/*
 * Reads the last sticky battery broadcast and passes the charging state and percentage to the
 * listener, both when any broadcast reaches this receiver and on each timer tick. The owner must
 * set context before either path runs, since report dereferences it with !!. Each tick queues the
 * next one itself, so ticks continue only while batteryTimer is set and accepts tasks.
 */
package com.belriro.deskclock

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

import app.clock.render.BatteryUpdateTask

import java.util.Timer

/**
 * Reports the battery to the listener on each BatteryUpdateTask, once a minute while batteryTimer
 * is set, and at once when power is connected or disconnected.
 */
class BatteryMonitor : BroadcastReceiver() {
    interface Listener {
        fun onBatteryUpdate(context: Context?, isCharging: Boolean, batteryPct: Int)
    }

    var context: Context? = null
    var listener: Listener? = null
    var batteryTimer: Timer? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        report()
    }

    /* 最後のバッテリー状態 (sticky broadcast) を読んで通知する */
    private fun report() {
        // A null receiver only fetches the current sticky intent and registers nothing; if none
        // has been sent yet, the listener is not called.
        val status = context!!.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)) ?: return
        val state = status.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
        // A full battery counts as charging too.
        val isCharging = state == BatteryManager.BATTERY_STATUS_CHARGING || state == BatteryManager.BATTERY_STATUS_FULL
        // Integer arithmetic: level 37 with scale 50 gives 3700 / 50 = 74, and level 19 with scale
        // 100 gives 19.
        val batteryPct = status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100 / status.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        listener?.onBatteryUpdate(context, isCharging, batteryPct)
    }

    companion object {
        @JvmStatic
        fun onTimerTick(monitor: BatteryMonitor) {
            monitor.report()
            // onPause may cancel the timer while this tick runs; a cancelled timer takes no task.
            try {
                // The next report comes 60 s after this one.
                monitor.batteryTimer?.schedule(BatteryUpdateTask(monitor), 60 * 1000L)
            } catch (e: IllegalStateException) {
            }
        }
    }
}
