/*
 * Seek bar that tracks an android or VLC media player in milliseconds and seeks that player when
 * the user drags it. Either start overload clears the previous player and posts a runnable that
 * re-posts itself every 200 ms to copy the duration and position into max and progress. It stops
 * when no player is set. The bar registers itself as its own change listener and passes every
 * event on to the listeners added with addOnSeekBarChangeListener. Only changes made by the user
 * move the player.
 */
package com.renvotra.gold.CompoundViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Seek bar that follows a playing media player (android or VLC) in milliseconds, and seeks the
 * player when the user drags it. setFinished() stops following and fills the bar.
 */
public class MediaPlayerSeekBar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {

    /**
     * Delay in milliseconds between two position reads while a player is followed.
     */
    private static final long UPDATE_INTERVAL = 200;

    private final ArrayList<OnSeekBarChangeListener> mListeners = new ArrayList<>();
    private android.media.MediaPlayer mMediaPlayer;
    private org.videolan.libvlc.MediaPlayer mVlcMediaPlayer;
    private TextView mTimer;
    private ProgressBar mProgressBar;

    private final Runnable mUpdater = new Runnable() {
        @Override
        public void run() {
            if (mMediaPlayer != null) {
                setMax(mMediaPlayer.getDuration());
                setProgress(mMediaPlayer.getCurrentPosition());
            } else if (mVlcMediaPlayer != null && mVlcMediaPlayer.getMedia() != null) {
                // VLC gives the position as a fraction of the media's duration.
                setMax((int) mVlcMediaPlayer.getMedia().getDuration());
                setProgress((int) (mVlcMediaPlayer.getPosition() * getMax()));
            } else {
                // With no player set, the runnable returns without re-posting, so the polling loop
                // ends here.
                return;
            }
            postDelayed(this, UPDATE_INTERVAL);
        }
    };

    public MediaPlayerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The bar listens to itself so that drags reach onProgressChanged; other listeners go
        // through addOnSeekBarChangeListener instead.
        super.setOnSeekBarChangeListener(this);
    }

    public void addOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mListeners.add(listener);
    }

    public void start(org.videolan.libvlc.MediaPlayer vlcMediaPlayer) {
        // Removes any pending updater first, so only one polling loop runs and the previous player
        // of either kind is dropped.
        stopFollowing();
        mVlcMediaPlayer = vlcMediaPlayer;
        post(mUpdater);
    }

    public void start(android.media.MediaPlayer mediaPlayer, TextView timer, ProgressBar progressBar) {
        stopFollowing();
        mMediaPlayer = mediaPlayer;
        mTimer = timer;
        // stopFollowing does not clear the timer and progress bar; each android start replaces
        // them.
        mProgressBar = progressBar;
        post(mUpdater);
    }

    public void setFinished() {
        stopFollowing();
        // This is a programmatic change (fromUser false), so listeners are told but no player is
        // seeked.
        setProgress(getMax());
    }

    public int getPlayerPosition() {
        return getProgress();
    }

    private void stopFollowing() {
        removeCallbacks(mUpdater);
        mMediaPlayer = null;
        mVlcMediaPlayer = null;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            if (mMediaPlayer != null) {
                mMediaPlayer.seekTo(progress);
                // Progress is in milliseconds, and both views use seconds: a drag to 125000 sets
                // the progress bar to 125 and the timer to "02:05".
                if (mProgressBar != null) mProgressBar.setProgress(progress / 1000);
                if (mTimer != null) mTimer.setText(String.format(Locale.US, "%02d:%02d", progress / 60000, (progress / 1000) % 60));
            } else if (mVlcMediaPlayer != null && getMax() > 0) {
                // VLC seeks by fraction: 30000 on a max of 120000 gives 0.25. The max check keeps
                // a zero duration out of the divisor.
                mVlcMediaPlayer.setPosition((float) progress / getMax());
            }
        }
        // Listeners get every change, including the updater's programmatic ones every 200 ms, and
        // can tell them apart only by fromUser.
        for (OnSeekBarChangeListener listener : mListeners) listener.onProgressChanged(seekBar, progress, fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        for (OnSeekBarChangeListener listener : mListeners) listener.onStartTrackingTouch(seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        for (OnSeekBarChangeListener listener : mListeners) listener.onStopTrackingTouch(seekBar);
    }
}
