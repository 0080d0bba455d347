package com.renvotra.gold.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.renvotra.gold.Interfaces.IPanel;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Queue service that sends Pgm commands to the panel one at a time,
 * with a short delay after each command.
 */
public class PgmQueService extends IntentService {

    static IPanel panel;
    public static int threadSleepInterval=1 ;
    public static int pgmIndexCount;
    LinkedBlockingQueue<Integer> pgmIndexes = new LinkedBlockingQueue<>();
    LinkedBlockingQueue<Integer> pgmStates = new LinkedBlockingQueue<>();

    public PgmQueService() {
        super("PgmService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        pgmIndexes.add(intent.getIntExtra("PgmNumber", -1));
        pgmStates.add(intent.getIntExtra("PgmState", -1));
        sendAllPgms();
    }

    void sendAllPgms() {
        panel.setPgm(pgmIndexes.poll(), pgmStates.poll(), null, null);
        synchronized (PgmQueService.class) {
            pgmIndexCount--;
        }
        try {
            Thread.sleep(threadSleepInterval);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts this service to send a Pgm command with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static synchronized void startActionAddPgmToQue(Context context, IPanel panel, int pgmNumber, int pgmDesiredState) {
        Intent intentPgmQueService = new Intent(context, PgmQueService.class);
        PgmQueService.panel = panel;
        intentPgmQueService.putExtra("PgmNumber", pgmNumber);
        intentPgmQueService.putExtra("PgmState", pgmDesiredState);
        context.startService(intentPgmQueService);
        pgmIndexCount++;
    }

    public static int getPgmIndexCount(){
        return pgmIndexCount;
    }
}
