/*
 * Holds one language name and whether it is selected; getLang and setLang read and write LangName,
 * and selected starts false.
 */
package com.renvotra.gold.Models;

public class LanguageModel {

    String LangName;
    boolean selected= false;


    public LanguageModel() {
    }

    public LanguageModel(String langName, boolean selected){
        this.LangName = langName;
        this.selected = selected;
    }

    public String getLang() {
        return LangName;
    }

    public void setLang(String setLang) {
        this.LangName = setLang;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
