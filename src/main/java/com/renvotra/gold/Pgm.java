/*
 * Models one programmable output of an alarm panel. It keeps its runtime state: on/off/unknown,
 * tamper and supervision-loss flags, and a link to an assigned zone. Label, enable, delay and
 * time-base settings are read from and written to a Config_PGM entry, which the panel constructor
 * finds by index in the panel's configuration. Two countdown timers show remaining time in views
 * the caller supplies. Every cancel and create step is posted to the main looper through a
 * Handler, and each timer clears its own outer field when it finishes. The config-delegating
 * methods dereference _cfgPgm, so they need an entry found at construction or set through
 * config(Config_PGM).
 */
package com.renvotra.gold;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renvotra.gold.Interfaces.IPanel;
import com.renvotra.gold.Serials.Config_PGM;

public class Pgm {
    /**
     * _state starts at 0, which equals PGM_STATE_UNKNOWN, until state(int) is called.
     */
    public static final int PGM_STATE_UNKNOWN = 0;
    public static final int PGM_STATE_ON = 1;
    public static final int PGM_STATE_OFF = 2;
    private int zoneAssignedEepromAddress;
    private int zoneFailDelayAddress;
    private int zoneTimer;
    private int _state;
    private PgmCountDownTimer timeLeft;
    private ZoneCountDownTimer zoneTimeLeft;
    private int _timer;
    private int _labelEepromAddress;
    private int _index;
    /**
     * Starts at -1, outside the three state constants, until set_refState stores a value.
     */
    private int _refState = -1;
    private PNPanel _panel;
    private Config_PGM _cfgPgm;
    private boolean _inTamper;
    private boolean _inSupervisionLost;
    private boolean loadingForWidget;
    public boolean zoneReverseStatus;
    public boolean pgmZoneStatus;
    private boolean widgetZoneTimerHelper;
    private boolean pgmOnIpModule;
    private Zone assignedZone;

    /**
     * Leaves _panel and _cfgPgm null, so a config entry must be supplied through
     * config(Config_PGM) before any delegating getter or setter is used.
     */
    public Pgm(int anIndex,boolean _pgmOnIpModule)
    {
        _index = anIndex;
        pgmOnIpModule =_pgmOnIpModule;
        _state = 0;
        _timer = 0;
    }

    /**
     * pgmOnIpModule is assigned before the branch because it decides which configuration list is
     * searched; if no entry matches, _cfgPgm stays null.
     */
    public Pgm(PNPanel panel, int anIndex, int atEepromAddress,boolean _pgmOnIpModule) {
        _panel = panel;
        _labelEepromAddress = atEepromAddress;
        _index = anIndex;
        pgmOnIpModule =_pgmOnIpModule;
        if(pgmOnIpModule)
        {
            _cfgPgm = findCorrenspondingEntryOnIpModule();
        }
        else {
            _cfgPgm = findCorrenspondingEntry();
        }
        _state = 0;
        _timer = 0;
        if (_cfgPgm != null) {
            _cfgPgm.getStorageIndex();
        }

    }

    public boolean isWidgetZoneTimerHelper() {
        return widgetZoneTimerHelper;
    }

    public void setWidgetZoneTimerHelper(boolean widgetZoneTimerHelper) {
        this.widgetZoneTimerHelper = widgetZoneTimerHelper;
    }

    public int getZoneAssignedEepromAddress() {
        return zoneAssignedEepromAddress;
    }

    void setZoneAssignedEepromAddress(int zoneAssignedAddress) {
        this.zoneAssignedEepromAddress = zoneAssignedAddress;
    }

    public int getZoneFailDelayAddress() {
        return zoneFailDelayAddress;
    }

    public void setZoneFailDelayAddress(int zoneFailDelayAddress) {
        this.zoneFailDelayAddress = zoneFailDelayAddress;
    }

    public boolean isLoadingForWidget() {
        return loadingForWidget;
    }

    public void setLoadingForWidget(boolean loadingForWidget) {
        this.loadingForWidget = loadingForWidget;
    }

    public int getZoneTimer() {
        return zoneTimer;
    }

    public void setZoneTimer(int zoneTimer) {
        this.zoneTimer = zoneTimer;
    }

    public boolean isZoneReverseStatus() {
        return zoneReverseStatus;
    }

    public void setZoneReverseStatus(boolean zoneReverseStatus) {
        this.zoneReverseStatus = zoneReverseStatus;
    }
    public boolean isPgmZoneStatus() {
        return pgmZoneStatus;
    }

    /**
     * Writes pgmZoneStatus; only the parameter name matches the reverse-status setter.
     */
    public void setPgmZoneStatus(boolean zoneReverseStatus) {
        this.pgmZoneStatus = zoneReverseStatus;
    }

    public int state() {
        return _state;
    }

    public void state(int s) {
        _state = s;
    }

    public int get_refState() {
        return _refState;
    }

    public void set_refState(int _refState) {
        this._refState = _refState;
    }

    public int timer() {
        return _timer;
    }

    public void timer(int t) {
        _timer = t;
    }

    public PNPanel panel() {
        return _panel;
    }

    public boolean inTamper() {
        return _inTamper;
    }

    /**
     * Returns true only when the flag actually changes, so callers can act on transitions: false
     * then true returns true, while true then true returns false and leaves the field as it is.
     */
    public boolean inTamper(boolean f) {
        if (f != _inTamper) {
            _inTamper = f;
            return true;
        }
        return false;
    }

    public boolean inSupervisionLost() {
        return _inSupervisionLost;
    }

    /**
     * Same change-detection rule as inTamper(boolean): true only when the stored value flips.
     */
    public boolean inSupervisionLost(boolean f) {
        if (f != _inSupervisionLost) {
            _inSupervisionLost = f;
            return true;
        }
        return false;
    }

    /**
     * Linear scan that returns the first entry whose storage index equals _index, or null if none
     * matches; it reads _panel._config without a null check, so a panel with a loaded config is
     * required.
     */
    private Config_PGM findCorrenspondingEntry() {
        for (Config_PGM destPgm : _panel._config.pgms) {
            if(destPgm.getStorageIndex() == _index) {
                return destPgm;
            }
        }
        return null;
    }

    /**
     * IP-module entries are numbered from zero while this output's index is offset by 32, so
     * _index 35 matches storage index 3. Returns null when the panel, its config or the list is
     * absent.
     */
    private Config_PGM findCorrenspondingEntryOnIpModule() {
        if(_panel!=null && _panel._config !=null && _panel._config.pgmsFromIpModule!=null)
        {
            for (Config_PGM destPgm : _panel._config.pgmsFromIpModule) {
                if(destPgm.getStorageIndex() == _index-32) {
                    return destPgm;
                }
            }
        }

        return null;
    }

    public int labelEepromAddress() {
        return this._labelEepromAddress;
    }

    public int index() {
        return _index;
    }

    public Config_PGM config() {
        return _cfgPgm;
    }

    public void config(Config_PGM pgmCfg) {
        _cfgPgm = pgmCfg;
    }

    /**
     * Converts the raw label bytes held by the config entry into a String through PNLanguageUtil.
     */
    public String getLabel() {
        return PNLanguageUtil.GetString(_cfgPgm.getLabelRaw());
    }

    public byte[] getLabelRaw() {
        return _cfgPgm.getLabelRaw();
    }

    public void setLabel(byte[] Label) {
        _cfgPgm.setLabel(Label);
    }

    public int labelBC() {
        return _cfgPgm.getLabelBC();
    }

    /**
     * A block counter of exactly 0xFFFF is stored as 0x10000; every other value is stored
     * unchanged.
     */
    public void setLabel(byte[] Label, int aBlockCounter) {
        _cfgPgm.setLabel(Label);
        if (aBlockCounter == 0xFFFF)
            aBlockCounter++;
        _cfgPgm.setLabelBC(aBlockCounter);
    }

    public boolean isEnabled() {
        return _cfgPgm.isEnabled();
    }

    public void setEnabled(boolean f) {
        _cfgPgm.setEnabled(f);
    }

    public boolean isChecked() {
        return _cfgPgm.isChecked();
    }

    public void setChecked(boolean f) {
        _cfgPgm.setChecked(f);
    }

    public int getStorageIndex() {
        return _cfgPgm.getStorageIndex();
    }

    public int delay() {
        return _cfgPgm.getDelay();
    }
    public void delay(int value)
    {
        _cfgPgm.setDelay(value);
    }

    public PGMTimeBase timeBase() {
        return _cfgPgm.getTimeBase();
    }
    public void timeBase(PGMTimeBase value)
    {
        _cfgPgm.setTimeBase( value);
    }

    public byte getOptionByte() {
        return _cfgPgm.get_optionByte();
    }

    public void setOptionByte(byte _optionByte) {
        this._cfgPgm.set_optionByte(_optionByte);
    }

    public boolean isTimerEnabled() {
        return config().isTimerEnabled();
    }

    public void setTimerEnabled(boolean timerEnabled) {
        config().setTimerEnabled(timerEnabled);
    }

    public PgmCountDownTimer getTimeLeft() {
        return timeLeft;
    }

    /**
     * Reuses the TextView of the running timer, if any, so a replacement timer keeps drawing into
     * the same view. fromWidget selects the caller's Context for the Handler instead of the panel
     * module's context.
     */
    public void setTimeLeft(final int time, boolean fromWidget, Context context) {
        TextView finalTextView = null;
        if (timeLeft != null)
            finalTextView = timeLeft.getTextView();

        if (fromWidget)
            setTimeLeftForWidgetWithoutLogin(context, time, finalTextView);
        else
            setTimeLeft(time, finalTextView);

    }

    public ZoneCountDownTimer getZoneTimeLeft() {
        return zoneTimeLeft;
    }

    /**
     * Carries the running zone timer's text view and both checkboxes over to the replacement; when
     * no zone timer exists, all three are passed as null and no view gets attached.
     */
    public void setZoneTimeLeft(final int time, boolean fromWidget, Context context) {
        TextView finalTextView = null;
        CheckBox finalPgmCB = null;
        CheckBox finalZoneCB = null;
        if (zoneTimeLeft != null) {
            finalTextView = zoneTimeLeft.getTextView();
            finalPgmCB = zoneTimeLeft.getpgmCbView();
            finalZoneCB = zoneTimeLeft.getZoneCbView();
        }

        if (fromWidget)
            setZoneTimeLeftForWidgetWithoutLogin(context, time, finalTextView, finalPgmCB, finalZoneCB);
        else
            setZoneTimeLeft(time, finalTextView, finalPgmCB, finalZoneCB, false);

    }

    /**
     * Does nothing unless the panel, cast to IPanel, reports PGM timer support. A request within 3
     * seconds of the running timer's remaining time is dropped: with 58,400 ms left, a 60 s
     * request differs by 1,600 ms and is ignored, while 65 s differs by 6,600 ms and restarts the
     * timer.
     */
    public void setTimeLeft(final int time, TextView finalTextView) {
        if (((IPanel) panel()).supportsPgmTimers()) {
            Handler mainHandler = new Handler(panel()._module._context.getMainLooper());
            if (timeLeft != null) {
                if (Math.abs((timeLeft.timeLeftInner) - (time * 1000)) < 3000) {
                    return; //ignore a request close to the running timer
                } else {
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (timeLeft != null)
                                timeLeft.cancel();
                        }
                    };
                    // The cancel is posted before the create runnable below; a Handler runs posts
                    // on one looper in order, so the old timer is cancelled before the field is
                    // replaced.
                    mainHandler.post(myRunnable);
                }
            }


            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    // A timer is created and started even for time 0, but the view is attached
                    // only for a nonzero time, so a zero request leaves the previous view unbound.
                    timeLeft = new PgmCountDownTimer(time);
                    timeLeft.start();
                    try {
                        if (timeLeft != null && time != 0) {
                            if (finalTextView != null)
                                timeLeft.setTextView(finalTextView);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            mainHandler.post(myRunnable);
        }


    }

    /**
     * Same throttle-then-replace sequence as setTimeLeft(int, TextView). The Handler comes from
     * the caller's Context rather than the panel module, and there is no supportsPgmTimers check.
     */
    public void setTimeLeftForWidgetWithoutLogin(Context context, final int time, TextView finalTextView) {

        Handler mainHandler = new Handler(context.getMainLooper());
        if (timeLeft != null) {
            if (Math.abs((timeLeft.timeLeftInner) - (time * 1000)) < 3000) {
                return; //ignore a request close to the running timer
            } else {
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (timeLeft != null)
                            timeLeft.cancel();
                    }
                };
                mainHandler.post(myRunnable);
            }
        }


        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                timeLeft = new PgmCountDownTimer(time);
                timeLeft.start();
                try {
                    if (timeLeft != null && time != 0) {
                        if (finalTextView != null)
                            timeLeft.setTextView(finalTextView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mainHandler.post(myRunnable);
    }

    /**
     * Widget variant of the zone timer: it applies the same 3-second throttle against
     * zoneTimeLeftInner and always passes shortCut false, so on finish the checkboxes get button
     * drawables rather than backgrounds.
     */
    public void setZoneTimeLeftForWidgetWithoutLogin(Context context, final int time, TextView finalTextView, final CheckBox finalPgmCB, final CheckBox finalZoneCB) {
        Handler mainHandler = new Handler(context.getMainLooper());
        if (zoneTimeLeft != null) {

            if (Math.abs((zoneTimeLeft.zoneTimeLeftInner) - (time * 1000)) < 3000) {
                return; //ignore a request close to the running timer
            } else {
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (zoneTimeLeft != null)
                            zoneTimeLeft.cancel();
                    }
                };
                mainHandler.post(myRunnable);
            }
        }


        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                zoneTimeLeft = new ZoneCountDownTimer(time);
                zoneTimeLeft.start();
                try {
                    if (zoneTimeLeft != null && time != 0) {
                        if (finalTextView != null)
                            zoneTimeLeft.setTextView(finalTextView, finalPgmCB, finalZoneCB, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mainHandler.post(myRunnable);
    }

    /**
     * Unlike the other setters there is no 3-second threshold: any existing zone timer is
     * cancelled and replaced. shortCut is handed to the new timer, where it picks background
     * resources or button drawables when the timer finishes.
     */
    public void setZoneTimeLeft(final int time, TextView finalTextView, CheckBox finalPgmCB, CheckBox finalZoneCB, final boolean shortCut) {
        Handler mainHandler = new Handler(panel()._module._context.getMainLooper());
        if (zoneTimeLeft != null) {
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    if (zoneTimeLeft != null)
                        zoneTimeLeft.cancel();
                }
            };
            mainHandler.post(myRunnable);
        }


        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                zoneTimeLeft = new ZoneCountDownTimer(time);
                zoneTimeLeft.start();
                try {
                    if (zoneTimeLeft != null && time != 0) {
                        if (finalTextView != null)
                            zoneTimeLeft.setTextView(finalTextView, finalPgmCB, finalZoneCB, shortCut);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mainHandler.post(myRunnable);
    }


    public boolean isPgmOnIpModule() {
        return pgmOnIpModule;
    }

    public void setPgmOnIpModule(boolean pgmOnIpModule) {
        this.pgmOnIpModule = pgmOnIpModule;
    }

    public Zone getAssignedZone() {
        return assignedZone;
    }

    public void setAssignedZone(Zone assignedZone) {
        this.assignedZone = assignedZone;
    }

    /**
     * Time-base codes 0 to 3; Get returns the raw code held by each constant.
     */
    public enum PGMTimeBase {
        pgmInSec(0x0), pgmIn100MSec(0x1), pgmInMin(0x2), pgmInHour(0x3);
        private int _tb;

        PGMTimeBase(int tb) {
            _tb = tb;
        }

        public int Get() {
            return _tb;
        }
    }

    /**
     * Non-static inner class, so onFinish can clear the enclosing Pgm's timeLeft field.
     */
    public class PgmCountDownTimer extends CountDownTimer {
        private long timeLeftInner;
        private TextView textView;

        public PgmCountDownTimer(int time) {
            // Counts down the whole duration with a tick every 1000 ms; timeLeftInner is seeded
            // with the full length so the throttle check in the setters works before the first
            // tick.
            super(time * 1000, 1000);

            timeLeftInner = time * 1000;
        }

        public TextView getTextView() {
            return textView;
        }

        /**
         * Attaching a view draws the current remaining time at once instead of waiting up to a
         * second for the next tick.
         */
        public void setTextView(TextView textView) {
            this.textView = textView;
            setTime();
        }

        public long getTimeLeftInner() {
            return timeLeftInner;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            timeLeftInner = millisUntilFinished;
            setTime();
        }

        /**
         * Formats as HH:MM:SS with hours unwrapped: 3,725,000 ms gives hours 1, minutes 62 % 60 =
         * 2 and seconds 3725 % 60 = 5, shown as "01:02:05".
         */
        public void setTime() {
            if (textView != null) {
                long hours = (timeLeftInner / 3600000);
                long minutes = ((timeLeftInner / (60000)) % 60);
                long seconds = (timeLeftInner / 1000) % 60;
                textView.setText(UtilsKt.stringFormat("%02d", hours) + ":"
                        + UtilsKt.stringFormat("%02d", minutes) + ":" + UtilsKt.stringFormat("%02d", seconds));
            }
        }

        /**
         * Clearing the outer field means the next setTimeLeft sees no running timer and skips both
         * the throttle and the cancel step.
         */
        @Override
        public void onFinish() {
            if (textView != null) {
                textView.setText("00:00:00");
            }
            timeLeft = null;
        }

    }

    /**
     * Zone countdown; besides showing the time, its finish step restores the PGM and zone
     * checkboxes it was given.
     */
    public class ZoneCountDownTimer extends CountDownTimer {
        public long zoneTimeLeftInner;
        private TextView zoneTimerTextView;
        private CheckBox pgmButtonImageView;
        private CheckBox zoneButtonImageView;
        private boolean shortCut;

        public ZoneCountDownTimer(int time) {
            super(time * 1000, 1000);

            zoneTimeLeftInner = time * 1000;
        }

        public TextView getTextView() {
            return zoneTimerTextView;
        }

        public CheckBox getpgmCbView() {
            return pgmButtonImageView;
        }

        public CheckBox getZoneCbView() {
            return zoneButtonImageView;
        }

        public void setTextView(TextView textView, CheckBox pgmCbView, CheckBox zoneCbView, boolean shortCut) {
            this.zoneTimerTextView = textView;
            this.pgmButtonImageView = pgmCbView;
            this.zoneButtonImageView = zoneCbView;
            this.shortCut = shortCut;
            setTime();
        }

        public long getZoneTimeLeftInner() {
            return zoneTimeLeftInner;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            zoneTimeLeftInner = millisUntilFinished;
            setTime();
        }

        /**
         * Shows only MM:SS, with minutes wrapped mod 60, so 3,725,000 ms is shown as "02:05" and
         * the hour is dropped.
         */
        public void setTime() {
            if (zoneTimerTextView != null) {
                long minutes = ((zoneTimeLeftInner / (60000)) % 60);
                long seconds = (zoneTimeLeftInner / 1000) % 60;
                zoneTimerTextView.setText(UtilsKt.stringFormat("%02d", minutes) + ":" + UtilsKt.stringFormat("%02d", seconds));
            }
        }

        @Override
        public void onFinish() {
            if (zoneTimerTextView != null) {
                zoneTimerTextView.setText("");
                // The output counts as consistent when it is ON and the zone's open flag differs
                // from the reverse flag, or OFF and they are equal. With reverse false, ON with
                // the zone open gets the normal selector, while ON with the zone closed gets
                // pgm_on_error. This branch dereferences the assigned zone and the PGM checkbox.
                if (state() == Pgm.PGM_STATE_ON && getAssignedZone().open() != isZoneReverseStatus() || state() == Pgm.PGM_STATE_OFF && getAssignedZone().open() == isZoneReverseStatus()) {
                    // shortCut chooses setBackgroundResource, and otherwise the checkbox button
                    // drawable is replaced; the same split applies to the error images and the
                    // zone checkbox below.
                    if(shortCut)
                    {
                        pgmButtonImageView.setBackgroundResource(R.drawable.new_pgm_on_off_selector);
                    }
                    else {
                        pgmButtonImageView.setButtonDrawable(R.drawable.new_pgm_on_off_selector);

                    }
                }
                else {
                    if(shortCut)
                    {
                        pgmButtonImageView.setBackgroundResource(state() == Pgm.PGM_STATE_ON ? R.drawable.pgm_on_error : R.drawable.pgm_off_error);
                    }else {
                        pgmButtonImageView.setButtonDrawable(state() == Pgm.PGM_STATE_ON ? R.drawable.pgm_on_error : R.drawable.pgm_off_error);
                    }
                }
                // The zone checkbox is checked exactly when the zone's open flag differs from the
                // reverse flag, the same comparison used for the PGM consistency check.
                zoneButtonImageView.setChecked(isZoneReverseStatus() == getAssignedZone().open() ? false : true);
                if (shortCut)
                    zoneButtonImageView.setBackgroundResource(R.drawable.new_zone_open_closed_timer_selector);
                else
                    zoneButtonImageView.setButtonDrawable(R.drawable.new_zone_open_closed_timer_selector);

            }
            // Cleared whether or not a view was attached, so the next zone timer request starts
            // without cancelling anything.
            zoneTimeLeft = null;
        }


    }
}
