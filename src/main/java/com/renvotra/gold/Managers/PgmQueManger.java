/*
 * Serializes PGM output change requests: setPgmState either routes a request straight to IP-module
 * or utility-key handling, or queues it, and sendAllPgms ships the whole queue as one setPgmMulti
 * call on a background thread. A one-permit semaphore allows a single SendThread at a time, while
 * requests that arrive meanwhile collect in a fresh list. When the thread finishes it releases the
 * permit and calls setPgmState with nulls, which sends whatever queued up in the meantime.
 */
package com.renvotra.gold.Managers;

import com.renvotra.gold.Interfaces.IPanel;
import com.renvotra.gold.Interfaces.TAction;
import com.renvotra.gold.PNEVO192V2_70;
import com.renvotra.gold.PNPanel;
import com.renvotra.gold.Pgm;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class PgmQueManger {
    ArrayList<PgmAction> pgmActions = new ArrayList<>();
    /**
     * One permit means at most one batch is in flight.
     */
    Semaphore semaphore = new Semaphore(1);
    private static PgmQueManger instance;

    SendThread sendThread;

    private PgmQueManger() {

    }

    public static synchronized PgmQueManger getInstance() {
        if (instance == null)
            instance = new PgmQueManger();
        return instance;
    }

    private synchronized void init() {
        instance = null;
    }

    public synchronized void setPgmState(final Pgm pgm, final int status, final TAction<String> good, final TAction<String> bad) {
        if (pgm != null && pgm.isPgmOnIpModule()) {
            // IP-module PGMs are numbered from 0 on the module, so index 33 becomes 2; the request
            // bypasses the queue.
            pgm.panel()._module.pgmFromIpModuleHandler.prepareSetPgmOnIpModule(pgm.index() - 31, (TAction<String>[]) new TAction[]{good}, (TAction<String>[]) new TAction[]{bad});
            return;
        }
        // Non-PGM configs are pulsed as utility keys, which requires the panel to be a
        // PNEVO192V2_70.
        if (pgm != null && !pgm.config().isPGM()) {
            ((PNEVO192V2_70) pgm.panel()).pulseUtilityKey(pgm, (TAction<String>[]) new TAction[]{good}, (TAction<String>[]) new TAction[]{bad});
            return;
        }
        if (pgm != null) {
            final PgmAction pgmAction = new PgmAction();
            pgmAction.pgm = pgm;
            pgmAction.status = status;
            pgmAction.good = good;
            pgmAction.bad = bad;
            pgmActions.add(pgmAction);
        }
        // Also reached with pgm == null from SendThread to flush requests queued during the last
        // send.
        if (!pgmActions.isEmpty()) {
            sendAllPgms();
        }
    }

    private void sendAllPgms() {
        if (semaphore.tryAcquire()) {
            // Swaps in an empty list so new requests are not mixed into the batch being sent; if
            // the permit is taken, the actions simply stay queued.
            final ArrayList<PgmAction> pgmActionsExecuting = pgmActions;
            pgmActions = new ArrayList<>();
            sendThread = new SendThread(pgmActionsExecuting);
            sendThread.start();
        }
    }

    private class PgmAction {
        public Pgm pgm;
        public int status;
        public TAction<String> good;
        public TAction<String> bad;

        public PgmAction() {
        }
    }

    private class SendThread extends Thread {
        ArrayList<PgmAction> pgmActionsExecuting;

        SendThread(ArrayList<PgmAction> actions) {
            this.pgmActionsExecuting = actions;
        }

        @Override
        public void run() {
            try {
                // The whole batch goes to the first action's panel.
                PNPanel panel = pgmActionsExecuting.get(0).pgm.panel();
                TAction[] good = new TAction[pgmActionsExecuting.size()];
                TAction[] bad = new TAction[pgmActionsExecuting.size()];
                int[] index = new int[pgmActionsExecuting.size()];
                int[] statuses = new int[pgmActionsExecuting.size()];
                for (int i = 0; i < pgmActionsExecuting.size(); i++) {
                    good[i] = pgmActionsExecuting.get(i).good;
                    bad[i] = pgmActionsExecuting.get(i).bad;
                    index[i] = pgmActionsExecuting.get(i).pgm.index();
                    statuses[i] = pgmActionsExecuting.get(i).status;
                }
                ((IPanel) panel).setPgmMulti(index, statuses,
                        good, bad);
            } finally {

                // Released before re-entering setPgmState so sendAllPgms can acquire the permit
                // for the next batch.
                semaphore.release();
                setPgmState(null, -1, null, null);
            }
        }
    }

}
