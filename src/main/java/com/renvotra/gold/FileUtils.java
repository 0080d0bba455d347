package com.renvotra.gold;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a content URI of the media store (a ringtone or sound the user picked) into the path of
 * its file, which MediaPlayer and notification sounds can read.
 */
public class FileUtils {

    /** The file path behind [uri], or [uri] itself when the media store has none for it. */
    public static String getPath(Context context, String uri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(Uri.parse(uri), projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                if (path != null) {
                    return path;
                }
            }
        } catch (Exception ignored) {
        }
        return uri;
    }
}
