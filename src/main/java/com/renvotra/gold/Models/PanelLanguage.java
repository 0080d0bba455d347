/*
 * Pairs a language code with a numeric panel language id. Each getLocale call turns the code into
 * a Locale through LocaleUtils.
 */
package com.renvotra.gold.Models;

import com.renvotra.gold.Constants.LocaleUtils;

import java.util.Locale;

/**
 * Used as an encapsulation of the panel's languages.
 */
public class PanelLanguage extends BasicConvertibleObject
{
    public String languageCode;
    public int panelLanguageId;

    public PanelLanguage() {}

    public PanelLanguage(String code, int id)
    {
        languageCode = code;
        panelLanguageId = id;
    }

    public Locale getLocale()
    {
        return LocaleUtils.getLocaleForLocaleCode(languageCode);
    }
}
