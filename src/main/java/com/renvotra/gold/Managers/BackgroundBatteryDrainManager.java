/*
 * Singleton that shuts background work down when the app stays hidden too long and that creates
 * and tracks executors. activityStopped marks the UI hidden and starts a countdown of the
 * keep-alive time; each second it cancels itself if an activity is visible again or
 * PgmCommunicationBackground reports any site index. If it runs out while still hidden, it flags
 * RuntimeStatusManager to stop keep-alive and end the session, then stops two services, the
 * refresher thread and panel connection, tracked executors and the Pjnath manager. The timeout
 * shuts down only executors from getExecutorService and getNewScheduler; single-thread and fixed
 * pools are stopped only through their own shutdown methods.
 */
package com.renvotra.gold.Managers;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;

import com.renvotra.gold.Constants.ConstantsData;
import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Services.ConnectOrDisconnectToIp150OrPcs;
import com.renvotra.gold.Services.FcmService;
import com.renvotra.gold.Services.FirebaseIDService;
import com.renvotra.gold.TabMainPanel;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class BackgroundBatteryDrainManager {

    private static BackgroundBatteryDrainManager instance;
    /**
     * Static and shared; set true by activityResumed and false by activityStopped, and read by the
     * timer callbacks.
     */
    private static boolean activityVisible;
    /**
     * Null means no countdown is pending; at most one runs at a time, and both cancel paths and
     * onFinish reset it to null.
     */
    private CountDownTimer keepAliveTimer;
    /**
     * Supplied through setRefreshThread and stopped only when the keep-alive countdown expires.
     */
    private TabMainPanel.RefresherThread refreshThread;
    private CopyOnWriteArrayList<ExecutorService> executorServices = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<ScheduledExecutorService> scheduledExecutorServices = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<ScheduledExecutorService> singleThreadScheduledExecutors = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<ExecutorService> fixedThreadPools = new CopyOnWriteArrayList<>();

    private BackgroundBatteryDrainManager() {
    }

    /**
     * Created lazily; the synchronized lock stops two threads from each creating an instance.
     */
    public static synchronized BackgroundBatteryDrainManager getInstance() {
        if (instance == null) {
            instance = new BackgroundBatteryDrainManager();
        }
        return instance;
    }

    private static boolean isActivityVisible() {
        return activityVisible;
    }

    private void stopAllServices(Context context) {

        ArrayList<Class<?>> services = new ArrayList<>();
        services.add(FcmService.class);
        services.add(FirebaseIDService.class);

        for (Class<?> c : services) {
            context.stopService(new Intent(context, c));
        }
    }

    /**
     * Each step has its own try so a failure stopping the thread still lets the connection cleanup
     * run; the thread gets both the cleared running flag and an interrupt, which wakes it if
     * blocked in sleep or wait.
     */
    private void stopIP150Communication(Context context) {
        try {
            if (refreshThread != null) {
                refreshThread.setRunning(false);
                refreshThread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ConnectOrDisconnectToIp150OrPcs.startActionCleanUp(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void stopAllExecutors() {

        // Removing during the loop is allowed because CopyOnWriteArrayList iterators walk a
        // snapshot; an executor whose shutdownNow throws stays in the list.
        for (ExecutorService service : executorServices) {
            try {
                service.shutdownNow();
                executorServices.remove(service);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        for (ScheduledExecutorService service : scheduledExecutorServices) {
            try {
                service.shutdownNow();
                scheduledExecutorServices.remove(service);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void applicationEnterBackground(final Context context) {

        // Does nothing while an activity is visible or a countdown is already pending, so repeated
        // stops do not restart it and the keep-alive time counts from the first stop.
        if (!isActivityVisible()) {
            if (keepAliveTimer == null) {
                // Ticks every 1000 ms over the keep-alive time; for example a keep-alive time of
                // 30000 gives about 30 ticks before onFinish unless a tick cancels it.
                keepAliveTimer = new CountDownTimer(ConstantsData.getInstance().getKeepAliveTime(), 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A cancelled CountDownTimer never reaches onFinish; clearing the field
                        // lets a later activityStopped start a new countdown.
                        if (isActivityVisible() || PgmCommunicationBackground.getInstance().getAllSitesIndex().size() > 0) {
                            this.cancel();
                            keepAliveTimer = null;
                        }
                    }

                    @Override
                    public void onFinish() {
                        Log.d(BackgroundBatteryDrainManager.this.getClass().getName(), "onFinish");
                        // Checked again because the UI can become visible between the last tick
                        // and finish.
                        if (!isActivityVisible()) {
                            Log.d(BackgroundBatteryDrainManager.this.getClass().getName(), "on kickout");
                            // The flags are set before anything is stopped, so code reading them
                            // sees the session as over while teardown runs.
                            RuntimeStatusManager.getInstance().setStopKeepAlive(true);
                            RuntimeStatusManager.getInstance().setSessionOver(true);
                            stopAllServices(context);
                            stopIP150Communication(context);
                            stopAllExecutors();
                            stopPjNath();
                        }
                        // Cleared on both paths so the next time the app goes to the background
                        // starts a fresh countdown.
                        keepAliveTimer = null;
                    }
                }.start();
            }
        }
    }

    private void stopPjNath() {
        if (RuntimeStatusManager.getInstance().getPjnathManager() != null) {
            RuntimeStatusManager.getInstance().getPjnathManager().PjnathStop();
        }
    }

    /**
     * Does not cancel a pending countdown itself; the next tick sees the visible flag and cancels
     * it.
     */
    public void activityResumed() {
        RuntimeStatusManager.getInstance().setStopKeepAlive(false);
        activityVisible = true;
    }

    public void activityStopped(Context context) {
        activityVisible = false;
        BackgroundBatteryDrainManager.getInstance().applicationEnterBackground(context);
    }

    public void setRefreshThread(TabMainPanel.RefresherThread refreshThread) {
        this.refreshThread = refreshThread;
    }

    /**
     * The executor comes from InsightBaseActivity.newScheduledThreadPool and is tracked, so the
     * keep-alive timeout shuts it down along with the others.
     */
    public synchronized ExecutorService getExecutorService(int corePoolSize) {
        ExecutorService service = InsightBaseActivity.newScheduledThreadPool(corePoolSize);
        executorServices.add(service);
        return service;
    }

    /**
     * Shuts down even an executor that was never tracked; removing an untracked one is a no-op.
     */
    public synchronized void shutdownNowExecutorService(ExecutorService executorService) {
        executorService.shutdownNow();
        executorServices.remove(executorService);
    }

    public synchronized ScheduledExecutorService getNewScheduler(int corePoolSize) {
        ScheduledExecutorService result = Executors.newScheduledThreadPool(corePoolSize);

        scheduledExecutorServices.add(result);
        return result;
    }

    public synchronized void shutdownNowScheduledExecutorService(ScheduledExecutorService scheduledExecutorService) {
        scheduledExecutorService.shutdownNow();
        scheduledExecutorServices.remove(scheduledExecutorService);
    }

    /**
     * Tracked in its own list, which stopAllExecutors does not walk.
     */
    public synchronized ScheduledExecutorService getSingleThreadScheduledExecutor() {
        ScheduledExecutorService result = Executors.newSingleThreadScheduledExecutor();
        singleThreadScheduledExecutors.add(result);
        return result;
    }

    public synchronized void shutdownNowSingleThreadScheduledExecutor(ScheduledExecutorService scheduledExecutorService) {
        scheduledExecutorService.shutdownNow();
        singleThreadScheduledExecutors.remove(scheduledExecutorService);
    }

    /**
     * If creation throws, for example IllegalArgumentException for nThreads of 0 or less, the
     * caller gets a one-thread pool that is not added to the tracked list.
     */
    public synchronized ExecutorService getFixedThreadPool(int nThreads) {
        try {
            ExecutorService result = Executors.newFixedThreadPool(nThreads);
            fixedThreadPools.add(result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return Executors.newFixedThreadPool(1);
        }
    }

    /**
     * shutdown lets queued tasks finish, while shutdownNowFixedThreadPool below interrupts running
     * tasks and drops queued ones.
     */
    public synchronized void shutdownFixedThreadPool(ExecutorService fixedThreadPool) {
        fixedThreadPool.shutdown();
        fixedThreadPools.remove(fixedThreadPool);
    }

    public synchronized void shutdownNowFixedThreadPool(ExecutorService fixedThreadPool) {
        fixedThreadPool.shutdownNow();
        fixedThreadPools.remove(fixedThreadPool);
    }
}
