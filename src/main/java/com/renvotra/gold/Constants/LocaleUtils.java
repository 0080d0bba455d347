package com.renvotra.gold.Constants;

import android.content.Context;
import android.text.TextUtils;

import com.renvotra.gold.Managers.GeneralSettingsManager;
import com.renvotra.gold.Models.GeneralSettings;

import java.util.Locale;

/**
 * The app's language: a code as Locale writes it ("en", "fr", "pt_BR"), kept in the general
 * settings. Until the user picks one it is the device's language.
 */
public class LocaleUtils {

    public static String getCurrentLanguage(Context context) {
        String language = GeneralSettingsManager.getInstance(context).getSettings().language;
        if (TextUtils.isEmpty(language)) {
            language = Locale.getDefault().getLanguage();
        }
        return TextUtils.isEmpty(language) ? Locale.ENGLISH.getLanguage() : language;
    }

    public static void setCurrentLanguage(Context context, String language) {
        GeneralSettingsManager settingsManager = GeneralSettingsManager.getInstance(context);
        GeneralSettings settings = settingsManager.getSettings();
        settings.language = language;
        settingsManager.save();
    }

    /** The locale a code names ("pt_BR" or "pt-BR"), or null for no code. */
    public static Locale getLocaleForLocaleCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        String[] parts = code.trim().split("[_-]");
        if (parts.length > 1) {
            return new Locale(parts[0], parts[1]);
        }
        return new Locale(parts[0]);
    }
}
