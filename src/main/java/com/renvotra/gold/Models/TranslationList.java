/*
 * Holds the index of translation sets keyed by language code and caches it as index.json in the
 * translations folder. load reads that file when it exists and downloads it otherwise. A
 * successful download is written to disk unchanged, a time-and-version stamp goes to preferences,
 * and the parsed map is copied into this instance before the listener is told. getTranslationSet
 * returns one entry tagged with its code. mFileIsLoading allows one download per instance at a
 * time; a call made during a download reports failure at once.
 */
package com.renvotra.gold.Models;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Preferences;
import com.renvotra.gold.R;
import com.renvotra.gold.UtilsKt;
import com.renvotra.gold.volley.BasicRequest;

import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Type;
import java.util.HashMap;

public class TranslationList extends BasicConvertibleObject {
    @SerializedName("data")
    public HashMap<String, TranslationSet> data;

    /**
     * transient, so Gson neither writes nor reads this flag.
     */
    transient boolean mFileIsLoading = false;

    public void downloadFile(final Context context, final TranslationSet.OnFileDownloadListener listener) {
        if (!mFileIsLoading) {
            mFileIsLoading = true;
            // The package name appears twice, as the path and as bundle_id, next to a fixed
            // version_name.
            String url = "http://translations.example/" + context.getPackageName() + "?platform=android&bundle_id="+context.getPackageName()+"&version_name=2.7.7";
            BasicRequest request = new BasicRequest(0, url, null, new BasicRequest.ResponseListener() {
                @Override
                public void onResponse(BasicRequest.Response resp) {
                    boolean success = false;
                    if(resp.isSuccess() && resp.data != null) {
                        // The raw response body goes to index.json as is; the update stamp is
                        // stored only if the write succeeds.
                        success = UtilsKt.writeToFile(context, getLocalFile(context), resp.data);

                        if(success) {
                            Preferences.setTranslationListLastUpdate(context, UpdateReference.get());
                        }
                    }

                    if(listener != null) {
                        listener.onDownload(success, resp);
                    }

                    // Cleared only after the listener has run, so a download started from inside
                    // the listener is refused.
                    mFileIsLoading = false;
                }
            });
            request.execute(context);

        } else {
            if(listener != null) {
                // The busy case reports failure with an empty Response, not the request already in
                // flight.
                listener.onDownload(false, new BasicRequest.Response());
            }
        }
    }

    public void load(final Context context, final TranslationSet.OnLoadFinishListener listener) {
        if(getLocalFile(context).exists()) {
            // If the file can't be parsed, fromFile yields an empty list and the listener is still
            // told success; isValid tells the two cases apart.
            this.data = TranslationList.fromFile(getLocalFile(context)).data;

            if(listener != null) {
                listener.onLoadFinish(true, null);
            }
        } else {
            downloadFile(context, new TranslationSet.OnFileDownloadListener() {
                @Override
                public void onDownload(boolean success, BasicRequest.Response response) {
                    String errorMessage = null;
                    if(success) {
                        // The body is parsed again here rather than read back from the file just
                        // saved.
                        TranslationList translationsList = TranslationList.fromJSON(response.data, TranslationList.class);

                        TranslationList.this.data = translationsList.data;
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

    public boolean isValid() {
        // An empty map counts as invalid, just like a null one.
        return this.data != null && this.data.size() > 0;
    }


    public static TranslationList fromFile(File file) {
        if(file != null && file.exists() && file.canRead()) {
            // try-with-resources closes the reader; any read or parse error is swallowed and
            // handled by the fallback below.
            try (JsonReader reader = new JsonReader(new FileReader(file.getAbsolutePath()))) {
                Type type = new TypeToken<TranslationList>(){}.getType();

                return new Gson().fromJson(reader, type);
            } catch (Exception e) {
            }
        }

        return new TranslationList();
    }

    public TranslationSet getTranslationSet(String code) {
        if(this.data != null && this.data.containsKey(code)) {
            TranslationSet set = this.data.get(code);
            // The stored entry is returned without a copy, so the language set here and any later
            // change stay in this list.
            set.language = code;

            return set;
        }
        // Null both when nothing is loaded and when the code is absent.
        return null;
    }

    public static File getLocalFile(Context context) {
        return new File(TranslationManager.getTranslationsBaseFolder(context), "index.json");
    }
}
