/*
 * Holds the public state of one area: its label, index, status, flags and exit delay. A nested
 * timer counts an exit delay down in one-second ticks and records how many milliseconds are left.
 */
package com.renvotra.gold.Widget;

import android.os.CountDownTimer;

import com.renvotra.gold.Models.BasicConvertibleObject;

public class WidgetArea extends BasicConvertibleObject {

    public String areaLabel;
    public boolean isAddedToWidget;
    public int areaStatus, areaIndex, exitDelayTimer;
    public boolean inAlarm, inExitDelay, allSelected, enabled;
    public AreaCountDownTimer areaCountDownTimer;

    public static class AreaCountDownTimer extends CountDownTimer {

        public long exitDelayTimeLeft;

        public AreaCountDownTimer(int delay) {
            // delay is in seconds, so 30 gives a 30000 ms countdown with a tick every 1000 ms;
            // exitDelayTimeLeft starts at the full value so it is valid before the first tick.
            super(delay * 1000, 1000);
            exitDelayTimeLeft = delay * 1000;
        }

        @Override
        public void onTick(long l) {
            // Stores the remaining milliseconds before calling setTime, so an override of setTime
            // can read the current value.
            exitDelayTimeLeft = l;
            setTime();
        }

        @Override
        public void onFinish() {
        }

        public void setTime() {

        }
    }
}
