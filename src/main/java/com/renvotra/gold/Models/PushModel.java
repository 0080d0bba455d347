/*
 * Holds one push notification, whether it is rebuilt from a database cursor row or built from
 * incoming push fields, and derives display text from it. The hex string in rawData is turned into
 * bytes, and fixed byte offsets are read to get a panel serial, a user label and a panic source;
 * panels whose type contains "evo" use their own offsets. Static helpers compose message text from
 * a push type's enum ordinal, classify pushes as alarm, panic or migration, and parse or format
 * times with the shared date patterns. Both constructors parse time with DEFAULT_LOCALE and also
 * try the app's current language.
 */
package com.renvotra.gold.Models;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.renvotra.ApplicationController;
import com.renvotra.gold.Constants.LocaleUtils;
import com.renvotra.gold.Databases.SitesRepository;
import com.renvotra.gold.HexDump;
import com.renvotra.gold.Managers.GeneralSettingsManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.PNLanguageUtil;
import com.renvotra.gold.PNLanguageUtilNew;
import com.renvotra.gold.R;
import com.renvotra.gold.Services.FcmService;
import com.renvotra.gold.UtilsKt;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class PushModel {

    private long id;
    private String siteId;
    private String itemID;
    private String serialNumber;
    private String title;
    private String message;
    private Date time;
    private String type;
    private String moduleType;
    private String videoLink = "";
    private boolean multipleSelected;
    private boolean storedAsLocalFile;
    private long internalId;
    private boolean utcTime;
    private String rawData = "";
    private String areaZoneData = "";
    private String panelType = "";
    private NotificationCustomData customData;

    public PushModel() {
    }

    /**
     * Columns are read by position, so the query that built the cursor must return them in this
     * exact order; only custom_data is looked up by name. Column 7 holds the time text and column
     * 11 stores the UTC flag as an integer, where any nonzero value means true.
     */
    public PushModel(Cursor cursor) {
        setId(cursor.getLong(0));
        setSiteId(cursor.getString(1));
        setItemID(cursor.getString(2));
        setSerialNumber(cursor.getString(3));
        setTitle(cursor.getString(4));
        setMessage(cursor.getString(5));
        setType(cursor.getString(6));
        setModuleType(cursor.getString(8));
        setVideoLink(cursor.getString(9));
        // An empty or unparseable time string does not fail here: parseToDate falls back to the
        // current time with its seconds cleared.
        setTime(parseToDate(cursor.getString(7), DEFAULT_LOCALE));
        setInternalId(cursor.getLong(10));
        setUtcTime(cursor.getInt(11) != 0);
        setRawData(cursor.getString(12));
        setAreaZoneData(cursor.getString(13));
        setPanelType(cursor.getString(14));
        setCustomData(cursor.getString(cursor.getColumnIndex("custom_data")));
    }

    /**
     * The time text is parsed with DEFAULT_LOCALE first and then the app locale. multipleSelected
     * and storedAsLocalFile are not set here and start as false.
     */
    public PushModel(String siteId, String itemID, String videoLink, String serialNumber, String title,
                     String message, String time, String type, String moduleType, boolean utcTime,
                     String rawData, String areaZoneData, String panelType, String customData) {
        setSiteId(siteId);
        setItemID(itemID);
        setVideoLink(videoLink);
        setSerialNumber(serialNumber);
        setTitle(title);
        setMessage(message);
        setModuleType(moduleType);
        setType(type);
        setTime(parseToDate(time, DEFAULT_LOCALE));
        setUtcTime(utcTime);
        setRawData(rawData);
        setAreaZoneData(areaZoneData);
        setPanelType(panelType);
        setCustomData(customData);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDisplayTitle() {
        return PushModel.getDisplayTitle(getType());
    }

    /**
     * Looks up the key "pushType_" plus the type text, so type "5" reads "pushType_5". When that
     * lookup is empty, the text of R.string.pushType_0 is used instead. Every "System " substring
     * is then removed from the result.
     */
    public static String getDisplayTitle(String pushTypeString) {
        String displayTitle = TranslationManager.getString("pushType_" + pushTypeString);
        if (TextUtils.isEmpty(displayTitle)) {
            displayTitle = TranslationManager.getString(R.string.pushType_0);
        }

        // Guards against a null result from the fallback lookup before the replace call.
        if (displayTitle != null) {
            displayTitle = displayTitle.replace("System ", "");
        }
        return displayTitle;
    }

    public static String getDisplayTitle(int pushType) {
        return PushModel.getDisplayTitle(String.valueOf(pushType));
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getModuleType() {
        return moduleType;
    }

    public void setModuleType(String moduleType) {
        this.moduleType = moduleType;
    }

    public String getVideoLink() {
        return videoLink;
    }

    public void setVideoLink(String videoLink) {
        this.videoLink = videoLink;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isMultipleSelected() {
        return multipleSelected;
    }

    public void setMultipleSelected(boolean multipleSelected) {
        this.multipleSelected = multipleSelected;
    }

    public boolean isStoredAsLocalFile() {
        return storedAsLocalFile;
    }

    public void setStoredAsLocalFile(boolean storedAsLocalFile) {
        this.storedAsLocalFile = storedAsLocalFile;
    }

    public long getInternalId() {
        return internalId;
    }

    public void setInternalId(long internalId) {
        this.internalId = internalId;
    }

    public boolean getUtcTime() {
        return utcTime;
    }

    public void setUtcTime(boolean utcTime) {
        this.utcTime = utcTime;
    }

    public void setRawData(String data) {
        this.rawData = data;
    }

    public String getRawData() {
        return rawData;
    }

    public String getAreaZoneData() {
        return areaZoneData;
    }

    public void setAreaZoneData(String areaZoneData) {
        this.areaZoneData = areaZoneData;
    }

    public String getPanelType() {
        return panelType;
    }

    public void setPanelType(String panelType) {
        this.panelType = panelType;
    }

    public void setCustomData(NotificationCustomData customData) {
        this.customData = customData;
    }

    /**
     * The string is parsed as JSON into NotificationCustomData, and getCustomDataRaw serializes it
     * back the same way. A later setCustomData call replaces the parsed object entirely.
     */
    public void setCustomData(String customData) {
        this.customData = BasicConvertibleObject.fromJSON(
                customData,
                NotificationCustomData.class
        );
    }

    public NotificationCustomData getCustomData() {
        return this.customData;
    }

    public String getCustomDataRaw() {
        return customData != null ? customData.toJSON().toString() : null;
    }

    /**
     * Formats time in the locale of the app's current language; the overloads below take an
     * explicit locale code or Locale instead.
     */
    public String getTimeString() {
        return getTimeString(LocaleUtils.getLocaleForLocaleCode(LocaleUtils.getCurrentLanguage(ApplicationController.getInstance())));
    }

    public String getTimeString(String localeCode) {
        return getTimeString(LocaleUtils.getLocaleForLocaleCode(localeCode));
    }

    public String getTimeString(Locale localeForLocaleCode) {
        return getTimeAsString(time, localeForLocaleCode);
    }

    /**
     * Only the item id and the video link are copied, and the link is stored as the 720p file
     * name. Other MediaFileModel fields keep their defaults.
     */
    public MediaFileModel getMediaFileModel() {
        MediaFileModel mediaFileModel = new MediaFileModel();
        mediaFileModel.setItemId(this.getItemID());
        mediaFileModel.setItem720pFileName(this.getVideoLink());
        return mediaFileModel;
    }

    public boolean shouldDisplayPanicNotificationDialog() {
        return shouldDisplayPanicNotificationDialog(getType(), getPanicSource());
    }

    public int getPanicSource() {
        return PushModel.getPanicSource(rawData, panelType, customData);
    }

    /**
     * Only the app panic source gets the remote icon; keypad and remote sources both get the
     * keypad icon.
     */
    public int getPanicIconResId() {
        return getPanicSource() == PANIC_SOURCE_APP ?
                R.drawable.ic_panic_remote
                :
                R.drawable.ic_panic_keypad;
    }

    public boolean isPanicNotification() {
        return PushModel.isPanicNotification(type);
    }

    public String parseUserLabel(Context context) {
        return PushModel.parseUserLabel(context, this);
    }

    /**
     * The type string is converted with UtilsKt.getInt, with 0 passed as the fallback, and
     * compared against the two migration push values.
     */
    public boolean isMigrationPush() {
        List<Integer> migrationTypes = Arrays.asList(
                FcmService.PushTypeEnum.MIGRATION_UPGRADE_FAIL.getValue(),
                FcmService.PushTypeEnum.MIGRATION_UPGRADE_SUCCESS.getValue()
        );
        return migrationTypes.contains(UtilsKt.getInt(getType(), 0));
    }

    public static String getTimeAsString(Date time, String localeCode) {
        return getTimeAsString(time, LocaleUtils.getLocaleForLocaleCode(localeCode));
    }

    /**
     * Always uses FORMAL_DATE_REPRESENTATION, so minutes are the finest unit shown. If formatting
     * throws, for example because time is null, the current time is formatted instead, so this
     * never returns null.
     */
    public static String getTimeAsString(Date time, Locale localeForLocaleCode) {

        String result;

        DateFormat formatter = new SimpleDateFormat(FORMAL_DATE_REPRESENTATION, localeForLocaleCode);
        try {
            result = formatter.format(time);
        } catch (Exception e) {
            result = formatter.format(new Date());
        }

        return result;
    }

    public static Date parseToDate(String dateString, String locale) {
        return parseToDate(dateString, LocaleUtils.getLocaleForLocaleCode(locale));
    }

    /**
     * Builds up to two candidate locales: the given one, plus the app locale when its language
     * differs. Each locale is tried against DATE_FORMATS in order. When nothing parses, or the
     * string is empty, the current time is used. Either way the seconds are cleared.
     */
    public static Date parseToDate(String dateString, Locale localeToParseWith) {

        Locale appLocale = LocaleUtils.getLocaleForLocaleCode(LocaleUtils.getCurrentLanguage(ApplicationController.getInstance()));

        Date result = null;

        List<Locale> localesToParse = new ArrayList<>();

        localesToParse.add(localeToParseWith);
        // The app locale is skipped when its language matches the requested locale, which avoids
        // repeating the same parse attempts.
        if (appLocale != null && (localeToParseWith == null || !localeToParseWith.getLanguage().equalsIgnoreCase(appLocale.getLanguage()))) {
            localesToParse.add(appLocale);
        }

        if (!TextUtils.isEmpty(dateString)) {
            for (Locale locale : localesToParse) {
                for (String dateFormat : DATE_FORMATS) {
                    SimpleDateFormat sdf;
                    try {
                        // Empty patterns are skipped instead of being given to SimpleDateFormat.
                        if (!TextUtils.isEmpty(dateFormat)) {
                            sdf = new SimpleDateFormat(dateFormat, locale);
                            result = sdf.parse(dateString);
                            // This break ends only the format loop for the current locale; the
                            // outer loop still moves on to the next locale.
                            break;
                        }
                    } catch (ParseException ignored) {
                    }
                }
            }
        }

        return setSecondsToZero(result == null ? new Date() : result);
    }

    /**
     * Clears only the seconds field and leaves milliseconds as they were, so a time of 14:05:37
     * becomes 14:05:00. It uses the default Calendar time zone.
     */
    private static Date setSecondsToZero(Date date) {
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.SECOND, 0);
        return cal.getTime();
    }

    /**
     * Starts from the default "site areaZone user" text. Ordinals not listed in the switch keep
     * that default.
     */
    public static String buildPushMessageFromData(int pushType,
                                                  String siteName,
                                                  String areaZoneLabelString,
                                                  String userLabelString,
                                                  String serialNumber) {
        String siteNameAndAreaZoneLabelString = siteName + " " + areaZoneLabelString;
        String message = siteNameAndAreaZoneLabelString + " " + userLabelString;
        FcmService.PushTypeEnum pushTypeEnum;
        try {
            // Indexing values() with pushType makes ordinal() equal pushType whenever it is in
            // range. A negative or too-large value throws, and the first enum constant is used
            // instead.
            pushTypeEnum = FcmService.PushTypeEnum.values()[pushType];
        } catch (Exception ex) {
            pushTypeEnum = FcmService.PushTypeEnum.values()[0];
            ex.printStackTrace();
        }
        // Cases are PushTypeEnum ordinals
        switch (pushTypeEnum.ordinal()) {
            case 10:
            case 11:
            case 12:
                // For these ordinals, a blank or whitespace-only user label becomes the by_user
                // text followed by Unknown. Otherwise the by_user text comes before the label,
                // giving for example "Home Zone1 <by_user> U1".
                message = siteName + " " + areaZoneLabelString + " " +
                        (userLabelString.trim().isEmpty() ?
                                TranslationManager.getString(R.string.by_user) + " " + TranslationManager.getString(R.string.Unknown)
                                :
                                TranslationManager.getString(R.string.by_user) + " " + userLabelString
                        );
                break;
            case 13:
            case 14:
                // Drops the area and user parts; serial "ABC" with site "Home" gives "ABC Home".
                message = serialNumber + " " + siteName;
                break;
            case 15:
            case 16:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
                // Prefixes the serial to the default text and removes every space-prefixed by_user
                // string from it. This only changes anything if a passed label already contains
                // that text.
                message = serialNumber + " " + message.replace(" " + TranslationManager.getString(R.string.by_user), "");
                break;
            case 34:
            case 35:
            case 36:
            case 37:
                // These ordinals and the 47 to 50 group below build the same text as the default,
                // so they are listed only to keep them explicit.
                message = siteNameAndAreaZoneLabelString + " " + userLabelString;
                break;
            case 53:
            case 54:
                // Like the default text, but the serial replaces the user label at the front.
                message = serialNumber + " " + siteNameAndAreaZoneLabelString;
                break;
            case 47:
            case 48:
            case 49:
            case 50:
                message = siteNameAndAreaZoneLabelString + " " + userLabelString;
                break;
            case 38:
            case 39:
                message = serialNumber + " " + siteName;
                break;
        }

        return message;
    }

    /**
     * Plain concatenation; the date text is used exactly as given and is not parsed.
     */
    public static String buildPushMessageForPanic(String siteName, String date) {
        return siteName + " " + date;
    }

    /**
     * Evo panels take the serial from bytes 14..17, others from 10..13. If the first two of those
     * are both zero, the wireless-module reader supplies it instead. Raw data that is too short
     * yields "".
     */
    public static String getSerialFromRaw(PushModel pushModel, Context context) {
        String evoProductName = "evo";

        int rawLength = 0;
        String serial = "";

        byte[] bytesRaw = HexDump.hexStringToByteArray(pushModel.rawData);

        if (bytesRaw != null)
            rawLength = bytesRaw.length;
        // The panel type is matched case-insensitively on "evo". A null panel type takes the
        // non-evo branch.
        if (pushModel.panelType != null && pushModel.panelType.toLowerCase().contains(evoProductName.toLowerCase())) {
            // The length checks keep every read inside the array; shorter raw data leaves serial
            // as "". The pattern turns the four bytes into eight uppercase hex digits, so bytes 12
            // 34 AB CD give "1234ABCD".
            if (rawLength > 17) {
                if (bytesRaw[14] == 0 && bytesRaw[15] == 0) {
                    serial = FcmService.serialOfWirelessModule(bytesRaw, pushModel.panelType);
                } else {
                    serial = UtilsKt.stringFormat(Locale.US, "%02X%02X%02X%02X", bytesRaw[14], bytesRaw[15], bytesRaw[16], bytesRaw[17]);
                }
            }
        } else {
            if (rawLength > 13) {
                if (bytesRaw[10] == 0 && bytesRaw[11] == 0) {
                    serial = FcmService.serialOfWirelessModule(bytesRaw, pushModel.panelType);
                } else {
                    serial = UtilsKt.stringFormat(Locale.US, "%02X%02X%02X%02X", bytesRaw[10], bytesRaw[11], bytesRaw[12], bytesRaw[13]);
                }
            }
        }

        try {
            // A serial starting with "00" is replaced by the stored panel serial of the logged-in
            // site for this siteId. An empty serial does not start with "00" and is kept.
            if (serial.startsWith("00")) {
                SitesRepository repository = new SitesRepository(context);
                if (!repository.isOpen())
                    repository.open();
                SitesFromDbModel site = repository.getLoggedInSite(pushModel.siteId);
                serial = site.getPanelSerialNo();
            }
        } catch (Exception e) {
        }
        return serial;
    }

    /**
     * Static variant of parseUserLabel that decodes with PNLanguageUtil instead of the site's
     * panel language. When the raw data is too short, bytesUsername stays null and is passed on as
     * null.
     */
    public static String getUserLabelFromRaw(String rawData, String areaZoneData, String panelType) {
        String evoProductName = "evo";

        int rawLength = 0;
        byte[] bytesUsername = null;

        byte[] bytesRaw = HexDump.hexStringToByteArray(rawData);

        if (bytesRaw != null)
            rawLength = bytesRaw.length;

        if (panelType != null && panelType.toLowerCase().contains(evoProductName.toLowerCase())) {
            // copyOfRange excludes its end index, so 22 bytes are the least that give a non-empty
            // label. With 24 bytes the label is bytes 19 to 21, and the last two bytes are never
            // part of it.
            if (rawLength > 21) {
                bytesUsername = Arrays.copyOfRange(bytesRaw, 19, bytesRaw.length - 2);
                byte[] areaByte = HexDump.hexStringToByteArray(areaZoneData);

                // When byte 10 is 12 and the label bytes equal the area/zone bytes, the label
                // becomes the auto-arm text. The bytes of that text use the platform default
                // charset.
                if (bytesRaw[10] == 12 && Arrays.equals(areaByte, bytesUsername)) {
                    bytesUsername = TranslationManager.getString(R.string.auto_arm_push).getBytes();
                }

                // This runs after the auto-arm check, so it compares against the replaced bytes
                // whenever that check matched.
                if (Arrays.equals(areaByte, bytesUsername)) {
                    bytesUsername = TranslationManager.getString(R.string.master_user).getBytes();
                }
            }
        } else {
            if (rawLength > 20) {
                // For non-evo panels the label ends five bytes before the end; with 24 bytes it is
                // bytes 15 to 18.
                bytesUsername = Arrays.copyOfRange(bytesRaw, 15, bytesRaw.length - 5);
            }
        }

        return PNLanguageUtil.GetString(bytesUsername);
    }

    public static String addPanicSourceToUserLabel(String userLabel, int userId, PushModel pushModel) {
        // A null model counts as a keypad panic.
        int panicSource = pushModel != null ? pushModel.getPanicSource() : PANIC_SOURCE_KEYPAD;
        return addPanicSourceToUserLabel(userLabel, userId, panicSource);
    }

    /**
     * userId is not used in building the label. The keypad case and any unknown source give the
     * keypad text with an empty argument, so userLabel is dropped. The remote and app cases insert
     * the label, so "U1" from the app gives "U1 Phone". Results are trimmed.
     */
    public static String addPanicSourceToUserLabel(String userLabel, int userId, int panicSource) {
        String finalUserLabel = "";
        switch (panicSource) {
            case PANIC_SOURCE_KEYPAD:
            default:
                finalUserLabel = UtilsKt.stringFormat(true, TranslationManager.getString(R.string.panic_user_from_keypad), "").trim();
                break;
            case PANIC_SOURCE_REMOTE:
                finalUserLabel = UtilsKt.stringFormat(true, TranslationManager.getString(R.string.panic_user_from_remote), UtilsKt.getNotNull(userLabel)).trim();
                break;
            case PANIC_SOURCE_APP:
                finalUserLabel = UtilsKt.stringFormat(true, "%s Phone", UtilsKt.getNotNull(userLabel)).trim();
                break;
        }

        return finalUserLabel;
    }


    public static boolean isAlarm(int pushType) {

        boolean isAlarm;
        FcmService.PushTypeEnum pushTypeEnum;

        try {
            // An out-of-range type falls back to ordinal 0, which is not in the alarm list, so it
            // yields false.
            pushTypeEnum = FcmService.PushTypeEnum.values()[pushType];
        } catch (Exception e) {
            pushTypeEnum = FcmService.PushTypeEnum.values()[0];
        }

        // Cases are PushTypeEnum ordinals
        switch (pushTypeEnum.ordinal()) {
            case 43:
            case 45:
            case 47:
            case 48:
            case 49:
            case 50:
                isAlarm = true;
                break;
            default:
                isAlarm = false;
        }
        return isAlarm;
    }

    /**
     * Custom data with a location or a phone number takes priority over raw bytes and means the
     * panic came from the app. Otherwise a remote panic is signalled by the value 1 at byte 13 on
     * evo panels or at byte 10 on others. Anything else, including raw data too short to hold that
     * byte, counts as a keypad panic.
     */
    public static int getPanicSource(String rawData, String panelType, NotificationCustomData customData) {

        int panicSource = PANIC_SOURCE_KEYPAD;

        String evoProductName = "evo";

        int rawLength = 0;

        byte[] bytesRaw = HexDump.hexStringToByteArray(rawData);

        if (bytesRaw != null)
            rawLength = bytesRaw.length;

        if (customData != null && (customData.getLocation() != null || customData.getPhoneNumber() != null)) {
            panicSource = PANIC_SOURCE_APP;
        } else if (panelType != null && panelType.toLowerCase().contains(evoProductName.toLowerCase())) {
            // The length check comes before the index, so bytesRaw is never read when it is null
            // or shorter than 14 bytes.
            if ((rawLength > 13) && (bytesRaw[13] == 1)) {
                panicSource = PANIC_SOURCE_REMOTE;
            }
        } else {
            if ((rawLength > 10) && (bytesRaw[10] == 1)) {
                panicSource = PANIC_SOURCE_REMOTE;
            }
        }

        return panicSource;
    }

    public static boolean isPanicNotification(String pushType) {
        return isPanicNotification(UtilsKt.getInt(pushType, 0));
    }

    /**
     * Every value from EMERGENCY_PANIC through PANIC_FIRE, both ends included, counts as panic, so
     * the panic types' values must stay contiguous.
     */
    public static boolean isPanicNotification(int pushType) {
        return pushType >= FcmService.PushTypeEnum.EMERGENCY_PANIC.getValue()
                &&
                pushType <= FcmService.PushTypeEnum.PANIC_FIRE.getValue();
    }

    public static boolean shouldDisplayPanicNotificationDialog(String panicType, int panicSource) {
        return shouldDisplayPanicNotificationDialog(UtilsKt.getInt(panicType, 0), panicSource);
    }

    /**
     * The dialog is shown only for the two listed panic types, and only when the panic came from
     * the app; remote and keypad panics of those types return false.
     */
    public static boolean shouldDisplayPanicNotificationDialog(int panicType, int panicSource) {

        List<Integer> panicNotificationTypesList = Arrays.asList(
                FcmService.PushTypeEnum.EMERGENCY_PANIC.getValue(),
                FcmService.PushTypeEnum.PANIC_NON_MEDICAL_EMERGENCY.getValue()
        );

        return panicNotificationTypesList.contains(panicType) && panicSource == PANIC_SOURCE_APP;
    }

    /**
     * Same byte slicing as getUserLabelFromRaw, but the bytes are decoded in the panel language
     * stored for the logged-in site. A null model, or any exception along the way, returns null.
     */
    public static String parseUserLabel(Context context, PushModel pushModel) {

        String userLabel = null;
        if (pushModel != null)
            try {
                SitesRepository sitesRepository = new SitesRepository(context);
                if (!sitesRepository.isOpen())
                    sitesRepository.open();

                SitesFromDbModel siteModel = sitesRepository.getLoggedInSite(pushModel.siteId);

                // region get language
                PanelLanguage panelLanguage = GeneralSettingsManager.getActualPanelLanguage(context, siteModel);
                //endregion
                PNLanguageUtilNew pnLanguageUtilNew = new PNLanguageUtilNew(panelLanguage.panelLanguageId);
                int rawLength = 0;
                // Starts as an empty array and not null, so raw data that is present but too short
                // is still decoded, as an empty byte sequence.
                byte[] bytesUsername = new byte[]{};
                byte[] bytesRaw = HexDump.hexStringToByteArray(pushModel.rawData);
                if (bytesRaw != null) {
                    rawLength = bytesRaw.length;
                }

                // Only pushes with no raw bytes reach the panic branch, so a panic push that
                // carries raw data is labelled from those bytes.
                if (rawLength > 0) {
                    if (pushModel.panelType != null && pushModel.panelType.toLowerCase().contains("evo")) {
                        if (rawLength > 21) {
                            bytesUsername = Arrays.copyOfRange(bytesRaw, 19, bytesRaw.length - 2);
                            byte[] areaByte = HexDump.hexStringToByteArray(pushModel.areaZoneData);

                            if (bytesRaw[10] == 12 && Arrays.equals(areaByte, bytesUsername)) {
                                bytesUsername = TranslationManager.getString(R.string.auto_arm_push).getBytes();
                            }

                            if (Arrays.equals(areaByte, bytesUsername)) {
                                bytesUsername = TranslationManager.getString(R.string.master_user).getBytes();
                            }
                        }
                    } else {
                        if (rawLength > 20) {
                            bytesUsername = Arrays.copyOfRange(bytesRaw, 15, bytesRaw.length - 5);
                        }
                    }
                    userLabel = pnLanguageUtilNew.GetString(bytesUsername);
                } else if (PushModel.isPanicNotification(pushModel.type)
                        &&
                        pushModel.customData.getUserLabelPanic() != null) {
                    userLabel = pushModel.customData.getUserLabelPanic();

                    try {
                        // An empty panic label with a known user id becomes the panel_user text
                        // plus the id, for example "<panel_user> 7".
                        if (userLabel.isEmpty() && pushModel.customData.getUserIdPanic() != null) {
                            userLabel = TranslationManager.getString(R.string.panel_user) + " " + pushModel.customData.getUserIdPanic();
                        }
                    } catch (Exception ignore) {
                    }
                }
            } catch (Exception ignore) {
            }
        return userLabel;
    }

    /**
     * Values returned by getPanicSource and tested by the panic helpers; keypad is the default
     * wherever a source cannot be determined.
     */
    public static final int PANIC_SOURCE_KEYPAD = 0;
    public static final int PANIC_SOURCE_REMOTE = 1;
    public static final int PANIC_SOURCE_APP = 2;

    private static final String COM_MODULE_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm";
    private static final String CAMERA_DATE_FORMAT = "EEE MMM dd yyyy, HH:mm:ss";
    private static final String FORMAL_DATE_REPRESENTATION = "EEE MMM dd yyyy, HH:mm";

    /**
     * The order matters. DateFormat.parse(String) does not require the whole string to be used, so
     * a string in the camera format is first accepted by the formal pattern and its seconds are
     * ignored.
     */
    private static final String[] DATE_FORMATS = {COM_MODULE_DATE_FORMAT, FORMAL_DATE_REPRESENTATION, CAMERA_DATE_FORMAT};

    /**
     * English is the first locale tried by both constructors, which lets day and month names in
     * these patterns parse whatever language the app is set to.
     */
    public static final Locale DEFAULT_LOCALE = Locale.ENGLISH;
}
