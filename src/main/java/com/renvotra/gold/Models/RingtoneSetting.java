/*
 * Describes one row of a ringtone settings list by an integer type, with an optional ringtone,
 * label, mute flag and boolean value. The type decides how the row is shown. getDisplayLabel maps
 * most types to a translated string, and the is-methods sort types into boolean toggles, rows that
 * pick a ringtone, and actions.
 */
package com.renvotra.gold.Models;

import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.R;

import java.util.Arrays;

public class RingtoneSetting extends BasicConvertibleObject
{
    public static final int TYPE_CATEGORY = 1;
    public static final int TYPE_RINGTONE = 2;
    public static final int TYPE_BROWSE_AUDIO = 3;
    public static final int TYPE_ACTION_RESET = 4;
    public static final int TYPE_ACTION_APPLY_TO_ALL = 5;

    /**
     * Editable types are numbered by hundreds per group: 100 for the mute toggle, the 200s for
     * site events and the 300s for zone events.
     */
    public static final int TYPE_EDITABLE_MUTE_ALL_SOUNDS = 100;

    public static final int TYPE_EDITABLE_SITE_EVENTS_ALL = 200;
    public static final int TYPE_EDITABLE_SITE_EVENTS_ALARM = 201;
    public static final int TYPE_EDITABLE_SITE_EVENTS_ARM = 202;
    public static final int TYPE_EDITABLE_SITE_EVENTS_DISARM = 203;
    public static final int TYPE_EDITABLE_SITE_EVENTS_TROUBLES = 204;

    public static final int TYPE_EDITABLE_ZONE_EVENTS_ALL = 300;
    public static final int TYPE_EDITABLE_ZONE_EVENTS_ZONE_TEST = 301;

    public int type;
    public String label;
    public Ringtone ringtone;
    public String description;
    public boolean muted;
    public boolean boolValue;
    /**
     * Marked transient, which Gson and Java serialisation both skip.
     */
    public transient boolean selected;

    public RingtoneSetting()
    {
    }

    /**
     * Delegates to the full constructor with muted set to false.
     */
    public RingtoneSetting(int type, String label, Ringtone ringtone, boolean value, boolean selected)
    {
        this(type, label, ringtone, value, false, selected);
    }

    public RingtoneSetting(int type, String label, Ringtone ringtone, boolean value, boolean muted, boolean selected)
    {
        this.type = type;
        this.label = label;
        this.ringtone = ringtone;
        this.boolValue = value;
        this.muted = muted;
        this.selected = selected;
    }

    public String getDisplayLabel()
    {
        switch (type)
        {
            case TYPE_RINGTONE:
                // A ringtone row shows the ringtone's title without its extension, and falls back
                // to label when no ringtone is set.
                return ringtone != null ? ringtone.getDisplayTitle() : label;
            case TYPE_BROWSE_AUDIO:
                return TranslationManager.getString(R.string.browse_audio_file);
            case TYPE_EDITABLE_MUTE_ALL_SOUNDS:
                return TranslationManager.getString(R.string.mute_all_sounds);
            case TYPE_EDITABLE_SITE_EVENTS_ALARM:
                return TranslationManager.getString(R.string.media_files_activity_alarm);
            case TYPE_EDITABLE_SITE_EVENTS_ARM:
                return TranslationManager.getString(R.string.Arm);
            case TYPE_EDITABLE_SITE_EVENTS_DISARM:
                return TranslationManager.getString(R.string.Disarm);
            case TYPE_EDITABLE_SITE_EVENTS_TROUBLES:
                return TranslationManager.getString(R.string.Troubles);
            case TYPE_EDITABLE_ZONE_EVENTS_ZONE_TEST:
                return TranslationManager.getString(R.string.zone_test);
        }

        // Category, both action types and both ALL types have no case above, so like any unknown
        // type they show the stored label.
        return label;
    }

    public boolean isBooleanEditable()
    {
        // Only the mute-all type is a boolean toggle. Arrays.asList boxes type to an Integer, so
        // contains compares the values with equals.
        return Arrays.asList(TYPE_EDITABLE_MUTE_ALL_SOUNDS).contains(type);
    }

    public boolean isRingtoneSelectable()
    {
        // True for the four single site-event types and for zone test, but not for either ALL
        // group type.
        return Arrays.asList(TYPE_EDITABLE_SITE_EVENTS_ALARM, TYPE_EDITABLE_SITE_EVENTS_ARM, TYPE_EDITABLE_SITE_EVENTS_DISARM, TYPE_EDITABLE_SITE_EVENTS_TROUBLES, TYPE_EDITABLE_ZONE_EVENTS_ZONE_TEST).contains(type);
    }

    public boolean isAction()
    {
        return Arrays.asList(TYPE_ACTION_RESET, TYPE_ACTION_APPLY_TO_ALL).contains(type);
    }
}
