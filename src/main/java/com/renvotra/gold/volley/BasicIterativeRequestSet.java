/*
 * Runs the set's requests one at a time in ascending key order, starting each request only after
 * the previous one has answered. run resets the collected responses and starts at index 0. Each
 * response is recorded and reported through onRequestCompleted, then handed to the request's own
 * listener, and after that the next index starts. When the index runs past the end, stopRunning
 * reports onRequestSetCompleted. The class keeps its own listener type and listener field,
 * separate from the base set's.
 */
package com.renvotra.gold.volley;

import android.content.Context;

public class BasicIterativeRequestSet extends BasicRequestSet{

    /**
     * stopRunning clears this flag, and it is checked both before a request starts and when a
     * response arrives, so a late response is neither recorded nor passed on and no further
     * request starts.
     */
    boolean mIterateNextRequest;

    Context mContext;

    OnCompletionListener mOnCompletionListener;

    public void run(Context context, OnCompletionListener onCompletionListener)
    {
        // A second run while the set is active is ignored.
        if(isRunning())
        {
            return;
        }
        mContext = context;
        mOnCompletionListener = onCompletionListener;
        mIsRunning = true;
        mIterateNextRequest = true;
        mResponseList.clear();
        iterateNextRequest(0);
    }

    public void stopRunning()
    {
        mIterateNextRequest = false;
        mIsRunning = false;
        if(mOnCompletionListener != null)
        {
            mOnCompletionListener.onRequestSetCompleted(this);
        }
    }

    void iterateNextRequest(final int index)
    {
        // keyAt walks keys in ascending order because SparseArray keeps them sorted; an index past
        // the end ends the run.
        if(index >= 0 && mRequestList.size() > index && mIterateNextRequest)
        {
            final int key = mRequestList.keyAt(index);
            final BasicRequest request = mRequestList.get(key);
            if(request != null)
            {
                final BasicRequest.ResponseListener oldListener = request.getResponseListener();
                // The wrapper is replaced by the request's own listener once the response arrives.
                request.setResponseListener(new BasicRequest.ResponseListener() {
                    @Override
                    public void onResponse(BasicRequest.Response response) {
                        // The request's own listener is put back first, so later executions
                        // outside the set go straight to it.
                        request.setResponseListener(oldListener);
                        if(mIterateNextRequest)
                        {
                            deliverResponse(key, response);

                            if(oldListener != null)
                            {
                                oldListener.onResponse(response);
                            }

                            // Each step starts from the previous response. For keys 0, 1 and 2
                            // with 1 null, request 0 runs; on its response, null is recorded for
                            // key 1 at once and then request 2 runs.
                            iterateNextRequest(index + 1);
                        }
                    }
                });
                request.execute(mContext);
            }
            else
            {
                deliverResponse(key, null);
                iterateNextRequest(index + 1);
            }
        }
        else if(mIterateNextRequest)
        {
            // This is reached once the index passes the end; an empty request list therefore
            // completes immediately.
            stopRunning();
        }
    }

    @Override
    void deliverResponse(final int key, BasicRequest.Response response)
    {
        // This override skips the base class's size check, so completion is reported only through
        // stopRunning.
        mResponseList.append(key, response);

        if(mOnCompletionListener != null)
        {
            mOnCompletionListener.onRequestCompleted(this, key, response);
        }
    }

    public interface OnCompletionListener
    {
        public void onRequestCompleted(BasicIterativeRequestSet requestSet, int key, BasicRequest.Response response);
        public void onRequestSetCompleted(BasicRequestSet requestSet);
    }
}
