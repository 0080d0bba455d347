/*
 * Keeps the app's general settings and per-site settings in one GeneralSettings object that is
 * loaded from Preferences and written back whole. A single shared GeneralSettingsManager holds
 * that object, and the static helpers fetch it through getInstance, read or change a field, and
 * call save() after each change. Per-site values are looked up by site id, user id and email
 * through getSiteSettings. When no entry matches, it falls back to the stored default-site entry
 * or to factory defaults, and setSiteSettings stores the result. The class also picks the
 * notification sound for a push type from the site's ringtone settings, the system default sound
 * or a local default file.
 */
package com.renvotra.gold.Managers;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import com.renvotra.gold.Models.ContactSelection;
import com.renvotra.gold.Models.GeneralSettings;
import com.renvotra.gold.Models.PanelLanguage;
import com.renvotra.gold.Models.Ringtone;
import com.renvotra.gold.Models.RingtoneSetting;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.PNLanguageUtil;
import com.renvotra.gold.Preferences;
import com.renvotra.gold.Services.FcmService;
import com.renvotra.gold.UtilsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

public class GeneralSettingsManager {
    /**
     * Sentinel site id for the default-site entry. getDefaultSiteSettings looks that entry up in
     * siteSettingsList under String.valueOf(-1000), which is "-1000".
     */
    public static final int DEFAULT_SITE_SETTINGS_ID = -1000;
    
    /**
     * Created on the first getInstance call and reused after that. The Context passed on that
     * first call is kept in mContext and used by every later save().
     */
    static GeneralSettingsManager _instance = null;
    
    /**
     * In-memory settings that every helper reads and changes directly. A change reaches
     * Preferences only when save() runs, so a setter that skips save() leaves the change in memory
     * only.
     */
    GeneralSettings mGeneralSettings;
    Context mContext;
    
    public GeneralSettingsManager(Context context) {
        mContext = context;
        restore(context);
    }
    
    /**
     * Replaces the in-memory object with a fresh load from Preferences, so any change not yet
     * saved is dropped.
     */
    public void restore(Context context) {
        mGeneralSettings = Preferences.getGeneralSettings(context);
    }
    
    public GeneralSettings getSettings() {
        return mGeneralSettings;
    }
    
    /**
     * Writes the whole settings object, not just the field that changed.
     */
    public void save() {
        Preferences.setGeneralSettings(mContext, mGeneralSettings);
    }
    
    public static GeneralSettingsManager getInstance(Context context) {
        if (_instance == null) {
            _instance = new GeneralSettingsManager(context);
        }
        return _instance;
    }
    
    /**
     * A null siteData is looked up as site id -1 with null user and email ids, so the caller gets
     * default settings rather than null.
     */
    public static GeneralSettings.SiteSettings getSiteSettings(Context context, SitesFromDbModel siteData) {
        long siteId = -1;
        String userId = null;
        String emailId = null;
        if (siteData != null) {
            siteId = siteData.getId();
            userId = siteData.getSiteUserId();
            emailId = siteData.getSiteEmailId();
        }
        return getSiteSettings(context, siteId, userId, emailId);
    }

    public static GeneralSettings.SiteSettings getCurrentSiteSettings(Context context) {
        // Resolves settings for the site that RuntimeStatusManager currently holds as the
        // logged-in site.
        SitesFromDbModel siteData = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData();
        return getSiteSettings(context, siteData);
    }
    
    /**
     * When there is no stored entry, returns the default-site settings stamped with the given
     * keys. For example, unknown site 42 with user "u" gets the default values with siteId 42 and
     * siteName "u". That object is not stored until setSiteSettings is called with it.
     */
    public static GeneralSettings.SiteSettings getSiteSettings(Context context, long siteId, String userId, String emailId) {
        GeneralSettings.SiteSettings s = getInstance(context).getSettings().getSiteSettings(siteId, userId, emailId);
        if (s == null) {
            s = getDefaultSiteSettings(context);
            s.siteId = siteId;
            s.siteName = userId;
            s.siteEmail = emailId;
        }

        return s;
    }

    public static void deleteSiteSettings(Context context, long siteId, String userId, String emailId) {
        // Removes the entry and then persists immediately. If no entry matches, the effect depends
        // on GeneralSettings.deleteSiteSettings.
        getInstance(context).getSettings().deleteSiteSettings(siteId, userId, emailId);
        getInstance(context).save();
    }

    /**
     * Null siteData maps to id -1 with null user and email ids, the same keys used by
     * getSiteSettings.
     */
    public static void deleteSiteSettings(Context context, SitesFromDbModel siteData) {
        long siteId = -1;
        String userId = null;
        String emailId = null;
        if (siteData != null) {
            siteId = siteData.getId();
            userId = siteData.getSiteUserId();
            emailId = siteData.getSiteEmailId();
        }
        deleteSiteSettings(context, siteId, userId, emailId);
    }
    
    /**
     * Read-modify-write: fetch the site's settings, or a default copy for an unknown site, replace
     * one ringtone setting, then store and save.
     */
    public static void setSoundSettings(Context context, SitesFromDbModel siteData, RingtoneSetting alertSoundsSettings) {
        GeneralSettings.SiteSettings ss = getSiteSettings(context, siteData);
        ss.setRingtoneSetting(alertSoundsSettings);
        setSiteSettings(context, ss);
    }
    
    /**
     * The GeneralSettings.setSiteSettings call decides where the entry goes, using the keys
     * carried inside siteSettings.
     */
    public static void setSiteSettings(Context context, GeneralSettings.SiteSettings siteSettings) {
        getInstance(context).getSettings().setSiteSettings(siteSettings);
        getInstance(context).save();
    }

    /**
     * Unlike the other per-site helpers, a null siteData returns null here instead of falling back
     * to site id -1.
     */
    public static String getSoundForNotification(Context context, SitesFromDbModel siteData, int pushType) {
        if (siteData != null) {
            return getSoundForNotification(context, siteData.getId(), siteData.getSiteUserId(), siteData.getSiteEmailId(), pushType);
        }
        return null;
    }
    
    // Sound categories: 201 alarm, 202 arm, 203 disarm, 204 trouble
    public static String getSoundForNotification(Context context, long siteId, String userId, String emailId, int pushType) {
        // Always returns non-null, because unknown sites fall back to default settings.
        GeneralSettings.SiteSettings ss = getSiteSettings(context, siteId, userId, emailId);

        // Mute-all setting. When its boolValue is true, only the alarm group below can select a
        // ringtone setting, and every other push type returns "".
        RingtoneSetting soundSetting = ss.getRingtoneSetting(RingtoneSetting.TYPE_EDITABLE_MUTE_ALL_SOUNDS);
        // Used when a selected setting is not muted but has no ringtone.
        String defaultSound = getSystemDefaultNotificationSound(context);
        // Local file path returned only for push types that select no setting while mute-all is
        // off.
        String fallbackSound = getLocalDefaultNotificationSound(context);

        // pushType is used as an ordinal index into PushTypeEnum, so a value outside its range
        // throws ArrayIndexOutOfBoundsException.
        FcmService.PushTypeEnum pt = FcmService.PushTypeEnum.values()[pushType];
        RingtoneSetting selectedSoundSetting = null;

        // The alarm group is checked before the mute-all flag, so these types use the site alarm
        // ringtone setting even when mute-all is on.
        if (Arrays.asList(FcmService.PushTypeEnum.ZONE_IN_ALARM,
                FcmService.PushTypeEnum.FIRE_ALARM,
                FcmService.PushTypeEnum.EMERGENCY_PANIC,
                FcmService.PushTypeEnum.PANIC_NON_MEDICAL_EMERGENCY,
                FcmService.PushTypeEnum.PANIC_MEDICAL,
                FcmService.PushTypeEnum.PANIC_FIRE,
                FcmService.PushTypeEnum.PARAMEDICAL_NON_MEDICAL_ALARM,
                FcmService.PushTypeEnum.DURESS_ALARM).contains(pt)) {
            selectedSoundSetting = ss.getRingtoneSetting(RingtoneSetting.TYPE_EDITABLE_SITE_EVENTS_ALARM);
            fallbackSound = "";
        }

        // With mute-all off, one group picks the matching ringtone setting. For example, ARM
        // selects the arm setting: if that setting is muted the result is "", if its ringtone is
        // null the result is the system default, and otherwise it is ringtone.uri.
        if (!soundSetting.boolValue) {
            if (Arrays.asList(FcmService.PushTypeEnum.ARM).contains(pt)) {
                selectedSoundSetting = ss.getRingtoneSetting(RingtoneSetting.TYPE_EDITABLE_SITE_EVENTS_ARM);
                fallbackSound = "";
            }

            if (Arrays.asList(FcmService.PushTypeEnum.DISARM,
                    FcmService.PushTypeEnum.DISARM_AFTER_ARM,
                    FcmService.PushTypeEnum.ALARM_CANCELLED_WITH_USER).contains(pt)) {
                selectedSoundSetting = ss.getRingtoneSetting(RingtoneSetting.TYPE_EDITABLE_SITE_EVENTS_DISARM);
                fallbackSound = "";
            }

            if (Arrays.asList(FcmService.PushTypeEnum.AC_FAILURE,
                    FcmService.PushTypeEnum.BUS_VOLTAGE_FAILURE,
                    FcmService.PushTypeEnum.PANEL_BATTERY_FAIL,
                    FcmService.PushTypeEnum.RECEIVER_JAMMED,
                    FcmService.PushTypeEnum.ZONE_TAMPER,
                    FcmService.PushTypeEnum.MODULE_TAMPER,
                    FcmService.PushTypeEnum.PANEL_TAMPER,
                    FcmService.PushTypeEnum.RF_ZONE_SUPERVISION,
                    FcmService.PushTypeEnum.RF_ZONE_LOW_BATTERY,
                    FcmService.PushTypeEnum.MODULE_AC_FAIL,
                    FcmService.PushTypeEnum.MODULE_LOW_BATTERY,
                    FcmService.PushTypeEnum.SIREN_CUT,
                    FcmService.PushTypeEnum.MISSING_MODULE,
                    FcmService.PushTypeEnum.PANEL_TROUBLE,
                    FcmService.PushTypeEnum.COMMUNICATION_LOST).contains(pt)) {
                selectedSoundSetting = ss.getRingtoneSetting(RingtoneSetting.TYPE_EDITABLE_SITE_EVENTS_TROUBLES);
                fallbackSound = "";
            }

            // Every type listed here already cleared the fallback in an earlier block. Push types
            // absent from this list keep the local default file as their result when mute-all is
            // off.
            if (Arrays.asList(FcmService.PushTypeEnum.ZONE_IN_ALARM,
                    FcmService.PushTypeEnum.FIRE_ALARM,
                    FcmService.PushTypeEnum.EMERGENCY_PANIC,
                    FcmService.PushTypeEnum.PANIC_NON_MEDICAL_EMERGENCY,
                    FcmService.PushTypeEnum.PANIC_MEDICAL,
                    FcmService.PushTypeEnum.PANIC_FIRE,
                    FcmService.PushTypeEnum.PARAMEDICAL_NON_MEDICAL_ALARM,
                    FcmService.PushTypeEnum.DURESS_ALARM,
                    FcmService.PushTypeEnum.ARM,
                    FcmService.PushTypeEnum.DISARM,
                    FcmService.PushTypeEnum.DISARM_AFTER_ARM,
                    FcmService.PushTypeEnum.ALARM_CANCELLED_WITH_USER,
                    FcmService.PushTypeEnum.AC_FAILURE,
                    FcmService.PushTypeEnum.BUS_VOLTAGE_FAILURE,
                    FcmService.PushTypeEnum.PANEL_BATTERY_FAIL,
                    FcmService.PushTypeEnum.RECEIVER_JAMMED,
                    FcmService.PushTypeEnum.ZONE_TAMPER,
                    FcmService.PushTypeEnum.MODULE_TAMPER,
                    FcmService.PushTypeEnum.PANEL_TAMPER,
                    FcmService.PushTypeEnum.RF_ZONE_SUPERVISION,
                    FcmService.PushTypeEnum.RF_ZONE_LOW_BATTERY,
                    FcmService.PushTypeEnum.MODULE_AC_FAIL,
                    FcmService.PushTypeEnum.MODULE_LOW_BATTERY,
                    FcmService.PushTypeEnum.SIREN_CUT,
                    FcmService.PushTypeEnum.MISSING_MODULE,
                    FcmService.PushTypeEnum.PANEL_TROUBLE,
                    FcmService.PushTypeEnum.COMMUNICATION_LOST).contains(pt)) {
                fallbackSound = "";
            }

        } else {
            // Mute-all is on: any type outside the alarm group has no selected setting, so it gets
            // "".
            fallbackSound = "";
        }

        // Muted selection returns the fallback, which is "" for every type that sets a selection.
        // For example, an unlisted push type with mute-all off has no selection, so the result is
        // the path of alerts/default.mp3.
        if (selectedSoundSetting != null) {
            return selectedSoundSetting.muted ? fallbackSound : (selectedSoundSetting.ringtone != null ? selectedSoundSetting.ringtone.uri : defaultSound);
        } else {
            return fallbackSound;
        }
    }
    
    public static String getSystemDefaultNotificationSound(Context context) {
        Uri u = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
        String retval = null;
        
        if (u != null) {
            retval = u.getPath();
    
            if (retval != null && retval.startsWith("/internal")) {
                retval = "content://media" + retval;
            }
        }
    
        return retval;
    }
    
    public static String getLocalDefaultNotificationSound(Context context) {
        // Only builds the path; the file's existence is not checked.
        File localFile = new File(getRingtoneFolder(context), "default.mp3");
        return localFile.getAbsolutePath();
    }
    
    /**
     * Stores the int as given, with no range check, and saves at once.
     */
    public static void setPgmTabDialogDisplayStatus(Context context, int status) {
        getInstance(context).getSettings().pgmTabDialogDisplayStatus = status;
        getInstance(context).save();
    }
    
    public static int getPgmTabDialogDisplayStatus(Context context) {
        return getInstance(context).getSettings().pgmTabDialogDisplayStatus;
    }
    
    /**
     * Directory "alerts" under the app's internal files directory. Nothing here creates it.
     */
    public static File getRingtoneFolder(Context context) {
        return new File(context.getFilesDir(), "alerts");
    }
    
    public static void setClientBillingDetails(Context context, GeneralSettings.ClientBillingDetails clientBillingDetails) {
        getInstance(context).getSettings().clientBillingDetails = clientBillingDetails;
        getInstance(context).save();
    }
    
    public static GeneralSettings.ClientBillingDetails getClientBillingDetails(Context context) {
        return getInstance(context).getSettings().clientBillingDetails;
    }
    
    /**
     * Prefers the stored default-site entry, returned through getCopy(), so callers can stamp
     * their own keys onto it. If there is no such entry, it builds factory defaults stamped with
     * the sentinel id and empty name and email.
     */
    public static GeneralSettings.SiteSettings getDefaultSiteSettings(Context context) {
        GeneralSettings.SiteSettings s = null;
    
        HashMap<String, GeneralSettings.SiteSettings> ssMap = getInstance(context).getSettings().siteSettingsList;
        String key = String.valueOf(GeneralSettingsManager.DEFAULT_SITE_SETTINGS_ID);
        if ( ssMap != null && ssMap.get(key) != null) {
            s = (GeneralSettings.SiteSettings) ssMap.get(key).getCopy();
        } else {
            s = getFactoryDefaultSiteSettings(context);
            s.siteId = GeneralSettingsManager.DEFAULT_SITE_SETTINGS_ID;
            s.siteName = "";
            s.siteEmail = "";
        }
    
        return s;
    }
    
    /**
     * Stamps the sentinel id and empty name and email so the entry is stored as the default-site
     * entry that getDefaultSiteSettings reads. A null argument is passed on to
     * GeneralSettings.setSiteSettings unchanged.
     */
    public static void setDefaultSiteSettings(Context context, GeneralSettings.SiteSettings siteSettings) {
        if(siteSettings != null) {
            siteSettings.siteId = GeneralSettingsManager.DEFAULT_SITE_SETTINGS_ID;
            siteSettings.siteName = "";
            siteSettings.siteEmail = "";
        }
        getInstance(context).getSettings().setSiteSettings(siteSettings);
        getInstance(context).save();
    }
    
    /**
     * Starts from SiteSettings.get(0L, null, null) and adds only two ringtone settings, mute-all
     * and site alarm, both with the trailing boolean arguments false. Arm, disarm and trouble
     * settings are not added here. The mute-all entry gets a null ringtone, because
     * getDefaultRingtone has no case for that category.
     */
    public static GeneralSettings.SiteSettings getFactoryDefaultSiteSettings(Context context) {
        GeneralSettings.SiteSettings s = GeneralSettings.SiteSettings.get(0L, null, null);
        s.setRingtoneSetting(new RingtoneSetting(RingtoneSetting.TYPE_EDITABLE_MUTE_ALL_SOUNDS, null, getDefaultRingtone(context, RingtoneSetting.TYPE_EDITABLE_MUTE_ALL_SOUNDS), false, false));
        s.setRingtoneSetting(new RingtoneSetting(RingtoneSetting.TYPE_EDITABLE_SITE_EVENTS_ALARM, null, getDefaultRingtone(context, RingtoneSetting.TYPE_EDITABLE_SITE_EVENTS_ALARM), false, false));
        return s;
    }
    
    /**
     * Alarm maps to the bundled "Alarm 1.mp3" file in the alerts folder. Arm, disarm and troubles
     * map to the system default notification sound, or null when there is none. Any other category
     * returns null.
     */
    public static Ringtone getDefaultRingtone(Context context, int category) {
        Ringtone retval = null;
        
        switch (category) {
            case RingtoneSetting.TYPE_EDITABLE_SITE_EVENTS_ALARM: {
                File defaultAlarmSoundFile = new File(getRingtoneFolder(context), "Alarm 1.mp3");
                retval = new Ringtone(null, defaultAlarmSoundFile.getName(), defaultAlarmSoundFile.getAbsolutePath(), Ringtone.TYPE_FILE);
                break;
            }
            case RingtoneSetting.TYPE_EDITABLE_SITE_EVENTS_ARM:
            case RingtoneSetting.TYPE_EDITABLE_SITE_EVENTS_DISARM:
            case RingtoneSetting.TYPE_EDITABLE_SITE_EVENTS_TROUBLES: {
                String defaultNotificationUri = getSystemDefaultNotificationSound(context);
                
                if (!TextUtils.isEmpty(defaultNotificationUri)) {
                    // The name is the last segment of the URI string, parsed as a file path.
                    File f = new File(defaultNotificationUri);
                    retval = new Ringtone(null, f.getName(), f.getAbsolutePath(), Ringtone.TYPE_SYSTEM_RINGTONE);
    
                    // The title is replaced with the system ringtone's title when RingtoneManager
                    // can resolve the URI. Otherwise the file-name-derived title passed to the
                    // constructor stays.
                    android.media.Ringtone rng = RingtoneManager.getRingtone(context, Uri.parse(defaultNotificationUri));
                    if (rng != null) {
                        retval.title = rng.getTitle(context);
                    }
                }
                break;
            }
            default:
                break;
        }
        
        return retval;
    }
    
    /**
     * Stores the customer id on the site entry, creating the entry from defaults if the site has
     * none yet.
     */
    public static void setCustomerId(Context context, SitesFromDbModel siteData, String customerId) {
        GeneralSettings.SiteSettings ss = getSiteSettings(context, siteData);
        ss.customerId = customerId;
        setSiteSettings(context, ss);
    }

    public static boolean getShowSkipExitDelayDialog(Context context) {
        return getInstance(context).getSettings().showSkipExitDelayDialog;
    }

    public static void setShowSkipExitDelayDialog(Context context, boolean status) {
        getInstance(context).getSettings().showSkipExitDelayDialog = status;
        getInstance(context).save();
    }

    /**
     * App-wide flag, separate from the per-site panelLanguageEqualsAppLanguage read by
     * getPanelLanguageEqualsAppLanguage.
     */
    public static boolean getDefaultPanelLanguageEqualsAppLanguage(Context context) {
        return getInstance(context).getSettings().panelLanguageEqualsAppLanguage;
    }

    public static void setDefaultPanelLanguageEqualsAppLanguage(Context context, boolean value) {
        getInstance(context).getSettings().panelLanguageEqualsAppLanguage = value;
        getInstance(context).save();
    }

    public static boolean getPanelLanguageEqualsAppLanguage(Context context, SitesFromDbModel siteData) {
        getInstance(context);
        GeneralSettings.SiteSettings ss = getSiteSettings(context, siteData);
        return ss.panelLanguageEqualsAppLanguage;
    }

    public static void setPanelLanguageEqualsAppLanguage(Context context, SitesFromDbModel siteData, boolean value) {
        getInstance(context);
        GeneralSettings.SiteSettings ss = getSiteSettings(context, siteData);
        ss.panelLanguageEqualsAppLanguage = value;
        setSiteSettings(context, ss);
    }

    public static PanelLanguage getDefaultPanelLanguage(Context context) {
        return getInstance(context).getSettings().panelLanguage;
    }

    public static PanelLanguage getPanelLanguage(Context context, SitesFromDbModel siteData) {
        getInstance(context);
        GeneralSettings.SiteSettings ss = getSiteSettings(context, siteData);
        return ss.panelLanguage;
    }

    /**
     * Falls back to the panel language that PNLanguageUtil returns for the code "en" when no
     * app-wide language is stored.
     */
    public static PanelLanguage getActualDefaultPanelLanguage(Context context) {
        PanelLanguage defaultLanguage = getDefaultPanelLanguage(context);
        return defaultLanguage == null ? PNLanguageUtil.getPanelLanguageByCode(Locale.ENGLISH.getLanguage()) : defaultLanguage;
    }

    /**
     * Order of preference: per-site language, then app-wide language, then English. For example, a
     * site with no language under an app-wide null setting resolves to English.
     */
    public static PanelLanguage getActualPanelLanguage(Context context, SitesFromDbModel siteData) {
        PanelLanguage actualDefaultLanguage = getActualDefaultPanelLanguage(context);
        PanelLanguage currentLanguage = getPanelLanguage(context, siteData);
        return currentLanguage != null ? currentLanguage : actualDefaultLanguage;
    }

    public static void setPanelLanguage(Context context, PanelLanguage value) {
        getInstance(context).getSettings().panelLanguage = value;
        getInstance(context).save();
    }

    /**
     * Sets only the per-site language. The app-wide value is set by the two-argument overload.
     */
    public static void setPanelLanguage(Context context, SitesFromDbModel siteData, PanelLanguage value) {
        getInstance(context);
        GeneralSettings.SiteSettings ss = getSiteSettings(context, siteData);
        ss.panelLanguage = value;
        setSiteSettings(context, ss);
    }

    public static void setShouldCheckFingerprintSetup(Context context, SitesFromDbModel siteData, boolean value) {
        getInstance(context);
        GeneralSettings.SiteSettings ss = getSiteSettings(context, siteData);
        ss.shouldCheckFingerprintSetup = value;
        setSiteSettings(context, ss);
    }

    /**
     * panelType is derived from the serial number, not from the firmware version.
     */
    public static void setPanelInfo(Context context, SitesFromDbModel siteData, String panelFirmwareVersion, String panelSerialNumber) {
        getInstance(context);
        GeneralSettings.SiteSettings ss = getSiteSettings(context, siteData);
        ss.panelVersion = panelFirmwareVersion;
        ss.panelSerial = panelSerialNumber;
        ss.panelType = UtilsKt.getPanelType(panelSerialNumber);
        setSiteSettings(context, ss);
    }
    
    /**
     * Returns the list held inside the settings object. Changes a caller makes to it are saved
     * only on a later save().
     */
    public static ArrayList<SitesFromDbModel> getPendingInstallationSiteList(Context context) {
        ArrayList<SitesFromDbModel> pendingInstallationSiteList = getInstance(context).getSettings().pendingInstallationSiteList;
        return pendingInstallationSiteList;
    }

    public static void addPendingInstallationSite(Context context, SitesFromDbModel siteData) {
        if(siteData != null) {
            int size = getInstance(context).getSettings().pendingInstallationSiteList.size();
            boolean added = false;
            for (int i = 0; i < size; i++) {
                SitesFromDbModel tempSiteData = getInstance(context).getSettings().pendingInstallationSiteList.get(i);
                if ((siteData.getSiteUserId() != null && siteData.getSiteEmailId() != null) && (siteData.getSiteUserId().equalsIgnoreCase(tempSiteData.getSiteUserId()) && (siteData.getSiteEmailId().equalsIgnoreCase(tempSiteData.getSiteEmailId())))) {
                    getInstance(context).getSettings().pendingInstallationSiteList.set(i, siteData);
                    added = true;
                    break;
                }
            }
            if (!added) {
                getInstance(context).getSettings().pendingInstallationSiteList.add(siteData);
            }
            getInstance(context).save();
        }
    }

    /**
     * Removes only the first case-insensitive match by user id and email, and saves only when an
     * entry was removed. A site with a null user id or email removes nothing.
     */
    public static void removePendingInstallationSite(Context context, SitesFromDbModel siteData) {
        if(siteData != null) {
            int size = getInstance(context).getSettings().pendingInstallationSiteList.size();
            for (int i = 0; i < size; i++) {
                SitesFromDbModel tempSiteData = getInstance(context).getSettings().pendingInstallationSiteList.get(i);
                if ((siteData.getSiteUserId() != null && siteData.getSiteEmailId() != null) && (siteData.getSiteUserId().equalsIgnoreCase(tempSiteData.getSiteUserId()) && (siteData.getSiteEmailId().equalsIgnoreCase(tempSiteData.getSiteEmailId())))) {
                    getInstance(context).getSettings().pendingInstallationSiteList.remove(i);
                    getInstance(context).save();
                    break;
                }
            }
        }
    }

    public static void setShowPanicFeatureTutorial(Context context, boolean status) {
        getInstance(context).getSettings().showPanicFeatureTutorial = status;
        getInstance(context).save();
    }

    public static boolean getShowPanicFeatureTutorial(Context context) {
        return getInstance(context).getSettings().showPanicFeatureTutorial;
    }

    /**
     * Stores the value as given. shouldShowPanicFeatureTutorial treats 0 as never shown.
     */
    public static void setLastShownPanicFeatureTutorial(Context context, long value) {
        getInstance(context).getSettings().lastShownPanicFeatureTutorial = value;
        getInstance(context).save();
    }

    public static void setLocationPermissionAskedOnce(Context context, boolean value) {
        getInstance(context).getSettings().permissionAskedOnce = value;
        getInstance(context).save();
    }

    public static boolean locationPermissionAskedOnce(Context context) {
        return getInstance(context).getSettings().permissionAskedOnce;
    }

    public static long getLastShownPanicFeatureTutorial(Context context) {
        return getInstance(context).getSettings().lastShownPanicFeatureTutorial;
    }

    /**
     * True only while the tutorial flag is on and no last-shown value other than 0 has been
     * recorded.
     */
    public static boolean shouldShowPanicFeatureTutorial(Context context) {
        return getShowPanicFeatureTutorial(context) && getLastShownPanicFeatureTutorial(context) == 0;
    }

    public static void setPanicContacts(Context context, SitesFromDbModel siteData, ContactSelection value) {
        GeneralSettings.SiteSettings siteSettings = getSiteSettings(context, siteData);
        // Relies on panicInfo being non-null in the site's settings or in the defaults it was
        // copied from.
        siteSettings.panicInfo.contacts = value;
        setSiteSettings(context, siteSettings);
    }

    public static ContactSelection getPanicContacts(Context context, SitesFromDbModel siteData) {
        GeneralSettings.SiteSettings siteSettings = getSiteSettings(context, siteData);
        return siteSettings.panicInfo.contacts;
    }

    public static void setShowSiteListDragDropTutorial(Context context, boolean status) {
        getInstance(context).getSettings().showSiteListDragDropTutorial = status;
        getInstance(context).save();
    }

    public static boolean getShowSiteListDragDropTutorial(Context context) {
        return getInstance(context).getSettings().showSiteListDragDropTutorial;
    }

    public static boolean getFingerprintInUse(Context context, SitesFromDbModel siteData) {
        return getSiteSettings(context, siteData).fingerPrintInUse;
    }

    public static void setFingerprintInUse(Context context, SitesFromDbModel siteData, boolean value) {
        GeneralSettings.SiteSettings siteSettings = getSiteSettings(context, siteData);
        siteSettings.fingerPrintInUse = value;
        setSiteSettings(context, siteSettings);
    }

    public static void setPushNotificationsGroupEnabled(Context context, boolean value) {
        getInstance(context).getSettings().pushNotificationsGroupingEnabled = value;
        getInstance(context).save();
    }

    /**
     * Boxed Boolean, so an unset value may come back as null and must not be unboxed blindly.
     */
    public static Boolean getBiometricLoginEnabled(Context context) {
        return getInstance(context).getSettings().biometricLoginEnabled;
    }
    
    public static void setBiometricLoginEnabled(Context context, Boolean value) {
        getInstance(context).getSettings().biometricLoginEnabled = value;
        getInstance(context).save();
    }

    public static int getLastSelectedTab(Context context, SitesFromDbModel siteData) {
        return getSiteSettings(context, siteData).lastSelectedTab;
    }

    public static void setLastSelectedTab(Context context, SitesFromDbModel siteData, int value) {
        GeneralSettings.SiteSettings siteSettings = getSiteSettings(context, siteData);
        siteSettings.lastSelectedTab = value;
        setSiteSettings(context, siteSettings);
    }

    public static boolean getSiteSuccessfulLoggedIn(Context context, SitesFromDbModel siteData) {
        return getSiteSettings(context, siteData).successfulLoggedIn;
    }

    public static void setSiteSuccessfulLoggedIn(Context context, SitesFromDbModel siteData, boolean value) {
        GeneralSettings.SiteSettings siteSettings = getSiteSettings(context, siteData);
        siteSettings.successfulLoggedIn = value;
        setSiteSettings(context, siteSettings);
    }

    public static GeneralSettings.PanicInfo getSitePanicInfo(Context context, SitesFromDbModel siteData) {
        return getSiteSettings(context, siteData).panicInfo;
    }

    public static void setSitePanicInfo(Context context, SitesFromDbModel siteData, GeneralSettings.PanicInfo value) {
        GeneralSettings.SiteSettings siteSettings = getSiteSettings(context, siteData);
        siteSettings.panicInfo = value;
        setSiteSettings(context, siteSettings);
    }

    public static GeneralSettings.PanicInfo getGeneralPanicInfo(Context context) {
        return getInstance(context).getSettings().generalPanicInfo;
    }

    public static void setGeneralPanicInfo(Context context, GeneralSettings.PanicInfo value) {
        getInstance(context).getSettings().generalPanicInfo = value;
        getInstance(context).save();
    }

    public static void setShowPanicSettingsBtn(Context context, boolean value) {
        getInstance(context).getSettings().showPanicSettingsBtn = value;
        getInstance(context).save();
    }

    public static boolean getShowPanicSettingsBtn(Context context) {
        return getInstance(context).getSettings().showPanicSettingsBtn;
    }

    public static GeneralSettings.PanicStatus getSitePanicStatus(Context context, SitesFromDbModel siteData) {
        return getSiteSettings(context, siteData).panicStatus;
    }

    public static void setSitePanicStatus(Context context, SitesFromDbModel siteData, GeneralSettings.PanicStatus value) {
        GeneralSettings.SiteSettings siteSettings = getSiteSettings(context, siteData);
        siteSettings.panicStatus = value;
        setSiteSettings(context, siteSettings);
    }

    public static Boolean getBackgroundNotificationsServiceEnabled(Context context) {
        return getInstance(context).getSettings().backgroundNotificationsServiceEnabled;
    }

    public static void setBackgroundNotificationsServiceEnabled(Context context, Boolean value) {
        getInstance(context).getSettings().backgroundNotificationsServiceEnabled = value;
        getInstance(context).save();
    }

    /**
     * Returns true whatever value setPushNotificationsGroupEnabled has stored.
     */
    public static boolean getPushNotificationsGroupingEnabled(Context context) {
        return true;
    }
}
