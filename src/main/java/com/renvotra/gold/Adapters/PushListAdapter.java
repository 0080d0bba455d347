/*
 * Feeds a ListView of push-notification rows, reading each item from the static
 * PushEventsControl.pushList when it can and falling back to the list given to the constructor.
 * getView reuses or inflates a row and picks its icons from the push type, which it parses from
 * the item's numeric type string. It builds the two text lines from the message, the hex area/zone
 * data and a user label, using PushModel helpers and the panel-language decoder. It then starts an
 * AsyncTask that shows the download icon when a local media file exists. A SparseBooleanArray
 * tracks selected positions, and selectView and removeSelection both redraw the list afterwards.
 */
package com.renvotra.gold.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvotra.gold.Constants.ModuleType;
import com.renvotra.gold.Dialogs.PushEventsControl;
import com.renvotra.gold.HexDump;
import com.renvotra.gold.Managers.GeneralSettingsManager;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.PushModel;
import com.renvotra.gold.PNLanguageUtilNew;
import com.renvotra.gold.R;
import com.renvotra.gold.Services.FcmService;
import com.renvotra.gold.UtilsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class PushListAdapter extends ArrayAdapter<PushModel> {
    HashMap<PushModel, Integer> mIdMap = new HashMap<>();
    PNLanguageUtilNew decoder;
    View.OnClickListener pushAlarmBtn;
    View.OnLongClickListener multipleSelection;
    /**
     * Overwritten on every bind in getView, so it holds the id of the row drawn last, not that of
     * any selected or clicked row.
     */
    long pushId;
    ArrayList<PushModel> pushModelArrayList;
    /**
     * Fallback source used by getItem, getCount and getItemId whenever PushEventsControl.pushList
     * is null or too short.
     */
    List<PushModel> _objects;
    private Context context;
    private ListView pushListView;
    /**
     * Starts true, and getView uses it to choose ripple backgrounds over plain color backgrounds.
     */
    private boolean enabled = true;
    /**
     * Keys are adapter positions. Only true values are stored, because selectView deletes a key on
     * deselect.
     */
    private SparseBooleanArray mSelectedItemsIds;

    public PushListAdapter(Context context, int textViewResourceId, List<PushModel> objects,
                           View.OnLongClickListener multipleSelectionListener,
                           View.OnClickListener pushAlarmBtnListener, ListView list) {
        super(context, textViewResourceId, objects);
        this.pushAlarmBtn = pushAlarmBtnListener;
        this.multipleSelection = multipleSelectionListener;
        pushListView = list;
        this.context = context;
        mSelectedItemsIds = new SparseBooleanArray();
        // The decoder's language is read once from the current site's settings, so a change of
        // panel language only applies to a newly built adapter.
        decoder = new PNLanguageUtilNew(GeneralSettingsManager.getSiteSettings(context, RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData()).panelLanguage.panelLanguageId);
        _objects = objects;
    }

    /**
     * Looks in the static pushList first, then in _objects, and falls back to the position itself
     * if neither holds the index. For example, with pushList size 3, _objects size 6 and position
     * 5, it returns _objects.get(5).getId(). Exceptions are swallowed, so this method never
     * throws.
     */
    @Override
    public long getItemId(int position) {
        PushModel push = null;
        try {
            if (PushEventsControl.pushList != null && PushEventsControl.pushList.size() > position) {
                push = PushEventsControl.pushList.get(position);
            } else if (_objects != null && _objects.size() > position) {
                push = _objects.get(position);
            }
        } catch (Exception e) {

        }
        return push != null ? push.getId() : position;
    }

    public void toggleSelection(int position, boolean checked) {
        selectView(position, checked);
    }

    /**
     * A null pushList (NullPointerException) or an out-of-range position
     * (IndexOutOfBoundsException) is caught, and the item then comes from _objects. That second
     * lookup is not guarded and can still throw.
     */
    @Override
    public PushModel getItem(int position) {

        PushModel pushModel;
        try {
            pushModel = PushEventsControl.pushList.get(position);

        } catch (Exception e) {
            e.printStackTrace();
            pushModel = _objects.get(position);
        }
        return pushModel;
    }

    /**
     * A non-null pushList wins even when it is empty. Only a null pushList raises the exception
     * that switches the count to _objects.
     */
    @Override
    public int getCount() {
        int size = 0;
        try {
            size = PushEventsControl.pushList.size();
        } catch (Exception e) {
            e.printStackTrace();
            size = _objects.size();
        }
        return size;
    }

    /**
     * Replaces the array instead of clearing it, so an array returned earlier by getSelectedIds
     * keeps its old entries.
     */
    public void removeSelection() {
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void selectView(int position, boolean value) {
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Equals the number of selected rows, because deselected positions are deleted rather than
     * stored as false.
     */
    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    public void updateCurrentPlaying(int selectedItemPosition) {
        // Goes through getItem, so the same pushList-then-_objects fallback decides which push
        // becomes current.
        RuntimeStatusManager.getInstance().setCurrentIdOfPlayedPush(getItem(selectedItemPosition).getId());
    }

    /**
     * True because getItemId returns push ids rather than positions whenever the item can be
     * found.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        if (view == null) {
            LayoutInflater vi = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the root layout parameters of push_lv_item are not
            // applied.
            view = vi.inflate(R.layout.push_lv_item, null);
        }

        if (view != null) {

            PushModel item = getItem(position);
            // The same shared listeners are attached to every row. The push id stored as the tag
            // just below is what tells rows apart.
            view.setOnClickListener(pushAlarmBtn);

            view.setOnLongClickListener(multipleSelection);

            if (item != null) {
                view.setTag(item.getId());

                TextView first_line = (TextView) view
                        .findViewById(R.id.item_first_line);
                TextView second_line = (TextView) view
                        .findViewById(R.id.item_second_line);

                TextView currentLogNumber = (TextView) view.findViewById(R.id.item_id);

                ImageView play_pause_btn = (ImageView) view.findViewById(R.id.push_alarm_btn);

                ImageView trouble_alarm_image = (ImageView) view.findViewById(R.id.push_camera_image);

                ImageView download_blue_icon = (ImageView) view.findViewById(R.id.download_blue_icon);
                ImageView panic_phone_icon = (ImageView) view.findViewById(R.id.panic_phone_icon);
                ImageView panic_per_type = (ImageView) view.findViewById(R.id.sai_per_type);

                // Recycled rows keep the visibility set for the previous item, so all optional
                // icons are reset before the type-specific switch.
                panic_phone_icon.setVisibility(View.GONE);
                panic_per_type.setVisibility(View.GONE);
                download_blue_icon.setVisibility(View.GONE);
                play_pause_btn.setVisibility(View.VISIBLE);


                FcmService.PushTypeEnum pushTypeEnum;
                try {
                    // The type string is used as an index into the enum. A non-number such as "x",
                    // or an out-of-range value such as "999", is caught and maps to the first
                    // constant.
                    pushTypeEnum = FcmService.PushTypeEnum.values()[Integer.parseInt(item.getType())];
                } catch (Exception e) {
                    pushTypeEnum = FcmService.PushTypeEnum.values()[0];
                    e.printStackTrace();
                }

                switch (pushTypeEnum) {
                    case ZONE_IN_ALARM:
                    case FIRE_ALARM:
                        play_pause_btn.setImageResource(R.drawable.ic_alarm_push_icon);

                        // Only camera modules with a non-empty video link get the red camera
                        // image. Every other alarm hides it.
                        if (ModuleType.isCamera(item.getModuleType()) && !item.getVideoLink().equals("")) {
                            trouble_alarm_image.setVisibility(View.VISIBLE);
                            trouble_alarm_image.setImageResource(R.drawable.camera_red);

                            // When the raw type string is neither "4" nor "6", the play button is
                            // hidden and the VOD icon replaces the camera image.
                            if (!item.getType().equals("4") && !item.getType().equals("6")) {
                                play_pause_btn.setVisibility(View.GONE);
                                trouble_alarm_image.setVisibility(View.VISIBLE);
                                trouble_alarm_image.setImageResource(R.drawable.ic_vod_push_icon);
                            }
                        } else
                            trouble_alarm_image.setVisibility(View.GONE);
                        break;

                    case INVALID_USER_LOGIN:
                        play_pause_btn.setVisibility(View.GONE);
                        trouble_alarm_image.setVisibility(View.VISIBLE);
                        trouble_alarm_image.setImageResource(R.drawable.ic_user_blocked_push_icon);
                        break;

                    case RECORD_ON_ALARM:
                        play_pause_btn.setVisibility(View.GONE);
                        trouble_alarm_image.setVisibility(View.VISIBLE);
                        trouble_alarm_image.setImageResource(R.drawable.ic_record_on_alarm_push_icon);
                        break;

                    case RECORD_ON_TRIGGER:
                    case RECORD_ON_MOTION:
                        play_pause_btn.setImageResource(R.drawable.ic_record_on_trigger_push_icon);
                        play_pause_btn.setVisibility(View.VISIBLE);
                        trouble_alarm_image.setVisibility(View.GONE);
                        break;
                    case VOD_NOTIFICATION:
                        play_pause_btn.setVisibility(View.GONE);
                        trouble_alarm_image.setVisibility(View.VISIBLE);
                        trouble_alarm_image.setImageResource(R.drawable.ic_vod_push_icon);
                        break;
                    case ARM:
                        play_pause_btn.setVisibility(View.GONE);
                        trouble_alarm_image.setVisibility(View.VISIBLE);
                        trouble_alarm_image.setImageResource(R.drawable.ic_arm_icon_push_icon);
                        break;
                    case DISARM:
                        play_pause_btn.setVisibility(View.GONE);
                        trouble_alarm_image.setVisibility(View.VISIBLE);
                        trouble_alarm_image.setImageResource(R.drawable.ic_disarm_push_icon);
                        break;
                    case DISARM_AFTER_ARM:
                        play_pause_btn.setVisibility(View.GONE);
                        trouble_alarm_image.setVisibility(View.VISIBLE);
                        trouble_alarm_image.setImageResource(R.drawable.ic_disarm_after_alarm_push_icon);
                        break;
                    case EMERGENCY_PANIC:
                    case PANIC_MEDICAL:
                    case PANIC_FIRE:
                    case PANIC_NON_MEDICAL_EMERGENCY:
                        // All four panic types share one branch and take their icon from the item,
                        // so the play button stays visible with that icon.
                        play_pause_btn.setImageResource(item.getPanicIconResId());
                        trouble_alarm_image.setVisibility(View.GONE);
                        break;
                    case MISSING_MODULE:
                        play_pause_btn.setVisibility(View.GONE);
                        trouble_alarm_image.setVisibility(View.VISIBLE);
                        trouble_alarm_image.setImageResource(R.drawable.ic_missing_moudle_push_icon);
                        break;
                    case MISSING_MODULE_RESTORE:
                        play_pause_btn.setVisibility(View.GONE);
                        trouble_alarm_image.setVisibility(View.VISIBLE);
                        trouble_alarm_image.setImageResource(R.drawable.ic_module_restore_push_icon);
                        break;
                    // Types not listed above, including the fallback from a bad type string, show
                    // the generic trouble icon on the play button.
                    default:
                        play_pause_btn.setVisibility(View.VISIBLE);
                        trouble_alarm_image.setVisibility(View.GONE);
                        play_pause_btn.setImageResource(R.drawable.ic_trouble_push_icon);
                        break;
                }

                // Default first line of title and time. The panic branch below may overwrite it
                // with title and user label.
                first_line.setText(UtilsKt.stringFormat("%s %s", item.getDisplayTitle(), item.getTimeString()));

                String description = item.getMessage();
                // The hex area/zone string is converted to bytes only for decoder.GetString when
                // the description is built from data.
                byte[] pushDecode = HexDump.hexStringToByteArray(item.getAreaZoneData());
                String userLabel = PushModel.getUserLabelFromRaw(item.getRawData(), item.getAreaZoneData(), item.getPanelType());
                int pushType;
                // Parsed separately from the enum lookup. "999" parses to 999 here even though the
                // enum fell back to its first constant, while "x" gives the fallback's ordinal, 0.
                try {
                    pushType = Integer.parseInt(item.getType());
                } catch (NumberFormatException e) {
                    pushType = pushTypeEnum.ordinal();
                }

                // Never reassigned, so the panic description below is formatted as an empty
                // string, a space, then the time.
                String panic_source = "";

                // A panic without raw data takes its label from the custom data (userIdPanic
                // defaults to 0 when unparsable) and fills both lines and both panic icons here. A
                // panic with raw data only has its source added to the label, with -1 as the
                // source.
                if (item.isPanicNotification()) {
                    if (TextUtils.isEmpty(item.getRawData())) {

                        if (item.getCustomData() != null) {
                            int panicSource = UtilsKt.getInt(item.getCustomData().getUserIdPanic(), 0);

                            userLabel = PushModel.addPanicSourceToUserLabel(item.getCustomData().getUserLabelPanic(), panicSource, item);
                        }

                        description = PushModel.buildPushMessageForPanic(item.getSiteId(), UtilsKt.stringFormat("%s %s", panic_source, item.getTimeString()));

                        first_line.setText(UtilsKt.stringFormat("%s, %s", item.getDisplayTitle(), userLabel));
                        second_line.setText(description);
                        panic_phone_icon.setVisibility(View.VISIBLE);
                        panic_per_type.setVisibility(View.VISIBLE);
                    } else
                        userLabel = PushModel.addPanicSourceToUserLabel(userLabel, -1, item);
                }

                // Non-panic pushes and panics that have raw data replace the description: the
                // plain message when the area/zone data is empty, otherwise a message built from
                // the type, the decoded zone text, the user label and the serial. A panic without
                // raw data keeps the description built above.
                if (!item.isPanicNotification() || item.isPanicNotification() && !TextUtils.isEmpty(item.getRawData()))
                    description = TextUtils.isEmpty(item.getAreaZoneData()) ?
                            item.getMessage() : PushModel.buildPushMessageFromData(pushType, item.getSiteId(),
                            decoder.GetString(pushDecode), userLabel, PushModel.getSerialFromRaw(item, context));
                second_line.setText(description);


                // Positive internal ids show as "#n", for example 12 shows as "#12". Zero or less
                // clears the field so a recycled row shows nothing.
                currentLogNumber.setText(item.getInternalId() > 0 ? UtilsKt.stringFormat("#%d", item.getInternalId()) : "");

                pushId = item.getId();

                // Runs on every bind, so each scroll past a row starts a new background check.
                updateItemQuality(position, view);
            }

            // Multi-selected rows get a fixed highlight color. Other rows alternate by position
            // parity, with white for even and gray for odd.
            if (item.isMultipleSelected()) {
                view.setBackgroundColor(Color.parseColor("#c8ecfd"));
            } else {
                if (enabled) {
                    view.setBackgroundResource(position % 2 == 0 ? R.drawable.ripple_white : R.drawable.ripple_gray);
                } else {
                    view.setBackgroundResource(position % 2 == 0 ? R.color.bt_white : R.color.gray_for_push_list);
                }
            }

        }

        return view;
    }

    /**
     * onPreExecute captures the item on the UI thread, and doInBackground strips "Push." from the
     * video link (for example "aPush.mp4" becomes "a.mp4") before asking the media model for the
     * local file quality. quality stays 0 when there is no site login data or no item, and the
     * icon is then hidden.
     */
    public void updateItemQuality(int position, View view) {
        new AsyncTask<Void, Void, Void>() {
            PushModel pushModel;
            int quality;
            // Captured when the task is created, right after getView set the push id as the tag.
            // onPostExecute compares it with the current tag, so a row recycled for another push
            // in the meantime is left alone.
            Object rowTag = view != null ? view.getTag() : null;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pushModel = getItem(position);
            }

            @Override
            protected Void doInBackground(Void... params) {
                if (RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData() != null) {
                    String siteUserId = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getSiteUserId();
                    if (pushModel != null) {
                        if (pushModel.getVideoLink() != null && pushModel.getVideoLink().contains("Push.")) {
                            pushModel.setVideoLink(pushModel.getVideoLink().replace("Push.", "."));
                        }
                        quality = pushModel.getMediaFileModel().getDefaultExistingLocalFileQuality(siteUserId);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if(view != null && Objects.equals(rowTag, view.getTag()))
                    ((ImageView) view.findViewById(R.id.download_blue_icon)).setVisibility(quality >
                    0 ? View.VISIBLE : View.GONE);
            }
        }.

                execute();
    }

    /**
     * Every row reports disabled, so the ListView's own item click and selection never fire.
     * Interaction relies on the listeners set on each row view in getView.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
}
