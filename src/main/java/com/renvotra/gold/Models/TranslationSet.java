/*
 * Holds one language's strings together with the link and revision taken from the index, cached
 * per language as "<language>.json". load reads the cached file when it exists and downloads it
 * otherwise. downloadFile builds its URL from getFileUrl plus query parameters for the language
 * and revision. It copies the parsed strings into this instance, then saves the whole object
 * through toJSON rather than the raw body, so the file keeps the metadata too. As in
 * TranslationList, mFileIsLoading refuses a second download while one is running.
 */
package com.renvotra.gold.Models;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.R;
import com.renvotra.gold.UtilsKt;
import com.renvotra.gold.volley.BasicRequest;

import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONObject;

public class TranslationSet extends BasicConvertibleObject {
    @SerializedName("language")
    public String language;
    @SerializedName("link")
    public String fileUrl;
    @SerializedName("rev")
    public String revision;
    @SerializedName("data")
    public HashMap<String, String> data;

    /**
     * transient, so the flag is left out of the JSON that toJSON writes to disk.
     */
    transient boolean mFileIsLoading = false;

    public void downloadFile(final Context context, final OnFileDownloadListener listener) {
        // A null fileUrl fails at once, so getFileUrl's empty-link fallback is reached only when
        // fileUrl is an empty string.
        if (fileUrl != null && !mFileIsLoading) {
            mFileIsLoading = true;
            // For language "de" and revision "r5", this appends "&language=de&file_hash=r5" after
            // the fixed platform, bundle and version parameters.
            String url = getFileUrl(context) + "?platform=android&bundle_id="+context.getPackageName()+"&version_name=2.7.7&language=" + language + "&file_hash=" + revision;
            BasicRequest request = new BasicRequest(0, url, null, new BasicRequest.ResponseListener() {
                @Override
                public void onResponse(BasicRequest.Response resp) {
                    boolean success = false;
                    if(resp.isSuccess() && resp.data != null) {
                        // The reply is parsed only for its string map; this instance keeps its own
                        // language, link and revision.
                        TranslationSet set = TranslationSet.fromJSON(resp.data, TranslationSet.class);

                        TranslationSet.this.data = set.data;

                        // If toJSON returns null, nothing is written and success stays false even
                        // though data was already replaced.
                        JSONObject json = TranslationSet.this.toJSON();
                        if(json != null) {
                            success = UtilsKt.writeToFile(context, getLocalFile(context, language), json.toString());
                        }
                    }

                    if(listener != null) {
                        listener.onDownload(success, resp);
                    }

                    // Cleared after the listener runs, so a nested download from the listener is
                    // refused.
                    mFileIsLoading = false;
                }
            });
            request.execute(context);

        } else {
            if(listener != null) {
                listener.onDownload(false, new BasicRequest.Response());
            }
        }
    }

    public void load(final Context context, final OnLoadFinishListener listener) {
        File file = getLocalFile(context, language);
        if(file.exists()) {
            // Only the strings come from the cached file; this instance keeps the metadata it
            // already had.
            this.data = TranslationSet.fromFile(file).data;

            if(listener != null) {
                listener.onLoadFinish(true, null);
            }
        } else {
            downloadFile(context, new OnFileDownloadListener() {
                @Override
                public void onDownload(boolean success, BasicRequest.Response response) {
                    String errorMessage = null;
                    if(success) {
                        // The body is parsed a second time here, separately from the copy made in
                        // downloadFile.
                        TranslationSet translationSet = TranslationSet.fromJSON(response.data, TranslationSet.class);

                        TranslationSet.this.data = translationSet.data;
                    } else {
                        errorMessage = TranslationManager.getString(R.string.file_download_failed);
                    }

                    if(listener != null) {
                        listener.onLoadFinish(success, errorMessage);
                    }
                }
            });
        }
    }

    public String getFileUrl(Context context) {
        if(TextUtils.isEmpty(fileUrl)) {
            return "http://translations.example/" + context.getPackageName() + "/" + language;
        } else if (fileUrl.contains("http")) {
            return fileUrl;
        } else {
            return "http://translations.example/" + fileUrl;
        }
    }

    public String getString(String key) {
        // Null both when no strings are loaded and when the key is absent.
        if(this.data != null && this.data.containsKey(key)) {
            return this.data.get(key);
        }
        return null;
    }

    public static File getLocalFile(Context context, String lang) {
        // getName keeps only the last path part, so a language of "a/b" maps to "b.json" in the
        // base folder, and a null language maps to "null.json".
        return new File(TranslationManager.getTranslationsBaseFolder(context), new File(lang + ".json").getName());
    }

    public static TranslationSet fromFile(File file) {
        if(file != null && file.exists() && file.canRead()) {
            // try-with-resources closes the reader; any error falls through to the empty object
            // below.
            try (JsonReader reader = new JsonReader(new FileReader(file.getAbsolutePath()))) {
                Type type = new TypeToken<TranslationSet>(){}.getType();

                return new Gson().fromJson(reader, type);
            } catch (Exception e) {
            }
        }

        return new TranslationSet();
    }

    /**
     * success is true only when the reply was parsed and its JSON was saved to disk.
     */
    public interface OnFileDownloadListener {
        void onDownload(boolean success, BasicRequest.Response response);
    }

    /**
     * errorMessage is null on success and the localized download-failed text otherwise.
     */
    public interface OnLoadFinishListener {
        void onLoadFinish(boolean success, String errorMessage);
    }

}
