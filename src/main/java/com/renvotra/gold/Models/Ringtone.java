package com.renvotra.gold.Models;

import android.content.Context;
import android.database.Cursor;

import com.renvotra.ApplicationController;

import java.io.File;

/**
 * Transient fields hold list selection and playback state. Gson leaves them out of serialized
 * copies, so they reset after a round trip.
 */
public class Ringtone extends BasicConvertibleObject
{

    public static final int TYPE_FILE = 0;
    public static final int TYPE_SYSTEM_RINGTONE = 1;

    public static final int PLAYBACK_STATUS_NONE = 0;
    public static final int PLAYBACK_STATUS_PLAYING = 1;
    public static final int PLAYBACK_STATUS_PAUSED = 2;

    public String id;
    public String title;
    public String uri;
    public int type;

    public transient int playbackStatus;

    public transient boolean selected;

    public transient OnPlaybackStatusChangeListener mOnPlaybackStatusChangeListener;

    /**
     * Every constructor path starts with no playback.
     */
    public Ringtone()
    {
        this.playbackStatus = PLAYBACK_STATUS_NONE;
    }

    public Ringtone(String _id, String _title, String _uri, int _type)
    {
        this();
        this.id = _id;
        this.title = _title;
        this.uri = _uri;
        this.type = _type;
    }

    /**
     * Fires up the standard {@link Ringtone} play mechanism.
     *
     * @param context Any {@link Context}
     * @param listener OnPlaybackStatusChangeListener
     */
    public void play(Context context, OnPlaybackStatusChangeListener listener)
    {
        this.mOnPlaybackStatusChangeListener = listener;
        // The listener is set before playback is requested, so setPlaybackStatus calls from then
        // on reach it. It replaces any earlier listener.
        ApplicationController.getInstance().playRingtone(this);
    }

    public void setPlaybackStatus(int status)
    {
        // Status is stored before the listener runs, so the listener reads the new value from the
        // ringtone passed in.
        this.playbackStatus = status;

        if (this.mOnPlaybackStatusChangeListener != null)
            this.mOnPlaybackStatusChangeListener.onPlaybackStatusChange(this);
    }


    /**
     * Constructs and returns a {@link Ringtone} object from the provided {@link Cursor} data.
     *
     * @param cursor The Cursor pointed to some data.
     * @return A {@link Ringtone} object, or null in case provided {@link Cursor} was null.
     */
    public static Ringtone fromCursor(Cursor cursor)
    {
        if (cursor != null)
        {
            Ringtone ringtone = new Ringtone();

            // Columns are read by position: 0 id, 1 title, 2 base URI. The URI is base plus
            // separator plus id, e.g. base "X" and id "12" give "X/12".
            ringtone.id = cursor.getString(0);
            ringtone.title = cursor.getString(1);
            ringtone.uri = cursor.getString(2) + File.separator + ringtone.id;
            ringtone.type = TYPE_SYSTEM_RINGTONE;

            return ringtone;
        }

        return null;
    }

    /**
     * Returns the {@link Ringtone}'s {@code title} without the extension (e.g. ".mp3", ".ogg").
     *
     * @return The {@link Ringtone}'s {@code title} without the extension.
     */
    public String getDisplayTitle()
    {
        // No dot returns the title unchanged. A dot at index 0, as in ".ogg", is kept so the title
        // never becomes empty. "song.v2.mp3" gives "song.v2".
        if (this.title != null)
        {
            int index = this.title.lastIndexOf(".");

            if (index > 0)
                return this.title.substring(0, index);
        }

        return this.title;
    }

    public interface OnPlaybackStatusChangeListener
    {
        void onPlaybackStatusChange(Ringtone ringtone);
    }
}
