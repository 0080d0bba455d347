package com.renvotra.gold;

import com.renvotra.ApplicationController;
import com.renvotra.gold.Managers.GeneralSettingsManager;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.PanelLanguage;

import java.util.ArrayList;
import java.util.List;

/**
 * The panel languages and the label conversion used while a panel is connected (the panel's
 * default language, id 0, unless another is chosen for the site).
 */
public class PNLanguageUtil {

    /** Language codes by panel language id. */
    private static final String[] CODES = {"en", "fr", "es", "it", "sv", "pl", "pt", "de", "tr", "hu", "cs",
            "nl", "hr", "el", "iw", "ru", "bg", "ro", "sk", "zh", "sr", "ms", "sl", "lt", "fi", "et", "be", "ar"};

    private static PNLanguageUtilNew current;
    private static int currentId;

    /** The converter of the logged-in site's panel language (the one chosen on the panel language screen). */
    private static synchronized PNLanguageUtilNew current() {
        ApplicationController app = ApplicationController.getInstance();
        PanelLanguage language = app == null ? null
                : GeneralSettingsManager.getActualPanelLanguage(app, RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData());
        int id = language != null ? language.panelLanguageId : 0;
        if (current == null || currentId != id) {
            current = new PNLanguageUtilNew(id);
            currentId = id;
        }
        return current;
    }

    public static String GetString(byte[] labelRaw) {
        return current().GetString(labelRaw);
    }

    public static byte[] GetBytes(String label) {
        return current().GetBytes(label);
    }

    /** True when the text holds right-to-left (Hebrew or Arabic) letters. */
    public static boolean checkRtl(String text) {
        if (text == null) return false;
        for (int i = 0; i < text.length(); i++) {
            Character.UnicodeBlock block = Character.UnicodeBlock.of(text.charAt(i));
            if (block == Character.UnicodeBlock.HEBREW || block == Character.UnicodeBlock.ARABIC) return true;
        }
        return false;
    }

    /** Drops the converter; the next label builds it again. */
    public static synchronized void Destroy() {
        current = null;
    }

    public static List<PanelLanguage> getPanelLanguageList() {
        List<PanelLanguage> list = new ArrayList<>();
        for (int id = 0; id < CODES.length; id++) list.add(new PanelLanguage(CODES[id], id));
        return list;
    }

    /** The panel language of a language code ("he" and "iw" both give Hebrew), or null. */
    public static PanelLanguage getPanelLanguageByCode(String code) {
        if (code == null) return null;
        String c = code.equalsIgnoreCase("he") ? "iw" : code.toLowerCase();
        for (int id = 0; id < CODES.length; id++) {
            if (CODES[id].equals(c)) return new PanelLanguage(CODES[id], id);
        }
        return null;
    }
}
