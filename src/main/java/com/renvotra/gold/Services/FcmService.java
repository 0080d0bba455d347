/*
 * Receives Firebase data messages, parses their CustomData JSON into instance fields, stores each
 * accepted push through PushRepository and posts it as a system notification with a type-specific
 * icon, colour and sound. sendNotification drives the whole path: it fills the fields, branches
 * early for token-active, migration and module-upgrade pushes, builds the display text through
 * setLabelsFromRawData and buildPushMessageFromData, and then hands off to
 * createPushOnNotificationCenter. Shown notifications are kept newest-first in the static
 * pushNotificationList, which the group summary reads and deletePushNotification prunes while
 * holding the list's lock. Sound is limited per push type by playPushSound and goes through a
 * single static MediaPlayer, so starting a new sound stops the previous one. The helpers read
 * fields that sendNotification writes, so they depend on running after it within the same message.
 */
package com.renvotra.gold.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renvotra.ApplicationController;
import com.renvotra.gold.Constants.LocaleUtils;
import com.renvotra.gold.Databases.PushRepository;
import com.renvotra.gold.Databases.SitesRepository;
import com.renvotra.gold.FileUtils;
import com.renvotra.gold.HexDump;
import com.renvotra.gold.Managers.GeneralSettingsManager;
import com.renvotra.gold.Managers.NotificationClickedReceiver;
import com.renvotra.gold.Managers.NotificationDismissedReceiver;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.BasicConvertibleObject;
import com.renvotra.gold.Models.NotificationCustomData;
import com.renvotra.gold.Models.PanelLanguage;
import com.renvotra.gold.Models.PushModel;
import com.renvotra.gold.Models.PushSoundPermission;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.PNLanguageUtilNew;
import com.renvotra.gold.PushPreferences;
import com.renvotra.gold.R;
import com.renvotra.gold.UtilsKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

// Firebase hands both new messages and new tokens to the one service that takes MESSAGING_EVENT,
// so this service takes over FirebaseIDService's token sync.
public class FcmService extends FirebaseIDService {

    private static final String TAG = "FCM_Service";

    /**
     * Compared with the millisecond gap since PushSoundPermission.cycleStartTimestamp; once the
     * gap reaches this value, playPushSound starts a new cycle.
     */
    public static final int PUSH_SOUND_CYCLE_DURATION = 300_000; //5m

    /**
     * Every push notification and the summary carry this group key, so the summary posted under
     * SUMMARY_NOTIFICATION_ID bundles them on screen.
     */
    public static String SUMMARY_GROUP = "INSITE_GOLD";

    /**
     * Numeric push codes as sent in the CustomData "Type" field; sendNotification and
     * playPushSound compare pushType against getValue. createPushOnNotificationCenter and
     * buildPushMessageFromData instead index values() by pushType, which goes by declaration
     * position rather than by value, so inserting or reordering constants changes which icon and
     * text those two methods pick for a code.
     */
    public enum PushTypeEnum {
        UNKNOWN(0),
        INVALID_USER_LOGIN(1),
        VOD_NOTIFICATION(2),
        USER_ADDED(3),
        RECORD_ON_ALARM(4),
        RECORD_ON_DEMAND(5),
        RECORD_ON_TRIGGER(6),
        EMAIL_RECORDING(7),
        SHARE_VOD(8),
        MISSING_PUSH_DESCRIPTION(9),
        ARM(10),
        DISARM(11),
        DISARM_AFTER_ARM(12),
        AC_FAILURE(13),
        AC_FAILURE_RECOVERY(14),
        BUS_VOLTAGE_FAILURE(15),
        BUS_VOLTAGE_RECOVERY(16),
        RECORD_ON_MOTION(17),
        MODULE_UPGRADE_START(18),
        MODULE_UPGRADE_COMPLETE(19),
        MODULE_UPGRADE_PROGRESS(20),
        MODULE_UPGRADE_FINISHED(21),
        USER_CLICKED_TOKEN_TOKEN_BUTTON(22),
        PANEL_BATTERY_FAIL(23),
        PANEL_BATTERY_FAIL_RESTORE(24),
        RECEIVER_JAMMED(25),
        RECEIVER_JAMMED_RESTORE(26),
        ZONE_TAMPER(27),
        ZONE_TAMPER_RESTORE(28),
        ALARM_CANCELLED_WITH_USER(29),
        MODULE_TAMPER(29),
        MODULE_TAMPER_RESTORE(30),
        PANEL_TAMPER(31),
        PANEL_TAMPER_RESTORE(32),
        RF_ZONE_SUPERVISION(33),
        RF_ZONE_SUPERVISION_RESTORE(34),
        RF_ZONE_LOW_BATTERY(35),
        RF_ZONE_LOW_BATTERY_RESTORE(36),
        MODULE_AC_FAIL(37),
        MODULE_AC_FAIL_RESTORE(38),
        MODULE_LOW_BATTERY(39),
        MODULE_LOW_BATTERY_RESTORE(40),
        SIREN_CUT(41),
        ZONE_IN_ALARM(43),
        ZONE_IN_ALARM_RESTORE(44),
        FIRE_ALARM(45),
        FIRE_ALARM_RESTORE(46),
        EMERGENCY_PANIC(47),
        PANIC_NON_MEDICAL_EMERGENCY(48),
        PANIC_MEDICAL(49),
        PANIC_FIRE(50),
        DURESS_ALARM(51),
        PARAMEDICAL_NON_MEDICAL_ALARM(52),
        MISSING_MODULE(53),
        MISSING_MODULE_RESTORE(54),
        PANEL_TROUBLE(55),
        PANEL_TROUBLE_RESTORE(56),
        DOOR_UNLOCKED(57),
        COMMUNICATION_LOST(58),
        MIGRATION_UPGRADE_FAIL(59),
        MIGRATION_UPGRADE_SUCCESS(60),
        MISSING_KEEP_ALIVE(61),
        MISSING_SITE(62),
        PANEL_COMMUNICATION_LOSS(63),
        MISSING_KEEP_ALIVE_RESTORE(64),
        MISSING_SITE_RESTORE(65),
        PANEL_COMMUNICATION_RESTORE(66),
        INSTALLER_MODULE_RESET(67),
        TOKEN_ACTIVE_PT(100);


        private int value;

        /**
         * A constant declared without an argument would get the int default of 0 from this
         * constructor.
         */
        PushTypeEnum() {
        }

        PushTypeEnum(int val) {
            value = val;
        }

        public int getValue() {
            return value;
        }

    }

    /**
     * Fallback titles, indexed directly by pushType in sendNotification when
     * PushModel.getDisplayTitle returns null. For example, Type 10 gives "ARM". An index outside
     * the array throws inside a try there, and the title becomes empty.
     */
    public static final String[] PUSH_TYPES = {
            "UNKNOWN",
            "INVALID_USER_LOGIN",
            "VOD_NOTIFICATION",
            "USER_ADDED",
            "RECORD_ON_ALARM",
            "RECORD_ON_DEMAND",
            "RECORD_ON_TRIGGER",
            "EMAIL_RECORDING",
            "SHARE_VOD",
            "MISSING_PUSH_DESCRIPTION",
            "ARM",
            "DISARM",
            "DISARM_AFTER_ARM",
            "AC_FAILURE",
            "AC_FAILURE_RECOVERY",
            "BUS_VOLTAGE_FAILURE",
            "BUS_VOLTAGE_RECOVERY",
            "RECORD_ON_MOTION",
            "MODULE_UPGRADE_START",
            "MODULE_UPGRADE_COMPLETE",
            "MODULE_UPGRADE_PROGRESS",
            "MODULE_UPGRADE_FINISHED",
            "USER_CLICKED_TOKEN_TOKEN_BUTTON",
            "PANEL_BATTERY_FAIL",
            "PANEL_BATTERY_FAIL",
            "RECEIVER_JAMMED",
            "RECEIVER_JAMMED_RESTORE",
            "ZONE_TAMPER",
            "ZONE_TAMPER_RESTORE",
            "ALARM_CANCELLED_WITH_USER",
            "MODULE_TAMPER",
            "MODULE_TAMPER",
            "PANEL_TAMPER",
            "PANEL_TAMPER_RESTORE",
            "RF_ZONE_SUPERVISION",
            "RF_ZONE_SUPERVISION_RESTORE",
            "RF_ZONE_LOW_BATTERY",
            "RF_ZONE_LOW_BATTERY_RESTORE",
            "MODULE_AC_FAIL",
            "MODULE_AC_FAIL_RESTORE",
            "MODULE_LOW_BATTERY",
            "MODULE_LOW_BATTERY_RESTORE",
            "SIREN_CUT",
            "ZONE_IN_ALARM",
            "ZONE_IN_ALARM_RESTORE",
            "FIRE_ALARM",
            "FIRE_ALARM_RESTORE",
            "EMERGENCY_PANIC",
            "PANIC_NON_MEDICAL_EMERGENCY",
            "PANIC_MEDICAL",
            "PANIC_FIRE",
            "DURESS_ALARM",
            "PARAMEDICAL_NON_MEDICAL_ALARM",
            "MISSING_MODULE",
            "MISSING_MODULE_RESTORE",
            "TOKEN_ACTIVE",
            "PANEL_TROUBLE",
            "PANEL_TROUBLE_RESTORE",
            "DOOR_UNLOCKED",
            "COMMUNICATION_LOST",
            "MIGRATION_UPGRADE_FAIL",
            "MIGRATION_UPGRADE_SUCCESS",
            "MISSING_KEEP_ALIVE",
            "MISSING_SITE",
            "PANEL_COMMUNICATION_LOSS",
            "MISSING_KEEP_ALIVE_RESTORE",
            "MISSING_SITE_RESTORE",
            "PANEL_COMMUNICATION_RESTORE",
            "INSTALLER MODULE RESET"

    };

    /**
     * Fixed id for the token-active notification, so each new one replaces the last; playPushSound
     * also passes it to playNotificationSound, where it becomes currentNotificationIdPlaying.
     */
    public static int NOTIFICATION_ID = 1;
    public static int KEEP_ALIVE_SERVICE_NOTIFICATION_ID = 999999998;
    /**
     * Fixed id for the group summary; it is also the value deletePushNotification treats as "the
     * summary was dismissed" and the id that cancelSummaryNotification removes.
     */
    public static int SUMMARY_NOTIFICATION_ID = 999999999;

    /**
     * Raw hex string of the last push that passed the duplicate check. It is static, so it
     * persists across messages and service instances for the life of the process.
     */
    private static String copiedRawData;

    /**
     * Site id, with null mapped through UtilsKt.getNotNull, to a map from push type to the number
     * of pushes counted by addPushToCounter.
     */
    static HashMap<String, HashMap<Integer, Integer>> pushCounterMap = new HashMap<>();

    /**
     * Notifications currently tracked for the summary, newest at index 0; sendNotificationSummary
     * and deletePushNotification synchronize on this list.
     */
    final static ArrayList<PushNotification> pushNotificationList = new ArrayList<>();


    private NotificationManagerCompat mNotificationManager;
    /**
     * From here on, the fields hold the message being processed. sendNotification resets only
     * areaZoneData, rawData, userLabel and eventTime, so a field such as itemID, serialNumber or
     * moduleType keeps its earlier value when the new JSON lacks that key.
     */
    int pushType;
    String notificationSoundUri;

    NotificationCustomData customData;
    String rawData = "";
    String eventSerialNumber;//serial of event
    String areaZoneData = "";
    String message;
    String messageToDisplay;
    /**
     * Looks up the translated string for a resource id through TranslationManager; the context
     * argument plays no part in the result.
     */
    public static String getTranslatedMultipleNotifications(Context context, int key){
        return TranslationManager.getString(key);
    }


    String title;

    String userLabel;
    String eventTime;
    String itemID;
    String panelType = "";
    String serialNumber;
    String linkForVideo;
    String siteNameID;
    String moduleType;
    boolean utcTime;
    /**
     * Ids returned by PushRepository.addPush, appended in arrival order.
     */
    public static final ArrayList<Long> pushIdList = new ArrayList<>();
    /**
     * A new repository is created and opened for each CustomData message in sendNotification; the
     * upgrade helpers and createPushOnNotificationCenter use the one set there.
     */
    SitesRepository dataSource;


    /**
     * Sets up the notification manager and, on Android O and later, the "security_push" channel at
     * maximum importance. The channel has no sound, so audible alerts come only from
     * playNotificationSound, which lets playPushSound rate-limit them. Before O the method returns
     * right after getting the manager, because channels do not exist there.
     */
    public void init() {
        mNotificationManager = NotificationManagerCompat.from(this);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationChannel channel = new NotificationChannel("security_push", "Insite Gold",
                NotificationManager.IMPORTANCE_MAX);
        channel.setDescription("Insite Gold");
        channel.setSound(null, null);
        mNotificationManager.createNotificationChannel(channel);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The manager is created lazily here, because the notification paths below call notify on
        // mNotificationManager and would fail if it were still null.
        if (mNotificationManager == null) {
            init();
        }

        if (remoteMessage != null) {
            Log.e(TAG, "From: " + remoteMessage.getFrom());
            // Check if message contains a notification payload


            if (remoteMessage.getNotification() != null) {
                // A message with a notification payload is only logged; only data-only messages
                // reach sendNotification.
                Log.d(TAG, "Notification Message Body: " + remoteMessage.getNotification().getBody());
            } else if (remoteMessage.getData() != null) {
                sendNotification(remoteMessage.getData());
                Log.d(TAG, "Notification Message Data: " + remoteMessage.getData());
            }


        }
    }

    /**
     * Turns one data map into a stored push and a notification. A map without "CustomData" is
     * ignored. Key order matters: Type sets pushType and title before the token-active and
     * migration checks, raw must be read before the duplicate check, and SiteID must be present
     * and known to the repository before anything is stored or shown.
     */
    private void sendNotification(Map<String, String> data) {
        if(data != null && data.containsKey("CustomData")) {
            String customDataJson = data.get("CustomData");
            customData = BasicConvertibleObject.fromJSON(customDataJson, NotificationCustomData.class);
            dataSource = new SitesRepository(this);
            dataSource.open();
            try {
                JSONObject obj = new JSONObject(customDataJson);
                // The body text comes from the top-level "message" key, not from CustomData. It is
                // the base for messageToDisplay and may be overwritten by buildPushMessageFromData
                // before being stored.
                message = data.get("message");
                {
                    // Clears the fields that an earlier message might otherwise leak into this
                    // one's label and event-time output.
                    areaZoneData=""; rawData=""; userLabel=""; eventTime="";
                }
                if (obj.has("EventTime")) {
                    eventTime = obj.getString("EventTime");
                }
                if (obj.has("ItemId")) {
                    itemID = obj.getString("ItemId");
                }
                if (obj.has("videoFilename")) {
                    linkForVideo = obj.getString("videoFilename");
                }
                if (obj.has("SerialNumber")) {
                    serialNumber = obj.getString("SerialNumber");
                }

                if (obj.has("Type")) {
                    // If Type is absent, pushType keeps the value from the previous message.
                    pushType = obj.getInt("Type");
                    title = PushModel.getDisplayTitle(pushType);
                }

                if (obj.has("ModuleType")) {
                    moduleType = obj.getString("ModuleType");
                }

                if (obj.has("UtcTime")) {
                    utcTime = obj.getBoolean("UtcTime");
                }

                if (obj.has("raw")) {
                    rawData = obj.getString("raw");

                    // Prevent duplicate notifications when the raw data are duplicate
                    if (copiedRawData != null && !copiedRawData.isEmpty() && copiedRawData.matches(rawData)) {
                        return;
                    }
                    copiedRawData = rawData;
                }

                if (obj.has("rawarealabel")) {
                    areaZoneData = obj.getString("rawarealabel");
                }
                if (obj.has("panel_type")) {
                    panelType = obj.getString("panel_type");
                }
                // token active push
                if(pushType == PushTypeEnum.TOKEN_ACTIVE_PT.getValue()){
                    // Token-active pushes post the fixed-id notification, broadcast locally and
                    // stop; they skip storage, the site lookup and the badge counter.
                    createTokenActivePushOnNotificationCenter();
                    handleTokenActivePush();
                    return;
                }

                // Migration results are broadcast, but there is no return, so the push then
                // continues through the normal site and storage path.
                if(Arrays.asList(PushTypeEnum.MIGRATION_UPGRADE_FAIL.getValue(), PushTypeEnum.MIGRATION_UPGRADE_SUCCESS.getValue()).contains(pushType)){
                    handleMigrationUpgradeStatus(pushType, customDataJson);
                }

                if (title == null) {
                    try {
                        title = PUSH_TYPES[pushType];
                    } catch (Exception exc) {
                        exc.printStackTrace();
                        title = "";
                    }
                }


                // we are using remote site name id and not Site id
                if (obj.has("SiteID")) {
                    // Without a SiteID key, a push is neither stored nor shown. When the logged-in
                    // site is found and has a non-empty user id, that user id replaces the remote
                    // name for lookups, titles and counters.
                    siteNameID = obj.getString("SiteID");
                    SitesFromDbModel currentSite = dataSource.getLoggedInSite(siteNameID);
                    if (currentSite != null && !TextUtils.isEmpty(currentSite.getSiteUserId())) {
                        siteNameID = currentSite.getSiteUserId();
                    }

                    notificationSoundUri = GeneralSettingsManager.getSoundForNotification(getApplicationContext(), currentSite, pushType);
                    // Default display text: the title plus the message with the site id and a
                    // following space removed. For example, title "ARM", message "Home armed" and
                    // site "Home" give "ARM armed". A null message throws here and ends up in the
                    // outer catch.
                    messageToDisplay = title + " " + message.replace(siteNameID + " ", "");
                    Timber.e("INITIAL SOUND FOR NOTIF TYPE " + pushType + " = " + notificationSoundUri);
                    if (!TextUtils.isEmpty(notificationSoundUri) && notificationSoundUri.contains("content:/")) {
                        notificationSoundUri = FileUtils.getPath(this, notificationSoundUri);
                    }

                    Timber.e("site id = " + siteNameID + "; push Type = " + pushType);
                    // Only sites the repository can map to a local id go further; pushes for
                    // unknown sites end here without storage or notification.
                    if(dataSource.getActualSiteId(siteNameID) != null){

                        // Upgrade start, complete, progress and finished pushes only update
                        // upgrade bookkeeping, or do nothing for progress, and return before
                        // storing or showing anything.
                        if(pushType == PushTypeEnum.MODULE_UPGRADE_START.getValue()){
                            handleUpgradeStartPush();
                            return;
                        }
                        else if(pushType == PushTypeEnum.MODULE_UPGRADE_COMPLETE.getValue()) {
                            handleRebootingStartPush();
                            return;
                        } else if(pushType == PushTypeEnum.MODULE_UPGRADE_PROGRESS.getValue()) {
                            return;
                        } else if(pushType == PushTypeEnum.MODULE_UPGRADE_FINISHED.getValue()){
                            handleRebootingFinishPush();
                            return;
                        } else if(pushType == PushTypeEnum.INSTALLER_MODULE_RESET.getValue() && obj.has("ModuleType")) {
                            // Module reset rewrites messageToDisplay but does not return, so the
                            // push is still stored and shown; buildPushMessageFromData can
                            // overwrite this text when area data is present.
                            handleResetModulePush(obj.getString("ModuleType"));
                        }

                        // With area data, the zone and user labels come from the raw bytes,
                        // decoded in the site's panel language. Without area data, only panic
                        // pushes get rebuilt text, from the JSON userLabel; other types keep the
                        // default messageToDisplay.
                        if (!TextUtils.isEmpty(areaZoneData)) {
                            PanelLanguage panelLanguage = GeneralSettingsManager.getActualPanelLanguage(this, currentSite);
                            PNLanguageUtilNew pnLanguageUtilNew = new PNLanguageUtilNew(panelLanguage.panelLanguageId);

                            // Fills userLabel and eventSerialNumber from rawData;
                            // buildPushMessageFromData reads both.
                            setLabelsFromRawData(panelType,pnLanguageUtilNew);

                            //when the push is panic check for the source and add it at the userLabel (keypad or remote)
                            if(PushModel.isPanicNotification(pushType)){
                                // The panic source is worked out from the raw bytes and then added
                                // to the user label; createPushOnNotificationCenter repeats the
                                // same lookup to pick the icon.
                                int source = PushModel.getPanicSource(rawData, panelType, customData);
                                userLabel = PushModel.addPanicSourceToUserLabel(userLabel, -1, source);
                            }

                            // The area label arrives as hex, is turned into bytes and is decoded
                            // with the same panel-language helper before becoming the event-group
                            // text.
                            byte[] zoneData = HexDump.hexStringToByteArray(areaZoneData);
                            messageToDisplay = buildPushMessageFromData(pushType, siteNameID, pnLanguageUtilNew.GetString(zoneData), userLabel, eventSerialNumber);

                        } else if (PushModel.isPanicNotification(pushType)) {

                            // userId stays -1 unless the JSON label is empty and a userId is
                            // present. In that case, the label becomes the translated panel-user
                            // text followed by " -1", and the real id is passed to
                            // addPanicSourceToUserLabel.
                            int userId = -1;
                            if(obj.has("userLabel")) {
                                userLabel = obj.getString("userLabel");
                                if(userLabel.isEmpty() && obj.has("userId")) {
                                    userLabel = TranslationManager.getString(R.string.panel_user) + " -1";
                                    userId = obj.getInt("userId");
                                }
                            }

                            // Source 2 is passed here; in createPushOnNotificationCenter the same
                            // value selects the remote panic icon instead of the keypad one.
                            userLabel = PushModel.addPanicSourceToUserLabel(userLabel, userId, 2);
                            messageToDisplay = buildPushMessageFromData(pushType, siteNameID, "", userLabel, eventSerialNumber);
                        }

                        // The stored message is the field message. When buildPushMessageFromData
                        // has run, that field holds the built text rather than the original JSON
                        // "message".
                        PushModel pushModel = new PushModel(siteNameID, itemID, linkForVideo, serialNumber, title, message, eventTime, "" + pushType, moduleType, utcTime, rawData, areaZoneData, panelType, customDataJson);
                        PushRepository pushRepository = new PushRepository(this);
                        // Ids are read after the model is stored. pushId becomes the notification
                        // id, which is also what deletePushNotification matches on.
                        pushIdList.add(pushRepository.addPush(pushModel));
                        internalId = pushModel.getInternalId();
                        pushId = pushModel.getId();

                        // The notification is built from the fields and pushId set above, and only
                        // then is the application controller told about the new push.
                        createPushOnNotificationCenter();
                        ApplicationController.getInstance().onNewNotification(pushModel);
                    }
                }
            } catch (Exception e) {
                // Any JSON, repository or null error abandons the rest of the message after
                // printing the trace; steps already done, such as updating copiedRawData, are not
                // undone.
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends an in-process broadcast so that open app screens can react to a token-active push.
     */
    private void handleTokenActivePush(){
        Intent intent = new Intent("tokenActiveReceived");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Maps the two migration push types to a status code, 2 for failure and 1 for success, with -1
     * left for any other type. The code and the raw CustomData JSON go out as extras of a local
     * "migration_status" broadcast.
     */
    void handleMigrationUpgradeStatus(int pushType, String notificationData){

        int status = -1;

        if(pushType == PushTypeEnum.MIGRATION_UPGRADE_FAIL.getValue())
            status = 2;
        else if(pushType == PushTypeEnum.MIGRATION_UPGRADE_SUCCESS.getValue())
            status = 1;



        Intent intent = new Intent("migration_status");
        intent.putExtra("migration_status", status);
        intent.putExtra("notification_data", notificationData);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    /**
     * Posts the token-active notification under the fixed NOTIFICATION_ID, so a newer one replaces
     * the older. The tap intent uses request code 0 with FLAG_UPDATE_CURRENT, so repeated posts
     * reuse one PendingIntent. Title and message come from the fields that sendNotification has
     * just set.
     */
    private void createTokenActivePushOnNotificationCenter(){
        mNotificationManager = NotificationManagerCompat.from(this);

        Intent intent = new Intent(this, NotificationClickedReceiver.class);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "security_push")
                .setSmallIcon(R.drawable.big_green_v)
                .setColor(9247001)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSound(null)
                .setPriority(4)
                .setVibrate(new long[]{0})
                .setDeleteIntent(getOnDismissedIntent(this, NOTIFICATION_ID));

        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        mNotificationManager.notify(NOTIFICATION_ID, builder.build());
        playPushSound(pushType);

    }

    /**
     * Builds and posts the notification for a stored push. It relies on pushId, pushType,
     * siteNameID, messageToDisplay, rawData and eventTime already being set by sendNotification,
     * and on dataSource being open. It also bumps the site and badge counters, records the
     * notification for the summary, plays the rate-limited sound and broadcasts "newPushAdded".
     */
    private void createPushOnNotificationCenter() {
        Intent intent = new Intent(this, NotificationClickedReceiver.class);

        //Increase counter
        dataSource.setPushCounter(siteNameID, dataSource.getPushCounter(siteNameID) + 1);
        // The badge shows the repository's overall counter from the no-argument getPushCounter,
        // after the per-site counter was increased just before.
        ShortcutBadger.applyCount(getApplicationContext(), dataSource.getPushCounter());

        Bitmap mainIcon = BitmapFactory.decodeResource(
                getApplicationContext().getResources(),
                R.drawable.insite_gold_logo_push);
        Bitmap alarmIcon = BitmapFactory.decodeResource(
                getApplicationContext().getResources(),
                R.drawable.alarm_icon_24_x_24_px);

        int noticationColor = ContextCompat.getColor(getApplicationContext(), R.color.new_arm_color);
        int smallIcon = 0;
        PushTypeEnum pushTypeEnum;
        try {
            // The enum is indexed by position; a pushType outside the array falls back to UNKNOWN,
            // which takes the record-on-trigger icon below.
            pushTypeEnum = PushTypeEnum.values()[pushType];
        } catch (Exception e) {
            pushTypeEnum = PushTypeEnum.values()[0];
            e.printStackTrace();
        }
        switch (pushTypeEnum) {

            case RECORD_ON_DEMAND:
            case RECORD_ON_TRIGGER:
            case EMAIL_RECORDING:
            case SHARE_VOD:
            case UNKNOWN:
                smallIcon = R.drawable.ic_record_on_trigger_push_icon;
                break;
            case RECORD_ON_ALARM:
                smallIcon = R.drawable.ic_record_on_alarm_push_icon;

                break;
            case VOD_NOTIFICATION:
                smallIcon = R.drawable.ic_vod_push_icon;
                break;
            case MISSING_MODULE:
                smallIcon = R.drawable.ic_missing_moudle_push_icon;
                break;
            case DISARM:
                smallIcon = R.drawable.ic_disarm_push_icon;
                break;
            case MISSING_MODULE_RESTORE:
                smallIcon = R.drawable.ic_module_restore_push_icon;
                break;
            case ARM:
                smallIcon = R.drawable.ic_arm_icon_push_icon;
                break;
            case DISARM_AFTER_ARM:
                smallIcon = R.drawable.ic_disarm_after_alarm_push_icon;
                break;

            case INVALID_USER_LOGIN:
                smallIcon = R.drawable.ic_user_blocked_push_icon;
                break;

            case ZONE_IN_ALARM:
            case FIRE_ALARM:
                noticationColor = ContextCompat.getColor(getApplicationContext(), R.color.push_alarm_color);
                smallIcon = R.drawable.ic_alarm_push_icon;
                break;
            case RF_ZONE_LOW_BATTERY_RESTORE:
            case RF_ZONE_SUPERVISION_RESTORE:
            case PANEL_BATTERY_FAIL_RESTORE:
            case RECEIVER_JAMMED_RESTORE:
            case ZONE_TAMPER_RESTORE:
            case MODULE_TAMPER_RESTORE:
            case PANEL_TAMPER_RESTORE:
            case ZONE_IN_ALARM_RESTORE:
            case FIRE_ALARM_RESTORE:
            case MISSING_KEEP_ALIVE_RESTORE:
            case MODULE_LOW_BATTERY_RESTORE:
            case MISSING_SITE_RESTORE:
            case MODULE_AC_FAIL_RESTORE:
            case PANEL_TROUBLE_RESTORE:
            case PANEL_COMMUNICATION_RESTORE:
                smallIcon = R.drawable.ic_panel_trouble_restore;
                break;
            case EMERGENCY_PANIC:
            case PANIC_NON_MEDICAL_EMERGENCY:
            case PANIC_MEDICAL:
            case PANIC_FIRE:
                // Source 2 selects the remote panic icon; any other source value gets the keypad
                // icon.
                int source = PushModel.getPanicSource(rawData, panelType, customData);
                if(source == 2)
                    smallIcon = R.drawable.ic_panic_remote;
                else
                    smallIcon = R.drawable.ic_panic_keypad;
                break;
            default:
                smallIcon = R.drawable.ic_trouble_push_icon;
                break;

        }
        // Alarm status is read back from the chosen icon, so only ZONE_IN_ALARM, FIRE_ALARM and
        // RECORD_ON_ALARM count here. It selects the alarm large icon, and later the panic_fab
        // colour overrides the colour set in the switch.
        boolean isAlarm = smallIcon == R.drawable.ic_alarm_push_icon || smallIcon == R.drawable.ic_record_on_alarm_push_icon;

        // get group notification user preference
        boolean isGroupPushNotificationEnabled = GeneralSettingsManager.getPushNotificationsGroupingEnabled(this);
        // Using the stored push id, narrowed to int, gives each push its own notification id, so
        // new pushes stack instead of replacing each other. The same value goes to the dismiss
        // intent and into pushNotificationList.
        int notificationId = (int) pushId;

        // The current time in milliseconds, narrowed to int, serves as the tap intent's request
        // code. Distinct request codes keep separate PendingIntents, so each notification keeps
        // its own extras; FLAG_ONE_SHOT lets each be sent once.
        int soundRandomId = (int) Calendar.getInstance().getTimeInMillis();

        addPushToCounter(siteNameID, pushType);

        // The site id is the visible title when present; otherwise the push-type title is used.
        String notificationTitle = siteNameID != null && !siteNameID.isEmpty() ? siteNameID : title;

        Locale locale = LocaleUtils.getLocaleForLocaleCode(LocaleUtils.getCurrentLanguage(this));

        // The expanded text is the display message on one line, then the title and the event time.
        // The time is parsed with PushModel.DEFAULT_LOCALE and formatted in the app's current
        // language. The notification's own sound is null and vibration is a single zero delay,
        // because audio comes from playPushSound.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "security_push")
                .setSmallIcon(smallIcon)
                .setLargeIcon(isAlarm ? alarmIcon : mainIcon)
                .setContentTitle(notificationTitle)
                .setContentText(messageToDisplay)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(UtilsKt.stringFormat("%s\n%s %s"
                        , messageToDisplay
                        , title
                        , PushModel.getTimeAsString(PushModel.parseToDate(eventTime, PushModel.DEFAULT_LOCALE),locale))))
                .setColor(noticationColor)
                .setGroup(SUMMARY_GROUP)
                .setSound(null)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVibrate(new long[]{0})
                .setDeleteIntent(getOnDismissedIntent(this, notificationId));

        intent.putExtra("SiteID", siteNameID);
        intent.putExtra("itemId", itemID);
        intent.putExtra("SerialNumber", serialNumber);
        // Value 4 is RECORD_ON_ALARM in PushTypeEnum, the one type for which the receiver is told
        // to show video.
        intent.putExtra("needToShowVideo", pushType == 4);
        intent.putExtra("pushType", pushType);
        intent.putExtra("pushNotificationToPlay", new long[]{pushId});
        Timber.e("NOTIFICATION SENT LID = " + soundRandomId + " IID = " + internalId + " SITE = " + siteNameID
                + " PT = " + pushType);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, soundRandomId, intent,
                PendingIntent.FLAG_ONE_SHOT);

        if (isAlarm) builder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.panic_fab));
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();

        mNotificationManager.notify(notificationId, notification);
        // The notification is recorded at the head of pushNotificationList, keyed by pushId, so
        // the summary can list it and deletePushNotification can match it.
        insertPushNotification(new PushNotification(pushId, notification, siteNameID, pushType, notificationTitle, messageToDisplay));
        playPushSound(pushType);

        // Send push to open activity
        Intent pushIntent = new Intent("newPushAdded");
        LocalBroadcastManager.getInstance(this).sendBroadcast(pushIntent);

        // The summary is rebuilt only when the user's grouping preference is on; it still needs at
        // least two tracked notifications to appear.
        if (isGroupPushNotificationEnabled) sendNotificationSummary(this);


    }

    /**
     * Index 0 keeps the list newest-first, which fixes the line order in the summary's inbox
     * style.
     */
    public static void insertPushNotification(PushNotification pushNotification) {
        pushNotificationList.add(0, pushNotification);
    }


    /**
     * Posts or refreshes the group summary while holding the list lock. Each entry adds one "site
     * text" line; distinct sites are counted, and the content intent ends up as the last non-null
     * one in list order, so it belongs to the oldest entry. For example, three pushes from two
     * sites use messages_in_sites with 3 and 2. GROUP_ALERT_CHILDREN keeps alerting on the
     * children rather than on the summary.
     */
    public static void sendNotificationSummary(Context context) {
        synchronized (pushNotificationList) {
            if (pushNotificationList.size() > 1) {
                ArrayList<String> sites = new ArrayList<>();
                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                PendingIntent contentIntent = null;
                int pushCount = 0;
                for (PushNotification pn : pushNotificationList) {
                    if (!sites.contains(pn.site)) sites.add(pn.site);
                    pushCount++;
                    inboxStyle.addLine(pn.site + " " + pn.contentText);
                    if (pn.notification.contentIntent != null)
                        contentIntent = pn.notification.contentIntent;
                }
                if (pushCount > 1) {
                    String title;
                    if (sites.size() == 1) {
                        title = UtilsKt.stringFormat(true
                                , getTranslatedMultipleNotifications(context, R.string.messages_in_one_site)
                                , pushCount);
                    } else {
                        title = UtilsKt.stringFormat(true
                                , getTranslatedMultipleNotifications(context, R.string.messages_in_sites)
                                , pushCount
                                , sites.size());
                    }
                    inboxStyle.setBigContentTitle(title);
                    inboxStyle.setSummaryText(getTranslatedMultipleNotifications(context, R.string.app_name));

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "security_push")
                            .setSmallIcon(R.drawable.ic_swan_icon)
                            .setContentTitle(title)
                            .setContentText(getTranslatedMultipleNotifications(context, R.string.app_name))
                            .setStyle(inboxStyle)
                            .setColor(ContextCompat.getColor(context, R.color.new_arm_color))
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setGroup(SUMMARY_GROUP)
                            .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
                            .setGroupSummary(true)
                            .setContentIntent(contentIntent)
                            .setDeleteIntent(getOnDismissedIntent(context, SUMMARY_NOTIFICATION_ID))
                            .setAutoCancel(true);

                    NotificationManagerCompat
                            .from(context)
                            .notify(SUMMARY_NOTIFICATION_ID, builder.build());
                }
            }
        }
    }

    /**
     * Removes tracked entries after a dismissal, walking backwards so that removals do not shift
     * indexes still to be visited. Null entries and entries whose id equals which are removed.
     * When which is the summary id and grouping is enabled, every non-alarm entry goes too, so
     * alarm entries survive a summary dismissal.
     */
    public static void deletePushNotification(Context context, int which) {
        // Check settings first
        boolean isGroupNotificationEnabled = GeneralSettingsManager.getPushNotificationsGroupingEnabled(context);
        synchronized (pushNotificationList) {
            for (int i = pushNotificationList.size() - 1; i >= 0; i--) {
                PushNotification pushNotification = pushNotificationList.get(i);
                if (pushNotification == null) {
                    pushNotificationList.remove(i);
                } else if (pushNotification.internalId == which) {
                    pushNotificationList.remove(i);
                } else if (which == SUMMARY_NOTIFICATION_ID && isGroupNotificationEnabled && !pushNotification.isAlarm()) {
                    pushNotificationList.remove(i);
                }
            }
        }
    }

    /**
     * Cancels only the summary notification; pushNotificationList is left untouched.
     */
    public static void cancelSummaryNotification(Context context) {
        NotificationManagerCompat
                .from(context)
                .cancel(SUMMARY_NOTIFICATION_ID);
    }

    public static void resetPushData(Context context) {
    }

    /**
     * Counts pushes per site and type. For example, two type-10 pushes for "Home" leave
     * pushCounterMap as {Home: {10: 2}}. A null site is first mapped through UtilsKt.getNotNull,
     * so it shares one bucket.
     */
    static void addPushToCounter(String site, int pushType) {
        site = UtilsKt.getNotNull(site);
        if (!pushCounterMap.containsKey(site)) pushCounterMap.put(site, new HashMap<>());
        int count =
                pushCounterMap.get(site).containsKey(pushType) ?
                        pushCounterMap.get(site).get(pushType) :
                        0;
        pushCounterMap.get(site).put(pushType, ++count);
    }

    /**
     * Both are taken from the PushModel after PushRepository.addPush; pushId becomes the
     * notification id and the tracked entry's id.
     */
    long internalId;
    long pushId;

    /**
     * Loads the per-type PushSoundPermission or starts a new one, opens a new cycle when five
     * minutes have passed, increments the counter and persists it before deciding; a failed save
     * is ignored. With a cycle starting at t=0, pushes at 0 s and 60 s play, one at 120 s stays
     * silent, and one at 300 s or later resets the counter to 1 and plays. Sound also requires
     * notifications to be enabled for the app.
     */
    void playPushSound(int pushType) {
        // The sound of a push type is played at most 2 times within a cycle of
        // PUSH_SOUND_CYCLE_DURATION; the counter is reset when a new cycle starts.


        boolean isAlarm = Arrays.asList(PushTypeEnum.RECORD_ON_ALARM.getValue()
                , PushTypeEnum.ZONE_IN_ALARM.getValue()
                , PushTypeEnum.EMERGENCY_PANIC.getValue()
                , PushTypeEnum.PANIC_NON_MEDICAL_EMERGENCY.getValue()
                , PushTypeEnum.PANIC_MEDICAL.getValue()
                , PushTypeEnum.PANIC_FIRE.getValue()
                , PushTypeEnum.FIRE_ALARM.getValue()).contains(pushType);
        PushSoundPermission pushSoundPermission = PushPreferences.getPushSoundPermission(FcmService.this, pushType);
        long now = Calendar.getInstance().getTimeInMillis();
        boolean isForcedAlarmSound = true;
        if (pushSoundPermission == null) pushSoundPermission = new PushSoundPermission(pushType);
        if (now - pushSoundPermission.cycleStartTimestamp >= PUSH_SOUND_CYCLE_DURATION) {
            pushSoundPermission.cycleStartTimestamp = now;
            pushSoundPermission.pushPlayedCounter = 0;
        }
        ++pushSoundPermission.pushPlayedCounter;
        isForcedAlarmSound = pushSoundPermission.pushPlayedCounter <= 2;

        try {
            PushPreferences.setPushSoundPermission(FcmService.this, pushSoundPermission);
        } catch (Exception e) {
        }
        if (isForcedAlarmSound
                && NotificationManagerCompat.from(getApplicationContext()).areNotificationsEnabled()) {
            playNotificationSound(NOTIFICATION_ID);
        }
    }

    /**
     * Id passed to the last playNotificationSound that had a URI; stopMediaPlayer sets it back to
     * -1.
     */
    static int currentNotificationIdPlaying;

    /**
     * Broadcasts that an upgrade started for this site and serial, then adds the serial to the
     * site's stored JSON array of modules in upgrade, unless it is already there when compared
     * case-insensitively. An empty stored string means no modules, and a new one-element array is
     * written in that case.
     */
    private void handleUpgradeStartPush() {

        String modulesInUpgrade = dataSource.getModulesInUpgradeJsonArray(dataSource.getActualSiteId(siteNameID));


        //notify that the upgrade has started
        Intent intent = new Intent("UpgradeProcessStartPushReceived");
        intent.putExtra("extraSiteUserId", siteNameID);
        intent.putExtra("extraSerial", serialNumber);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);


        //if the json is not empty then process the new serialNumber and update the json if needed
        if (!modulesInUpgrade.equals("")) {
            try {
                JSONArray modulesInUpgradeArray = new JSONArray(modulesInUpgrade);

                boolean shouldAddSerialNumberToJson = true;
                //if the serialNumber from the new push does not exists in array, we should add it into the array
                for (int i = 0; i < modulesInUpgradeArray.length(); i++) {
                    // A null serialNumber throws a NullPointerException here, which is not a
                    // JSONException, so it reaches the catch in sendNotification.
                    if (modulesInUpgradeArray.getString(i).toLowerCase().equals(serialNumber.toLowerCase())) {
                        shouldAddSerialNumberToJson = false;
                    }
                }

                if (shouldAddSerialNumberToJson) {
                    modulesInUpgradeArray.put(serialNumber);
                    dataSource.updateModulesInUpgradeJsonArray(modulesInUpgradeArray.toString(), siteNameID);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //if json is empty, then save in json the new serialNumber
        else {
            JSONArray modulesInUpgradeArray = new JSONArray();
            modulesInUpgradeArray.put(serialNumber);
            dataSource.updateModulesInUpgradeJsonArray(modulesInUpgradeArray.toString(), siteNameID);
        }

    }

    private void handleRebootingStartPush() {
        //nothing for now....
    }

    /**
     * Puts the module type in front of the title, e.g. module "M" and title "T" give "M T".
     */
    private void handleResetModulePush(String module){
        //update message to display
        messageToDisplay = module + " " + title;
    }


    /**
     * Removes the finished module's serial from the site's in-upgrade JSON array, matching it
     * exactly and case-sensitively. An emptied array is written back as an empty string, keeping
     * the "empty means none" rule that handleUpgradeStartPush reads. JSONArray.remove needs API
     * 19, hence the version check; any error is printed and the stored array is left as it was.
     */
    private void handleRebootingFinishPush() {

        //only if the json for the current site has something, then verify the array to the json
        try {
            if (!dataSource.getModulesInUpgradeJsonArray(dataSource.getActualSiteId(siteNameID)).equals("")) {
                JSONArray modulesInUpgradeArray = new JSONArray(dataSource.getModulesInUpgradeJsonArray(dataSource.getActualSiteId(siteNameID)));

                //search the array for the serial number, if found then remove it
                for (int i = 0; i < modulesInUpgradeArray.length(); i++) {
                    if (modulesInUpgradeArray.get(i).equals(serialNumber)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            modulesInUpgradeArray.remove(i);
                        }
                    }
                }

                //verify if the new array is empty and update it in db
                if (modulesInUpgradeArray.length() == 0) {
                    dataSource.updateModulesInUpgradeJsonArray("", dataSource.getActualSiteId(siteNameID));
                } else {
                    String modulesUpdated = modulesInUpgradeArray.toString();
                    dataSource.updateModulesInUpgradeJsonArray(modulesUpdated, dataSource.getActualSiteId(siteNameID));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * One player is shared by all instances, so only one push sound plays at a time.
     */
    static MediaPlayer mMediaPlayer = null;

    /**
     * Stops any current sound first. With no sound URI, nothing plays and
     * currentNotificationIdPlaying stays -1. Audio goes through the notification usage, or the
     * notification stream before Android O. prepare runs synchronously inside the try, so a bad
     * path or format is only logged. When playback completes, stopMediaPlayer clears the shared
     * player.
     */
    void playNotificationSound(int notificationId) {
        stopMediaPlayer();
        Timber.e("PLAY NOTIF SOUND * " + notificationSoundUri);
        if (!TextUtils.isEmpty(notificationSoundUri)) {
            currentNotificationIdPlaying = notificationId;
            mMediaPlayer = new MediaPlayer();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AudioAttributes aa = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();
                if (mMediaPlayer != null) mMediaPlayer.setAudioAttributes(aa);
            } else {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            }
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    if (mMediaPlayer != null)
                        mMediaPlayer.start();
                }
            });

            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    stopMediaPlayer();
                }
            });
            try {
                if (mMediaPlayer != null) {
                    mMediaPlayer.setDataSource(notificationSoundUri);
                    mMediaPlayer.prepare();
                }
            } catch (Exception e) {
                Timber.e("PLAY NOTIF SOUND ERROR * " + e.getMessage());
            }
        }
    }

    /**
     * Static so other components can silence a playing push. The player reference is cleared only
     * when stop succeeds; the id is reset to -1 in every case.
     */
    public static void stopMediaPlayer() {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.stop();
                mMediaPlayer = null;
            } catch (Exception e) {
            }
        }
        currentNotificationIdPlaying = -1;
    }

    /**
     * Builds the broadcast that NotificationDismissedReceiver gets when a notification is swiped
     * away, carrying its id under "notification_id". Using the id as the request code gives each
     * notification a distinct PendingIntent, so extras are not shared between them.
     */
    static PendingIntent getOnDismissedIntent(Context context, int notificationId) {
        Intent intent = new Intent(context, NotificationDismissedReceiver.class);
        intent.putExtra("notification_id", notificationId);
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, notificationId, intent, 0);
        return pendingIntent;
    }

    /**
     * Entry kept in pushNotificationList for the summary and for dismissal matching. The
     * internalId field is given the push id when created in createPushOnNotificationCenter, and
     * contentText becomes the summary line after the site.
     */
    class PushNotification {
        public long internalId;
        public Notification notification;
        public String site;
        public int type;
        public CharSequence contentTitle;
        public CharSequence contentText;

        public PushNotification(long internalId, Notification notification, String site, int type) {
            this.internalId = internalId;
            this.notification = notification;
            this.site = site;
            this.type = type;
        }

        public PushNotification(long internalId, Notification notification, String site, int type, CharSequence contentTitle, CharSequence contentText) {
            this(internalId, notification, site, type);
            this.contentTitle = contentTitle;
            this.contentText = contentText;
        }

        /**
         * Same set of push types that playPushSound treats as alarms; deletePushNotification keeps
         * these entries when the summary is dismissed.
         */
        public boolean isAlarm() {
            return Arrays.asList(
                    PushTypeEnum.ZONE_IN_ALARM.getValue()
                    , PushTypeEnum.EMERGENCY_PANIC.getValue()
                    , PushTypeEnum.PANIC_NON_MEDICAL_EMERGENCY.getValue()
                    , PushTypeEnum.PANIC_MEDICAL.getValue()
                    , PushTypeEnum.PANIC_FIRE.getValue()
                    , PushTypeEnum.FIRE_ALARM.getValue()
                    , PushTypeEnum.RECORD_ON_ALARM.getValue()).contains(this.type);
        }
    }

    /**
     * Builds the display text for a push and also writes it into the field message, which
     * sendNotification later stores in PushModel. The default is title, event-group text and user
     * label. The type is found by enum position, with UNKNOWN for out-of-range values, and types
     * without a case keep the default text.
     */
    private String buildPushMessageFromData(int pushType, String siteID, String eventGroupData, String userLabel, String eventSerialNumber) {
        message = title + " " + eventGroupData + " " + userLabel;
        PushTypeEnum pushTypeEnum;
        try {
            pushTypeEnum = PushTypeEnum.values()[pushType];
        } catch (Exception e) {
            pushTypeEnum = PushTypeEnum.values()[0];
            e.printStackTrace();
        }

        switch (pushTypeEnum) {

            case ARM:
            case DISARM:
            case DISARM_AFTER_ARM:
                // Arm and disarm texts name the user, falling back to the translated "Unknown"
                // when the label is blank; e.g. title "ARM", area "A1" and an empty label give
                // "ARM A1 <by_user> <Unknown>".
                message = title + " " + eventGroupData + " " + TranslationManager.getString(R.string.by_user) + " "
                        + (userLabel.trim().isEmpty() ? TranslationManager.getString(R.string.Unknown) : userLabel);
                break;
            case AC_FAILURE:
            case AC_FAILURE_RECOVERY:
                // getPanelSerialIfMissing swaps a serial starting with "00" for the site's panel
                // serial before it is shown.
                message = title + " " + getPanelSerialIfMissing(eventSerialNumber, siteID) + " " + siteID;
                break;
            case BUS_VOLTAGE_FAILURE:
            case BUS_VOLTAGE_RECOVERY:
            case PANEL_BATTERY_FAIL:
            case PANEL_BATTERY_FAIL_RESTORE:
            case RECEIVER_JAMMED:
            case RECEIVER_JAMMED_RESTORE:
            case ZONE_TAMPER:
            case ZONE_TAMPER_RESTORE:
            case ALARM_CANCELLED_WITH_USER:
            case MODULE_TAMPER:
            case MODULE_TAMPER_RESTORE:
            case PANEL_TAMPER:
                // This wraps the default text built first, so the result is the title, the serial,
                // then the default title, group and user text.
                message = title + " " + getPanelSerialIfMissing(eventSerialNumber, siteID) + " " + message;
                break;
            case RF_ZONE_SUPERVISION:
            case RF_ZONE_SUPERVISION_RESTORE:
            case RF_ZONE_LOW_BATTERY:
            case RF_ZONE_LOW_BATTERY_RESTORE:
                message = title + "  " + eventGroupData;
                break;
            case MODULE_AC_FAIL:
            case MODULE_AC_FAIL_RESTORE:
                message = title + " " + eventSerialNumber + " " + siteID;
                break;
            case EMERGENCY_PANIC:
            case PANIC_NON_MEDICAL_EMERGENCY:
            case PANIC_MEDICAL:
            case PANIC_FIRE:
                message = title + " " + eventGroupData + " " + userLabel;
                break;
            case MISSING_MODULE:
            case MISSING_MODULE_RESTORE:
                message = title + " " + eventSerialNumber + " " + eventGroupData;
                break;
            default:
                break;
        }

        return message;
    }


    /**
     * Pulls the user label and the event serial from the raw hex bytes, using one byte layout for
     * panel types containing "evo" and another for all others, null included. Non-evo: label bytes
     * 15 up to length-5 once there are more than 20 bytes, and the serial at bytes 10 to 13 once
     * there are more than 13. Evo: label bytes 19 up to length-2 above 21 bytes, and the serial at
     * 14 to 17 above 17 bytes. When the data is too short, the label is empty and
     * eventSerialNumber keeps its earlier value.
     */
    private void setLabelsFromRawData(String panelType, PNLanguageUtilNew pnLanguageUtilNew) {

        if(pnLanguageUtilNew == null) {
            PanelLanguage panelLanguage =
                    GeneralSettingsManager.getActualPanelLanguage(this,
                            dataSource.getSiteBySiteId(dataSource.getLongIdFor(siteNameID)));
            pnLanguageUtilNew = new PNLanguageUtilNew(panelLanguage.panelLanguageId);
        }

        byte[] byte_user_Label = new byte[0];
        // This local shadows the field, so the byte slices below read the decoded bytes while the
        // field keeps the hex string.
        byte[] rawData = HexDump.hexStringToByteArray(this.rawData);
        int length = 0;
        if (rawData != null) {
            length = rawData.length;
        }

        if (panelType == null || !panelType.toLowerCase().contains("evo")) {
            if (length > 20) {
                byte_user_Label = Arrays.copyOfRange(rawData, 15, rawData.length - 5);
            }
            if (length > 13) {
                // When bytes 10 and 11 are both zero, the serial comes from serialOfWirelessModule.
                // Otherwise bytes 10..13 are printed as hex, e.g. 0x12 0x34 0x56 0x78 gives
                // "12345678".
                if (rawData[10] == 0 && rawData[11] == 0) {
                    eventSerialNumber = serialOfWirelessModule(rawData, panelType);
                } else {
                    eventSerialNumber = UtilsKt.stringFormat(Locale.US, "%02X%02X%02X%02X", rawData[10], rawData[11], rawData[12], rawData[13]);
                }
            }
        } else {// all evolution panels

            if (length > 21) {
                // For example, a 30-byte evolution record gives label bytes 19 through 27, because
                // copyOfRange excludes its end index 28.
                byte_user_Label = Arrays.copyOfRange(rawData, 19, rawData.length - 2);

                //for auto arm events (event group 12) replace user label with "auto arm"
                if(rawData[10] == 12){
                    // For an event-group value of 12 in byte 10, the label is swapped for the
                    // translated auto-arm text, but only when the label bytes equal the area bytes
                    // exactly. That text is converted with the platform default charset before the
                    // panel-language decode below.
                    byte[] zone = HexDump.hexStringToByteArray(areaZoneData);
                    if(Arrays.equals(zone, byte_user_Label)){
                        byte_user_Label = TranslationManager.getString(R.string.auto_arm_push).getBytes();
                    }
                }
            }
            if (length > 17) {

                if (rawData[14] == 0 && rawData[15] == 0) {
                    // As in the other layout, bytes 14 and 15 both zero mean the serial is built
                    // by serialOfWirelessModule from bytes 16 and 17.
                    eventSerialNumber = serialOfWirelessModule(rawData, panelType);
                } else {
                    eventSerialNumber = UtilsKt.stringFormat(Locale.US, "%02X%02X%02X%02X", rawData[14], rawData[15], rawData[16], rawData[17]);
                }
            }
        }

        // Decodes the chosen label bytes with the panel-language helper; an empty byte array
        // yields whatever that helper returns for no input.
        userLabel = pnLanguageUtilNew.GetString(byte_user_Label);
    }

    /**
     * Builds a serial from two bytes, at 16 and 17 for "evo" panel types and at 12 and 13
     * otherwise, read as unsigned values from 0 to 255. Each part below 100 gets a single leading
     * "0". For example, 42 and 7 give "042" and "07", so "04207", and 200 stays "200". A null
     * panel type or too-short array throws inside the try, and the result is an empty string.
     */
    public static String serialOfWirelessModule(byte[] rawData, String panelType) {
        String pattern;
        try {
            int integerPartBCD = 0;
            int decimalPartBCD = 0;

            if (panelType.toLowerCase().contains("evo")) {
                integerPartBCD = rawData[16] & 0xff;
                decimalPartBCD = rawData[17] & 0xff;
            } else {
                integerPartBCD = rawData[12] & 0xff;
                decimalPartBCD = rawData[13] & 0xff;
            }

            String integerPartBCDStr;
            String decimalPartBCDStr;

            if (integerPartBCD < 100) {
                integerPartBCDStr = "0" + String.valueOf(integerPartBCD);
            } else {
                integerPartBCDStr = String.valueOf(integerPartBCD);
            }
            if (decimalPartBCD < 100) {
                decimalPartBCDStr = "0" + String.valueOf(decimalPartBCD);
            } else {
                decimalPartBCDStr = String.valueOf(decimalPartBCD);
            }

            pattern = integerPartBCDStr + decimalPartBCDStr;

        } catch (Exception e) {
            return "";
        }

        return pattern;
    }


    /**
     * Replaces a serial that starts with "00" by the panel serial of the logged-in site. Any
     * failure, such as a null serial or no logged-in site, is swallowed, and the serial is
     * returned unchanged.
     */
    private String getPanelSerialIfMissing(String eventSerialNumber, String siteID) {
        try {
            if (eventSerialNumber.startsWith("00")) {
                eventSerialNumber = dataSource.getLoggedInSite(siteID).getPanelSerialNo();
            }
        } catch (Exception e) {
        }
        return eventSerialNumber;
    }

}
