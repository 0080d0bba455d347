/*
 * Sends one BasicRequest over and over on a fixed period. A CountDownTimer of `frequency`
 * milliseconds posts to the main looper when it finishes, sends the request through a Volley queue
 * that is created on first use, and then re-arms itself. With waitForPrevious false, the timer
 * restarts right after each send. With it true, the wrapped response listener restarts the timer
 * only once a response arrives, so a new send is not scheduled until the previous one has
 * answered. start fires the first send at once, and cancel stops both further sends and the
 * forwarding of responses.
 */
package com.renvotra.gold.volley;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import timber.log.Timber;

public class BasicScheduledRequest {
    public static final int STATE_RUNNING = 1;
    public static final int STATE_CANCELED = 2;

    Context mContext;
    CountDownTimer mTimer;
    BasicRequest mRequest;
    int mState;
    int mFrequency;
    boolean mWaitForPrevious;
    boolean mTimerRunning;
    BasicRequest.ResponseListener mOriginalResponseListener;
    RequestQueue mQueue;

    public BasicScheduledRequest(Context context, BasicRequest request, int frequency, boolean waitForPrevious){
        mContext = context;
        mRequest = request;
        mFrequency = frequency;
        mWaitForPrevious = waitForPrevious;
        // The 100 ms tick interval does nothing, because onTick is empty; only the full countdown
        // of `frequency` ms matters.
        mTimer = new CountDownTimer(frequency, 100) {
            @Override
            public void onTick(final long l) {
            }

            @Override
            public void onFinish() {
                // Posting to the main looper runs the send and the timer restart on the main
                // thread, including when start calls onFinish directly.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mTimerRunning = false;
                        // A cancel that lands between the countdown ending and this post running
                        // still prevents the send.
                        if (mState != STATE_CANCELED) {
                            sendRequest();

                            if (!mWaitForPrevious)
                                toggleTimer(true);
                        }
                    }
                });
            }
        };

        if (request != null) {
            // The caller's listener is kept so that the wrapper below can still deliver responses
            // to it.
            mOriginalResponseListener = mRequest.getResponseListener();

            mRequest.setResponseListener(new BasicRequest.ResponseListener() {
                @Override
                public void onResponse(BasicRequest.Response response) {
                    if (mState != STATE_CANCELED) {
                        if (mOriginalResponseListener != null)
                            mOriginalResponseListener.onResponse(response);

                        // The mTimerRunning check keeps a late response from restarting a
                        // countdown that is already under way.
                        if (mWaitForPrevious && !mTimerRunning)
                            toggleTimer(true);
                    }
                }
            });
        }
    }

    public BasicScheduledRequest start() {
        // Cancelling first stops any countdown in progress, so a repeated start begins a fresh
        // schedule.
        cancel();

        mState = STATE_RUNNING;

        // start immediately on start
        mTimer.onFinish();

        return this;
    }

    public synchronized void cancel() {
        mState = STATE_CANCELED;
        toggleTimer(false);
    }

    synchronized void sendRequest(){
        if (mRequest != null) {
                    Timber.e(  "SENDING REQUEST = "+mRequest.mUrl);

            // One queue is built lazily and reused for every later send of this schedule.
            if (mQueue == null) {
                mQueue = Volley.newRequestQueue(mContext);
                mQueue.start();
            }
            mQueue.add(mRequest.getRequest());
        }
    }

    /**
     * The timer is always cancelled before it is started, so enabling it restarts the full
     * countdown rather than resuming it.
     */
    void toggleTimer(boolean enabled){
        if (mTimer != null) {
            mTimer.cancel();
            if (enabled) {
                mTimer.start();
                mTimerRunning = true;
            } else
                mTimerRunning = false;
        }
        else
            mTimerRunning = false;
    }
}
