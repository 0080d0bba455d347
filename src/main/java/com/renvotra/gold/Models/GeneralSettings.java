/*
 * Persistent app settings: app-wide flags and defaults plus a map of per-site SiteSettings keyed
 * by the site id as a string. Callers add or replace a site's entry through setSiteSettings and
 * read one through getSiteSettings, which falls back from the id to a case-insensitive
 * name-and-email match. deleteSiteSettings drops an entry using the same fallback. The nested
 * classes carry per-site panic, widget and ringtone data and billing details, and each extends
 * BasicConvertibleObject, whose getCopy is what the readers hand out.
 */
package com.renvotra.gold.Models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.renvotra.gold.Widget.WidgetArea;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class GeneralSettings extends BasicConvertibleObject {
    //General Settings -----------------------------------------------------------------------------
    public String appVersionName = "2.7.7";
    public int appVersionCode = 446;
    public String platform = "android";
    public String language;
    public PanelLanguage panelLanguage;
    public long lastUpdate;
    public HashMap<String, SiteSettings> siteSettingsList = new HashMap<>();

    public static final int PGM_TAB_DIALOG_DISPLAY_STATUS_NONE = 0;
    public static final int PGM_TAB_DIALOG_DISPLAY_STATUS_LATER = 1;
    public static final int PGM_TAB_DIALOG_DISPLAY_STATUS_STOP = 2;

    /**
     * Holds one of the three PGM_TAB_DIALOG_DISPLAY_STATUS_* values and starts at NONE (0).
     */
    public int pgmTabDialogDisplayStatus = PGM_TAB_DIALOG_DISPLAY_STATUS_NONE;
    public boolean showSkipExitDelayDialog = true;
    public boolean panelLanguageEqualsAppLanguage = false;
    public ArrayList<SitesFromDbModel> pendingInstallationSiteList = new ArrayList();
    public long lastShownPanicFeatureTutorial = 0;
    public boolean showPanicFeatureTutorial = true;
    public boolean showPanicSettingsBtn = true;
    public boolean showSiteListDragDropTutorial = true;
    public boolean pushNotificationsGroupingEnabled = false;
    /**
     * Boxed so it can be null as well as true or false; it starts null, which is distinct from an
     * explicit false.
     */
    public Boolean biometricLoginEnabled = null;
    public ClientBillingDetails clientBillingDetails;
    public PanicInfo generalPanicInfo = new PanicInfo();
    public boolean permissionAskedOnce = false;
    public boolean backgroundNotificationsServiceEnabled = false;

    // Custom setSetter ---------------------------------------------------------------------------
    public void setSiteSettings(SiteSettings item) {
        if (item != null) {
            siteSettingsList.put(item.getKey(), item);
        }
    }

    // Custom getters -----------------------------------------------------------------------------
    public SiteSettings getSiteSettings(long siteId, String siteName, String siteEmail) {
        SiteSettings bySiteID = siteSettingsList.get(String.valueOf(siteId));
        if (bySiteID != null) {
            return (SiteSettings) bySiteID.getCopy();
        }

        if (!TextUtils.isEmpty(siteName) && !TextUtils.isEmpty(siteEmail)) {
            for (Map.Entry<String, SiteSettings> entry : siteSettingsList.entrySet()) {
                if (entry.getValue().identifiesWith(siteName, siteEmail)) {
                    return (SiteSettings) entry.getValue().getCopy();
                }
            }
        }
        return null;
    }

    /**
     * Removes by id when that key exists. Otherwise, if name and email are both non-empty, it
     * removes the first entry that matches them; a miss on both does nothing.
     */
    public void deleteSiteSettings(long siteId, String siteName, String siteEmail) {
        // Keys are stored as the string form of the site id
        if (siteSettingsList.get(String.valueOf(siteId)) != null) {
            siteSettingsList.remove(String.valueOf(siteId));
        } else if (!TextUtils.isEmpty(siteName) && !TextUtils.isEmpty(siteEmail)) {
            for (Map.Entry<String, SiteSettings> entry : siteSettingsList.entrySet()) {
                if (entry.getValue().identifiesWith(siteName, siteEmail)) {
                    siteSettingsList.remove(entry.getKey());
                    // Returning right after the removal ends the entry-set loop, which must not
                    // keep iterating a map it has just changed.
                    return;
                }
            }

        }
    }

    /**
     * Per-site settings stored in siteSettingsList under getKey(); a new instance starts with
     * panel language "en" and fresh panic info and status objects.
     */
    public static class SiteSettings extends BasicConvertibleObject {
        // Site Settings ----------------------------------------------------------------------------
        public long siteId;
        public String siteEmail;
        public String siteName;
        public String panelSerial;
        public int lastLoginUserId;
        public HashMap<String, RingtoneSetting> ringtoneSettingsList = new HashMap<>();
        public PanelLanguage panelLanguage = new PanelLanguage("en", 0);
        public boolean panelLanguageEqualsAppLanguage = false;
        public boolean lastLoginIsMaster = false;
        /**
         * Serialized under the key firstSuccessLogin, not under the field name.
         */
        @Nullable
        @SerializedName("firstSuccessLogin")
        public boolean shouldCheckFingerprintSetup = true;
        public boolean fingerPrintInUse = false;
        public boolean successfulLoggedIn = false;
        public String panelVersion;
        public String[] siteAreas;
        public String panelType;
        public boolean supportActionCommands = false;
        public boolean supportPanelWidget = false;
        public ArrayList<WidgetArea> widgetAreas;
        public long lastSeenPushId = 0;
        public int lastSelectedTab = 0;
        public PanicInfo panicInfo = new PanicInfo();
        public PanicStatus panicStatus = new PanicStatus();
        public String customerId;

        // Custom setSetter ---------------------------------------------------------------------------
        public void setRingtoneSetting(RingtoneSetting item) {
            if (item != null) {
                ringtoneSettingsList.put(String.valueOf(item.type), item);
            }
        }

        public void setPanelSerial(String panelSerial) {
            this.panelSerial = panelSerial;
        }

        public void setPanelVersion(String panelVersion) {
            this.panelVersion = panelVersion;
        }

        public void setPanelType(String panelType) {
            this.panelType = panelType;
        }

        // Custom getters -----------------------------------------------------------------------------
        public RingtoneSetting getRingtoneSetting(int type) {
            RingtoneSetting item = ringtoneSettingsList.get(String.valueOf(type));
            if (item == null) {
                item = new RingtoneSetting(type, null, null, false, false);
                item.label = item.getDisplayLabel();
            }
            return (RingtoneSetting) item.getCopy();
        }

        // Custom functions ---------------------------------------------------------------------------
        public void syncSettings() {
        }

        /**
         * False when either argument is empty. Otherwise both must equal the stored name and email
         * ignoring case, and a null stored value never matches.
         */
        public boolean identifiesWith(String siteName, String siteEmail) {
            return !TextUtils.isEmpty(siteName) && !TextUtils.isEmpty(siteEmail)
                    && siteName.equalsIgnoreCase(this.siteName)
                    && siteEmail.equalsIgnoreCase(this.siteEmail);
        }

        /**
         * Builds a new instance from the three values without touching any settings map; all other
         * fields keep their defaults.
         */
        public static SiteSettings get(long siteId, String siteName, String siteEmail) {
            SiteSettings bySiteID = new SiteSettings();
            bySiteID.siteName = siteName;
            bySiteID.siteEmail = siteEmail;
            bySiteID.siteId = siteId;
            return bySiteID;
        }

        public String getKey() {
            return String.valueOf(siteId);
        }

        public String[] getSiteAreas() {
            return siteAreas;
        }

        public void setSiteAreas(String[] site_areas) {
            this.siteAreas = site_areas;
        }

    }

    /**
     * Panic contact data; the phone counts as validated only when both the prefix and the number
     * are non-empty.
     */
    public static class PanicInfo extends BasicConvertibleObject {

        // Panic ------------------------------------------------------------------------------------
        public ContactSelection contacts = new ContactSelection();
        public String smsKey = null;
        public String userName = null;
        public String userPhone = null;
        public String userPhonePrefix = null;
        public String userPhoneCountryCode = null;
        public String userLabel = null;

        // General ----------------------------------------------------------------------------------
        public boolean isUserPhoneValidated() {
            return !TextUtils.isEmpty(userPhonePrefix) && !TextUtils.isEmpty(userPhone);
        }

        /**
         * Concatenates prefix and number with no separator, e.g. "+1" and "5550100" give
         * "+15550100"; null when either part is empty.
         */
        public String getDisplayPhone() {
            return isUserPhoneValidated() ? userPhonePrefix + userPhone : null;
        }
    }

    public static class PanicStatus extends BasicConvertibleObject {
        public ArrayList enabledPanicTypes;
        public int areaIndex;
        public GetAreasResponse cameraAreasResponse;
    }

    public static class ClientBillingDetails extends BasicConvertibleObject {
        public boolean isCompany;
        public String customerId;
        public String firstName;
        public String lastName;
        public String address1;
        public String address2;
        public String city;
        public String zipCode;
        public Country country;
        public String vatNumber;
        public String companyName;

        /**
         * Joins the non-empty names with one space and trims, so "First" with an empty last name
         * gives "First", and both empty give "".
         */
        public String getFullName() {
            String fullName = "";
            if (!TextUtils.isEmpty(firstName)) {
                fullName += firstName + " ";
            }

            if (!TextUtils.isEmpty(lastName)) {
                fullName += lastName;
            }

            return fullName.trim();
        }

        /**
         * Joins city, zip code and country name with ", ", skipping empty ones; e.g. city
         * "Springfield", zip "12345" and no country give "Springfield, 12345", and all empty give
         * "".
         */
        public String getAddress3() {
            ArrayList<String> list = new ArrayList<String>();
            if (!TextUtils.isEmpty(city)) {
                list.add(city);
            }

            if (!TextUtils.isEmpty(zipCode)) {
                list.add(zipCode);
            }

            if (country != null && !TextUtils.isEmpty(country.getName())) {
                list.add(country.getName());
            }

            return TextUtils.join(", ", list);
        }
    }
}
