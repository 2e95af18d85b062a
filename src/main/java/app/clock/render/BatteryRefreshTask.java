package app.clock.render;

import com.belriro.deskclock.BatteryMonitor;

import java.util.TimerTask;

/**
 * Runs on the Timer's thread, not the UI thread. It forwards each tick to the monitor.
 */
public final class BatteryRefreshTask extends TimerTask {
    public final BatteryMonitor monitor;

    public BatteryRefreshTask(BatteryMonitor batteryMonitor) {
        this.monitor = batteryMonitor;
    }

    @Override
    public void run() {
        BatteryMonitor.onTimerTick(this.monitor);
    }
}
