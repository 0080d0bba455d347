/*
 * Keeps requests under int ids and runs them all at once, collecting each response under its
 * request's id. run wraps every request's listener so that its response first goes to the original
 * listener and then to deliverResponse. The set finishes when the response count equals the
 * request count; onRequestSetCompleted then fires right after the last onRequestCompleted.
 * Requests can only be added while the set is not running.
 */
package com.renvotra.gold.volley;

import android.content.Context;
import android.util.SparseArray;

public class BasicRequestSet {
    /**
     * SparseArray keeps keys sorted, and append with an existing key replaces that key's request.
     */
    SparseArray<BasicRequest> mRequestList = new SparseArray<>();
    SparseArray<BasicRequest.Response> mResponseList = new SparseArray<>();
    boolean mIsRunning;

    OnCompletionListener mOnCompletionListener;

    public BasicRequestSet()
    {
        mIsRunning = false;
    }

    public boolean isRunning()
    {
        return mIsRunning;
    }

    public SparseArray<BasicRequest.Response> getResponseList()
    {
        return mResponseList;
    }

    public SparseArray<BasicRequest> getRequestList()
    {
        return mRequestList;
    }

    public void addRequest(int id, BasicRequest request)
    {
        // A request added while the set is running is dropped without any notice.
        if(!mIsRunning)
        {
            mRequestList.append(id,  request);
        }
    }

    public void addRequest(BasicRequest request)
    {
       // The current size becomes the key, or the next unused key above it if that one is
       // already taken by an earlier explicit id.
       int key = mRequestList.size();
       // For example, with explicit ids 1 and 2 the size is 2, which is taken, so the new request
       // gets key 3.
       while(mRequestList.indexOfKey(key) >= 0)
       {
           ++key;
       }
       addRequest(key, request);
    }

    public void clear()
    {
        mRequestList.clear();
        mResponseList.clear();
    }

    public void run(Context context, OnCompletionListener onCompletionListener)
    {
        if(isRunning())
        {
            return;
        }
        mOnCompletionListener = onCompletionListener;
        // Responses from an earlier run are cleared so they do not count toward this run's
        // completion.
        mResponseList.clear();
        // An empty set reports completion at once, with no onRequestCompleted calls.
        if(mRequestList.size() > 0)
        {
            // This is set before the loop because null entries call deliverResponse synchronously;
            // if every entry is null, the set completes inside the loop.
            mIsRunning = true;
            for (int i = 0, size = mRequestList.size(); i < size; ++i)
            {
                final int key = mRequestList.keyAt(i);
                final BasicRequest request = mRequestList.get(key);

                if(request != null)
                {
                    final BasicRequest.ResponseListener  oldListener = request.getResponseListener();

                    request.setResponseListener(new BasicRequest.ResponseListener() {
                        @Override
                        public void onResponse(BasicRequest.Response response) {
                            // The original listener is restored before the response is handed on,
                            // so later executions go straight to it.
                            request.setResponseListener(oldListener);
                            if(oldListener != null)
                            {
                                oldListener.onResponse(response);
                            }
                            // The request's own listener hears the response before the set records
                            // it, which is the opposite order to the iterative set.
                            deliverResponse(key, response);
                        }
                    });
                    request.execute(context);
                }
                else
                {
                    deliverResponse(key, null);
                }
            }
        }
        else
        {
            mIsRunning = false;
            if(mOnCompletionListener != null)
            {
                mOnCompletionListener.onRequestSetCompleted(this);
            }
        }
    }

    void deliverResponse(int id, BasicRequest.Response response)
    {
        mResponseList.append(id,  response);
        // Completion is judged by counts, so a second response for the same id replaces the first
        // instead of adding to the count. For example, with 3 requests the third distinct response
        // makes both sizes 3.
        if(mResponseList.size() == mRequestList.size())
        {
            mIsRunning = false;
        }
        if(mOnCompletionListener != null)
        {
            mOnCompletionListener.onRequestCompleted(this, id, response);
            // mIsRunning is cleared even without a listener; only the notifications depend on one.
            if(!mIsRunning)
            {
                mOnCompletionListener.onRequestSetCompleted(this);
            }
        }
    }

    public static interface OnCompletionListener
    {
        public void onRequestCompleted(BasicRequestSet requestSet, int id, BasicRequest.Response response);
        public void onRequestSetCompleted(BasicRequestSet requestSet);
    }
}
