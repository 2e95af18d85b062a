package app.clock.render;

import com.belriro.deskclock.ClockView;

import java.util.TimerTask;

/**
 * Runs on the Timer's thread. Each tick is forwarded to the clock view.
 */
public final class ClockRefreshTask extends TimerTask {
    public final ClockView clockView;

    public ClockRefreshTask(ClockView clockView) {
        this.clockView = clockView;
    }

    @Override
    public void run() {
        ClockView.onTimerTick(this.clockView);
    }
}
