/*
 * Receives DownloadManager completion broadcasts, looks up the finished download's status, and
 * re-sends the result inside the app through LocalBroadcastManager under the action
 * notifyWhenDownLoadComplete. A successful download carries its own id in the extra; any other
 * status carries the fixed value -505050L instead, so listeners can tell failure from success by
 * the id alone.
 */
package com.renvotra.gold.Managers;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class BroadCastWhenDownloadFinnish extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            DownloadManager.Query query = new DownloadManager.Query();
            //get the download id and initialize it in the query filter
            query.setFilterById(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0));

            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

            Cursor c = dm.query(query);
            //check if it worked
            if (c.moveToFirst()) {
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                //check if the download has finished already
                if (c.getCount() > 0) {
                    int status = c.getInt(columnIndex);

                    Long extraDownLoadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("notifyWhenDownLoadComplete").putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, extraDownLoadId));
                    } else {
                        // Any status other than successful, including failed, paused or still
                        // running, ends up in this branch.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("notifyWhenDownLoadComplete").putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -505050L));
                    }
                }
            }
            c.close();
        }
    }
}
