package com.renvotra.gold;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.renvotra.gold.Activities.PGM_Edit_Activity;
import com.renvotra.gold.Dialogs.AreaControlSystemFragment;
import com.renvotra.gold.Interfaces.IInfo;
import com.renvotra.gold.Interfaces.IPanel;
import com.renvotra.gold.Managers.BackgroundBatteryDrainManager;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.AreaControlModel;
import com.renvotra.gold.Models.SitesFromDbModel;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import org.json.JSONException;

import timber.log.Timber;

public class TabMainPanel extends InsightBaseActivity implements View.OnClickListener{


    private RefresherThread refreshThread = null;
    private PNNeware module = null;
    int mModuleLoginStatus;


    private Handler messageHandler;



    private boolean dualMode ;

    private SitesFromDbModel chosenSiteGlobal;



    private IInfo currAlarmStatusObject = null;

    /**
     * Any change in the door-unlock adapter refreshes the badges. Invalidation is ignored.
     */
    private class DoorUnlockAdapterDataSetObserver extends DataSetObserver
    {
        @Override
        public void onChanged() {
            refreshBadges();
        }

        @Override
        public void onInvalidated() {

        }
    }


    /* Connect to the security system */
    public class ConnectTask extends AsyncTask<SitesFromDbModel, Integer, Integer> {


        private boolean cancelled = false;
        private boolean successful = false;

        protected void onPreExecute() {
            super.onPreExecute();
            Timber.e("LOGIN * CONNECT TASK START * " + Calendar.getInstance().getTimeInMillis());
            if (module != null) {
                Log.d("it's onPreExecute", "executed");
                Timber.e("MODULE LOGIN * connect task started");

                mModuleLoginStatus = AsyncTask.Status.RUNNING.ordinal();


            }
        }

        protected Integer doInBackground(SitesFromDbModel... chosenSite) {

            final SitesFromDbModel preparedSite = preProcessSite(chosenSite[0]);


            if (preparedSite == null) {
                return 0;
            }


            if (module == null) return 0;



            try {
                if (module.connect()) {

                    Log.d(TabMainPanel.class.getSimpleName(), "CONNECTED !!!! error=" + (module._error == 0 ? "Ok" : getString(module._error)));

                    // Success requires both a true return from connect and a zero error code.
                    successful = module._error == 0;
                } else {
                    Log.e(TabMainPanel.class.getSimpleName(), "CONNECT -   error=" + module._error + " msg=" + (module._error == 0 ? "wtf !!! error = 0" : getString(module._error)));

                    // Reporting the failure and clearing moduleConnected together make PollStatus
                    // release its wait on the 2305 path.
                    sendIp150CommunicationFinished(false, true);
                    module._socket.moduleConnected = false;

                    // some how it happened that module._error was 0, so just for safety
                    if (module._error == 0) {
                        module._error = 2305;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                sendIp150CommunicationFinished(false, true);
            }
            // The error code is the task result. onPostExecute compares it with 0 and 2306.
            return module._error;
        }

        @Override
        protected void onCancelled() {
            Log.d("CONN"," onCancelled()...");
            if (module == null) return;
            // Clearing the error keeps a cancelled login from leaving a non-zero code behind.
            module._error = 0;
            cancelled=true;
            onModuleLoginFinish();
        }

        protected void onPostExecute(Integer result) {

            onModuleLoginFinish();

            // The result is module._error from doInBackground. 0 and 2306 take the full post-login
            // path, and dual mode always does. 2306 skips starting the refresh thread.
            if (result == 2306 || result == 0 || dualMode) {
                if (!dualMode ) {
                    if (successful) {
                        dimConfigPortraitForSiteWithoutCameras(false);
                    }

                } else {
                    if(successful) {
                        checkIFPGMsStoredInDB();
                        initPGMsLV();
                    }
                }

                if (module == null) return;

                // Either cancel flag suppresses the panel status setup. The error is reset so
                // nothing is reported for a cancelled login.
                if (cancelled || isCancelled()) {
                    module._error = 0;
                } else {
                    currAlarmStatusObject = module._panel;
                    module._panel.setLabel(TranslationManager.getString(R.string.AllAreas));

                    try {
                        //  Start refreshing the alarm status - the all zones/partitions indicator
                        if (result != 2306 && refreshThread.isRunning()) {
                            refreshThread = new RefresherThread(messageHandler, true, 5000);
                            BackgroundBatteryDrainManager.getInstance().setRefreshThread(refreshThread);
                        }
                        if (result != 2306)
                            refreshThread.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (successful) {
                        sendIp150CommunicationFinished(true, false);
                        dataSource.updateUserCode(RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getUserCode(), RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getId());
                        saveSiteDetailsToDB();


                        // This needs _panel to implement IPanel. For panels that support zone
                        // assignment, the stored zone configuration for this site is removed, and
                        // a JSON error is only logged.
                        if (((IPanel) module._panel).supportZoneAssignment()) {
                            try {
                                PGM_Edit_Activity.removeZoneConfigurationFromSite(TabMainPanel.this, chosenSiteGlobal.getSiteUserId());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
            } else {
                // Any other result still starts polling. A thread that was already started throws
                // IllegalThreadStateException, which is ignored.
                try {
                    refreshThread.start();
                } catch (Exception e) { /* catch exception of a already started thread */ }
            }


        }



        /**
         * Returns the site unchanged. A null site makes doInBackground return 0, which
         * onPostExecute treats like a clean result.
         */
        private SitesFromDbModel preProcessSite(SitesFromDbModel chosenSite)
        {
            final SitesFromDbModel preparedSite = chosenSite;


            return preparedSite;


        }


    }

    /**
     * Polls panel status on its own thread and reports each outcome through
     * sendIp150CommunicationFinished. The handler is held weakly so the thread does not keep it
     * alive.
     */
    public class RefresherThread extends Thread {
        private int _msautoUpdateDelay = 5000;
        private WeakReference<Handler> _messageHandler;

        private int failsInARow=0;

        int getFailsInARow() {
            return failsInARow;
        }

        void setFailsInARow(int failsInARow) {
            this.failsInARow = failsInARow;
        }

        RefresherThread(Handler messageHandler, boolean autoUpdate, int msAutoUpdateDelay) {
            Log.d(TabMainPanel.this.getClass().getName(), "new refresh thread created");
            this._messageHandler = new WeakReference<>(messageHandler);
            this._msautoUpdateDelay = msAutoUpdateDelay;
        }

        private int holdBackGrowRate = 5;

        public int getHoldBackGrowRate() {
            return holdBackGrowRate;
        }

        public void setHoldBackGrowRate(int holdBackGrowRate) {
            this.holdBackGrowRate = holdBackGrowRate;
        }

        private int holdBackCoefficient = 1;

        public int getHoldBackCoefficient() {
            return holdBackCoefficient;
        }

        public void setHoldBackCoefficient(int holdBackCoefficient) {
            this.holdBackCoefficient = holdBackCoefficient;
        }

        public boolean Update() {

            Timber.e("UPDATING REFRESH THREAD..");
            try {
                if (module == null) {
                    sendIp150CommunicationFinished(false, false);
                    return false;
                }

                if (!module._panel.readSystemStatus()) {
                    Log.e("Main Thread ERROR", "readSystemStatus error");
                    // A failed read that left no code gets UnknownresultcodeCOLON. Checks that
                    // treat 0 as success therefore see a failure, and PollStatus can show it.
                    if (module._error == 0) module._error = R.string.UnknownresultcodeCOLON;
                    sendIp150CommunicationFinished(false, true);
                    return false;
                }

                refreshPGMsStatus();

                // The fail counter resets only after a successful status read and PGM refresh.
                failsInARow = 0;
                sendIp150CommunicationFinished(true, false);
            } catch (Exception e) {
                if (module != null) {
                    if (module._error == 0) module._error = R.string.UnknownresultcodeCOLON;
                }
                Log.e("Update", "exception:");
                e.printStackTrace();
                sendIp150CommunicationFinished(false, true);
                return false;
            } finally {
                try {
                    // The sleep is in finally, so every Update call waits _msautoUpdateDelay, even
                    // after a failure or an early return. This paces the PollStatus loop.
                    Thread.sleep(_msautoUpdateDelay);
                } catch (InterruptedException e) {
                    module._error = 0;
                    e.printStackTrace();
                    sendIp150CommunicationFinished(false, true);
                }
            }

            return true;
        }

        private void PollStatus() {
            try {
                Log.d("Main Thread", "WATCHING>>>>>>>>>>>>>>>>>>>>>>>>");
                Thread.sleep(2);

                // Wait for reading the system information
                Log.e("TabMainPanel", "hookup="+module._error+ " msg="+ module._socket.moduleConnected);
                // When connect failed without its own code, ConnectTask stored 2305 and cleared
                // moduleConnected. Counting down _systemMonitoringStatus here lets the await below
                // return instead of blocking on a connection that is already down.
                if (module._error == 2305 && !module._socket.moduleConnected)
                {
                    module._panel._systemMonitoringStatus.countDown();
                    Log.e("TabMainPanel", "hookup= _systemMonitoringStatus.countDown()");
                }

                module._panel._systemMonitoringStatus.await();

                // 2305 is tolerated alongside 0, so polling still starts after a failed connect.
                // Any other code reports failure, ends the login and leaves the method.
                if (module._error != 0 && module._error != 2305) {
                    Log.e("Main Thread ERROR", "waiting for SYSTEM_MONITORING_STARTED failed");
                    sendIp150CommunicationFinished(false, false);
                    onModuleLoginFinish();
                    return;
                }

                // Thread.interrupted() clears the interrupt flag, so this log consumes any pending
                // interrupt before the loop condition checks it.
                Log.d("Thread Status", " " + Thread.interrupted());

                // Each pass runs one Update and then checks the raw socket. The loop ends on
                // interrupt, on the first back press, or when setRunning(false) is called.
                while (!Thread.interrupted()&& !doubleBackToExitPressedOnce && isRunning()) {


                    try {
                        Update();

                        if (module._socket.socket != null) {
                            boolean isModuleConnected = module._socket.socket.isConnected();
                            if (!isModuleConnected) {
                                sendIp150CommunicationFinished(false, true);
                            }
                        }

                    } catch (Exception ex) {
                        Log.wtf(TabMainPanel.this.getClass().getName(), "refresh thread thrown an exception please handle !!!!! shouldn't happen !!!!");
                        ex.getMessage();

                    }
                }
            } catch (InterruptedException e) {
                Log.e("Error", "startMonitoring() INTERRUPTED");
            } catch (Exception e) {
                Log.e("Error", "startMonitoring() FAILED");
                e.printStackTrace();
            } finally {
                Log.d("Main Thread", "WATCHING<<<<<<<<<<<<<<<<<<<< exit  error=" + module._error);
                if(module._error!=0){
                 // A non-zero error left at exit is pushed to the front of the handler queue as an
                 // alert-and-dismiss message, with the code as the message object.
                 Message myMessage = _messageHandler.get().obtainMessage(PNNeware.MSG_SHOW_ALERT_DIALOG | PNNeware.MSG_WANT_DISMISS, Integer.valueOf(module._error));
                _messageHandler.get().sendMessageAtFrontOfQueue(myMessage);
                }
            }
        }

        public void run() {
            PollStatus();
        }

        private boolean running = true;

        public boolean isRunning() {
            return running;
        }

        public void setRunning(boolean running) {
            this.running = running;
        }
    }


    public static class ExitDelayCountDownTimer
    {
        public TextView     _timerLabel;
        private CountDownTimer _cdt;
        long timerSeconds;
        private Area _area;

        public long getTimerSeconds() {
            return timerSeconds;
        }



        public void Update(TextView label)
        {
            synchronized (_timerLabel) {
                Log.d("ExitDC  Update", " using  " + _timerLabel + "   visible " + label);

                // When a list row's view is swapped, the old label is hidden so only the current
                // one shows the countdown.
                if (_timerLabel != label) {
                    _timerLabel.setVisibility(View.INVISIBLE);
                    _timerLabel = label;
                }

                _timerLabel.setVisibility(View.VISIBLE);
            }
        }

        public ExitDelayCountDownTimer(TextView timerLabel, final Area area, ImageView armButton, final AreaControlSystemFragment.AreaControlLVAdapter adapterContext)
        {
            long numOfSeconds = 0;

            _area  = area;
            _timerLabel  = timerLabel;

            if(area.getTimerStart() != null){
                // Seconds already elapsed since the area's timer started. For example, exitDelay
                // 30 with a start 12 s ago leaves 18 s, so an 18000 ms countdown ticks every 1000
                // ms.
                numOfSeconds = ((System.currentTimeMillis() / 1000) - area.getTimerStart());
            }else{
                numOfSeconds = 0;
                // With no start time, now is recorded, so a timer rebuilt later for the same area
                // resumes from the remaining seconds instead of restarting.
                area.setTimerStart(System.currentTimeMillis() / 1000);

            }
            if(area.inSpecialExitDelay()){
                numOfSeconds = area.specialExitDelay() - numOfSeconds;
            }else {
                numOfSeconds = area.exitDelay() - numOfSeconds;
            }
            if (numOfSeconds < 0) numOfSeconds = 0;
            // Holds milliseconds, despite the name.
            timerSeconds = (numOfSeconds * 1000);

            _cdt = new CountDownTimer((numOfSeconds * 1000), 1000) {

                public void onTick(long millisUntilFinished) {

                    synchronized (_timerLabel) {
                        _area.index();

                        _timerLabel.setVisibility(View.VISIBLE);
                        _timerLabel.setText("" + millisUntilFinished / 1000);
                    }
                    // Stops early once the area leaves exit delay or its status reads 0x2.
                    if((!_area.inExitDelay()) || ( _area.status() == 0x2)){
                        ExitDelayCountDownTimer.this.cancel();
                    }

                }

                public void onFinish() {
                    try {
                        // Any failure looking up the area's model is swallowed. The adapter is
                        // still refreshed and the label hidden.
                        AreaControlModel areaControlModel = RuntimeStatusManager.getInstance().getAreaControlSummary().getAreaControlModelArrayListFromIPModule().get(area.index());
                        areaControlModel.setDelay(false);
                    }catch (Exception e){e.getMessage();}

                    adapterContext.notifyDataSetChangedOver();
                    synchronized (_timerLabel) {
                        _timerLabel.setVisibility(View.INVISIBLE);
                        notify();
                    }
                }
            }.start();
        }

        public void cancel()
        {
            Log.d("ExitDC.Canceling...","");
            _cdt.cancel();
            synchronized (_timerLabel) {
                _timerLabel.setVisibility(View.INVISIBLE);
            }
        }
    }

    public static class EntryDelayCountDownTimer
    {
        private TextView     _timerLabel;
        private CountDownTimer _cdt;
        private Area _area;

        public EntryDelayCountDownTimer(TextView timerLabel, final Area area, final AreaControlSystemFragment.AreaControlLVAdapter adapterContext)
        {
            _area  = area;
            _timerLabel  = timerLabel;
            long numOfSeconds = 0;
            // The countdown always starts from the full entry delay, with no elapsed time
            // subtracted. For example, entryDelay 45 gives 45000 ms.
            numOfSeconds = area.entryDelay() - numOfSeconds;
            if (numOfSeconds < 0) numOfSeconds = 0;

            _cdt = new CountDownTimer((numOfSeconds * 1000), 1000) {

                public void onTick(long millisUntilFinished) {

                    synchronized (_timerLabel) {
                        _area.index();

                        _timerLabel.setVisibility(View.VISIBLE);
                        _timerLabel.setText("" + millisUntilFinished / 1000);
                    }
                    if(!_area.inEntryDelay()){
                        EntryDelayCountDownTimer.this.cancel();
                    }

                }

                public void onFinish() {
                    AreaControlModel areaControlModel = RuntimeStatusManager.getInstance().getAreaControlSummary().getAreaControlModelArrayListFromIPModule().get(area.index());
                    areaControlModel.setDelay(false);

                    adapterContext.notifyDataSetChanged();
                    synchronized (_timerLabel) {
                        _timerLabel.setVisibility(View.INVISIBLE);
                        notify();
                    }
                }
            }.start();


        }
        public void Update(TextView label)
        {
            synchronized (_timerLabel) {
                Log.d("EntryDC  Update", " using  " + _timerLabel + "   visible " + label);

                if (_timerLabel != label) {
                    _timerLabel.setVisibility(View.INVISIBLE);
                    _timerLabel = label;
                }
                _area.index();

                _timerLabel.setVisibility(View.VISIBLE);
            }
        }

        public void cancel()
        {
            _cdt.cancel();
            synchronized (_timerLabel) {
                _timerLabel.setVisibility(View.INVISIBLE);
            }
        }
    };

    public static class DisarmDelayCountDownTimer {
        private TextView     _timerLabel;
        private CountDownTimer _cdt;
        private Area _area;

        public DisarmDelayCountDownTimer(TextView timerLabel, final Area area, ImageView armButton, final AreaControlSystemFragment.AreaControlLVAdapter adapterContext)
        {
            long numOfSeconds = 0;
            _area  = area;
            _timerLabel  = timerLabel;

            // Counts down only while the area is in disarm delay. Otherwise the length is 0, the
            // label is hidden at once, and the timer finishes straight away, clearing the delay
            // flag.
            if(area.inDisarmDelay()){
                numOfSeconds = area.disarmDelayTimer();
            }else{
                numOfSeconds = 0;

            }
            if (numOfSeconds < 0) numOfSeconds = 0;

            if(numOfSeconds <= 0){
                _timerLabel.setVisibility(View.INVISIBLE);
            }else {
                _timerLabel.setVisibility(View.VISIBLE);
            }

            Log.d("ExitDC.Start", "");

            _cdt = new CountDownTimer((numOfSeconds * 1000), 1000) {

                public void onTick(long millisUntilFinished) {

                    synchronized (_timerLabel) {
                        _area.index();

                        Log.d("ExitDC.onTick", "" + millisUntilFinished);
                        if(millisUntilFinished>0) {
                            _timerLabel.setVisibility(View.VISIBLE);
                            _timerLabel.setText("" + millisUntilFinished / 1000);
                        }else{
                            _timerLabel.setVisibility(View.INVISIBLE);
                        }

                        if(millisUntilFinished <= 0){
                            _timerLabel.setVisibility(View.INVISIBLE);
                        }else{
                            _timerLabel.setVisibility(View.VISIBLE);
                        }
                    }

                }

                public void onFinish() {
                    Log.d("ExitDC.onFinish", "");


                    AreaControlModel areaControlModel = RuntimeStatusManager.getInstance().getAreaControlSummary().getAreaControlModelArrayListFromIPModule().get(area.index());
                    areaControlModel.setDelay(false);

                    adapterContext.notifyDataSetChanged();

                    synchronized (_timerLabel) {
                        _timerLabel.setVisibility(View.INVISIBLE);
                        notify();
                    }
                }
            }.start();
        }
        public void Update(TextView label)
        {
            synchronized (_timerLabel) {
                Log.d("ExitDC  Update", " using  " + _timerLabel + "   visible " + label);

                if (_timerLabel != label) {
                    _timerLabel.setVisibility(View.INVISIBLE);
                    _timerLabel = label;
                    label.setVisibility(View.VISIBLE);
                }

                _timerLabel.setVisibility(View.VISIBLE);
            }
        }

        public void cancel()
        {
            Log.d("ExitDC.Canceling...", "");
            _cdt.cancel();
            synchronized (_timerLabel) {
                _timerLabel.setVisibility(View.INVISIBLE);
            }
        }
    }}
