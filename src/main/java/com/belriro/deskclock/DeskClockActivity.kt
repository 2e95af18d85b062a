/*
 * Runs a landscape, full-screen clock screen whose display and alert settings are read from shared
 * preferences on every resume, and a tap on the clock layout opens SettingsActivity. Each visit to
 * the foreground is bracketed by onResume and onPause: onResume sets up the clock Timer and, if
 * low-battery sleep is enabled, a battery receiver with its own Timer, and onPause cancels and
 * nulls both, so the two must stay paired. ClockView reports ticks through onTick, which sounds or
 * vibrates. BatteryMonitor reports charge through onBatteryUpdate, which toggles keep-screen-on.
 */
package com.belriro.deskclock

import a.b.k.j
import a.b.k.t

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.WindowManager.LayoutParams
import android.widget.LinearLayout

import app.clock.render.BatteryUpdateTask
import app.clock.render.ClockTickTask
import app.clock.render.ViewIdConstants

import b.b.b.a.a.i
import b.b.b.a.a.u.b_2
import b.b.b.a.a.u.c_2

import java.util.TimeZone
import java.util.Timer

/**
 * Receives callbacks from ClockView and BatteryMonitor, both of which are pointed at this instance
 * in onCreate and onResume.
 */
class DeskClockActivity : j(), ClockView.OnTimeListener, BatteryMonitor.Listener {
    lateinit var clockView: ClockView
    private var batteryMonitor: BatteryMonitor? = null
    /**
     * Holds -1 until a battery report has been applied, 0 while the screen is kept on, and 1 while
     * it may sleep.
     */
    private var lastBatteryState = -1
    /**
     * Set from preferences in onResume and read on each onTick, so a change in settings takes
     * effect on the next resume.
     */
    private var soundEnabled: Boolean = false
    private var vibrationEnabled: Boolean = false
    lateinit var interstitialAd: i

    /**
     * Passed to t.t0 in onCreate, and its one callback ignores its argument.
     */
    object EmptyListener : c_2 {
        override fun a(value: b_2) {}
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sensor landscape allows either landscape direction but never portrait.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE

        setContentView(R.layout.activity_deskclock)

        // Admob SDKの初期化
        t.t0(this, EmptyListener)

        // インタースティシャル広告のインスタンス生成
        interstitialAd = i(this)
        // The same literal is compared against a_5.f below, so the banner logs only when that
        // field holds this exact value.
        interstitialAd.b("ca-app-pub-3940256099942544/1033173712")

        // 広告IDのテスト用判定
        if (interstitialAd.a_5.f == "ca-app-pub-3940256099942544/1033173712") {
            Log.e("DeskClockActivity", "")
            Log.e("DeskClockActivity", "======================================")
            Log.e("DeskClockActivity", " TEST_AD_ID was USED. PLEASE CHECK IT.")
            Log.e("DeskClockActivity", "======================================")
            Log.e("DeskClockActivity", "")
        }

        /* 時計部分をクリックすると設定画面を開く */
        findViewById<LinearLayout>(ViewIdConstants.mainLayout).setOnClickListener {
            Log.i("DeskClockActivity", "Clicked")
            val intent = Intent(this@DeskClockActivity, SettingsActivity::class.java)
            startActivity(intent)
        }

        clockView = findViewById(R.id.clockView)
        clockView.setOnTimeListener(this)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // The flags are set again on each focus gain, because IMMERSIVE lets a swipe bring the
            // bars back and they stay visible until these flags are applied once more.
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE)
        }
    }

    override fun onPause() {
        super.onPause()

        /* タイマ処理の停止と null 化する */
        require(clockView.timer != null)
        // cancel stops any further runs, purge drops the cancelled task from the queue, and
        // nulling the field lets the require in onResume pass on the next resume.
        clockView.timer!!.cancel()
        clockView.timer!!.purge()
        clockView.timer = null
        Log.i("ClockView", "Timer is stopped")

        /* バッテリー監視の停止とnull化 */
        if (batteryMonitor != null) {
            // The receiver is unregistered before the monitor is dropped, so no power broadcast
            // reaches a monitor that is no longer in use.
            unregisterReceiver(batteryMonitor)

            require(batteryMonitor!!.batteryTimer != null)
            batteryMonitor!!.batteryTimer!!.cancel()
            batteryMonitor!!.batteryTimer!!.purge()
            batteryMonitor!!.batteryTimer = null
            Log.i("BatteryMonitor", "Timer is stopped")
            batteryMonitor = null
            // The flag is cleared below, so the first update after resume must apply again.
            lastBatteryState = -1
        }

        // Cleared on every pause, even when the battery branch set no flag, so a paused screen
        // never holds the display on.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onResume() {
        super.onResume()
        /* SharedPreferences 読み出して各種値を反映させる */
        val prefs_key = packageName + "_preferences"
        // packageName plus "_preferences" is the file name used by PreferenceManager's default
        // preferences, so these are the values the settings screen writes.
        val prefs = getSharedPreferences(prefs_key, Context.MODE_PRIVATE)
        clockView.setShowSec(prefs.getBoolean("time_show_sec", resources.getBoolean(R.bool.time_show_sec_default)))
        clockView.setSmallSec(prefs.getBoolean("small_sec", resources.getBoolean(R.bool.small_sec_default)))
        clockView.set24H(prefs.getBoolean("time_24h", resources.getBoolean(R.bool.time_24h_default)))
        clockView.setShowSegment(prefs.getBoolean("show_segment", resources.getBoolean(R.bool.show_segment_default)))
        clockView.setBlinkColon(prefs.getBoolean("blink_colon", resources.getBoolean(R.bool.blink_colon_default)))
        val tz_id: String?
        if (prefs.getBoolean("time_tz_manual", false)) {
            // With manual time zone on but no stored id, this falls back to the device default,
            // which gives the same result as the else branch.
            tz_id = prefs.getString("time_tz", TimeZone.getDefault().id)
        } else {
            tz_id = TimeZone.getDefault().id
        }
        clockView.setTimezone(tz_id)
        clockView.setFgColor(prefs.getInt("text_color", Color.WHITE))
        clockView.setBgColor(prefs.getInt("background_color", Color.BLACK))
        // toHexString of an ARGB int keeps the alpha byte: Color.BLACK, which is 0xFF000000,
        // becomes "#ff000000", and parseColor reads that as opaque black.
        val bgColor = "#${Integer.toHexString(prefs.getInt("background_color", Color.BLACK))}"
        Log.i("DeskClockActivity", "BackgroundColor=$bgColor")
        window.decorView.setBackgroundColor(Color.parseColor(bgColor))

        /* サウンド・バイブレーション通知系 */
        soundEnabled = prefs.getBoolean("notification_sound", resources.getBoolean(R.bool.notification_sound_default))
        vibrationEnabled = prefs.getBoolean("notification_vibration", resources.getBoolean(R.bool.notification_vibration_default))

        /* タイマ生成と設定をする */
        require(clockView.timer == null)
        clockView.timer = Timer()
        // The task is scheduled once with zero delay and no period, and ClockTickTask receives the
        // view that owns this Timer.
        clockView.timer!!.schedule(ClockTickTask(clockView), 0)
        Log.i("ClockView", "Timer is started")

        if (prefs.getBoolean("sleep_when_lowbattery", resources.getBoolean(R.bool.sleep_when_lowbattery_default))) {
            /* BC生成とタイマを作成してバッテリー状態を監視する */
            batteryMonitor = BatteryMonitor()
            // Setting context and listener before registerReceiver and scheduling means the first
            // broadcast or timer run already has a listener to call.
            batteryMonitor!!.context = this
            batteryMonitor!!.listener = this
            val intentFilter = IntentFilter()
            intentFilter.addAction(Intent.ACTION_POWER_CONNECTED)
            intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED)
            registerReceiver(batteryMonitor, intentFilter)

            require(batteryMonitor!!.batteryTimer == null)
            batteryMonitor!!.batteryTimer = Timer()
            batteryMonitor!!.batteryTimer!!.schedule(BatteryUpdateTask(batteryMonitor!!), 0)
            Log.i("BatteryMonitor", "Timer is started")
        } else {
            /* スリープしないようにする */
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            batteryMonitor = null
        }
    }

    override fun onTick(hour: Int, minute: Int) {
        /* 音を発生させる */
        if (soundEnabled) {
            // Errors while looking up or playing the ringtone are only printed, so the vibration
            // step below still runs.
            try {
                val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                val r = RingtoneManager.getRingtone(applicationContext, uri)
                r.play()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /* 振動を発生させる */
        if (vibrationEnabled) {
            val v = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // On API 26 and later, a VibrationEffect lasting 1000 ms at default amplitude is used.
            // Older versions fall back to the plain millisecond overload for the same duration.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                v.vibrate(VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                v.vibrate(1000)
            }
        }
    }

    override fun onBatteryUpdate(context: Context?, isCharging: Boolean, batteryPct: Int) {
        Log.i("DeskClockActivity", "isCharging=${isCharging}, batteryPct=${batteryPct}")
        // Charging at any level, or 20 percent and above, gives state 0. For example, 15 percent
        // while not charging gives 1, and 20 percent gives 0.
        val currentBatteryState = if (isCharging || batteryPct >= 20) 0 else 1
        // Repeated reports in the same state return early, so the window flags change only on a
        // transition. Because of the -1 start, the first report is always applied.
        if (lastBatteryState == currentBatteryState) return
        lastBatteryState = currentBatteryState
        // The window flags are changed through runOnUiThread, because the thread this callback
        // arrives on is decided by BatteryMonitor.
        runOnUiThread {
            if (currentBatteryState == 1) {
                window.clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON)
                announceSleepState(this@DeskClockActivity, "Sleepable")
            } else {
                window.addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON)
                announceSleepState(this@DeskClockActivity, "Non-sleepable")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object {
        /* スリープ状態の通知（処理なし） */
        @JvmStatic
        fun announceSleepState(activity: DeskClockActivity, message: String) {
        }
    }
}
