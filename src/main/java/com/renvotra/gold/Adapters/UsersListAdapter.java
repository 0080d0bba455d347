/*
 * Fills each row of a user list from UsersModel items: the shown name, a permission text, a delete
 * button and a pair of radio options for when video on demand is allowed. The server profile ID of
 * each item decides which of these are shown: 2 and 3 are the two VOD choices, and 4 hides the
 * delete button and the options. Pressing an option or the status button flips the item's profile
 * ID between 2 and 3 in place and reports the row to the OnActionListener. A delete press sends a
 * local "deleteUser" broadcast and then calls the listener.
 */
package com.renvotra.gold.Adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvotra.gold.Managers.LabelTranslationManager;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.UsersModel;
import com.renvotra.gold.R;

import java.util.ArrayList;

public class UsersListAdapter extends ArrayAdapter<UsersModel> {
    /**
     * Used to get the layout inflater and the LocalBroadcastManager that carries delete events.
     */
    private Context context;
    /**
     * Optional; every callback checks it for null, so rows still work when no listener is set.
     */
    UsersListAdapter.OnActionListener mOnActionListener;

    public UsersListAdapter(Context context, int textViewResourceId, ArrayList<UsersModel> items) {
        super(context, textViewResourceId, items);
        this.context = context;
    }

    public void setOnActionListener(UsersListAdapter.OnActionListener mOnActionListener) {
        this.mOnActionListener = mOnActionListener;
    }

    /**
     * Reuses the row and its UsersViewHolder when convertView is given, so the code below sets
     * text, visibility and checks again for each position rather than relying on the layout
     * defaults.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        UsersViewHolder holder;
        // first check to see if the view is null. if so, we have to inflate it.
        // to inflate it basically means to render, or show, the view.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.user_activity_lv_items, null);

            holder = new UsersViewHolder(convertView);

            convertView.setTag(holder);

        } else{
            holder = (UsersViewHolder)convertView.getTag();
        }
        // Rows alternate background by position: even positions such as 0 and 2 get white, and odd
        // ones get gray.
        if (position % 2 == 0) {
            convertView.setBackgroundResource(R.color.bt_white);
        } else {
            convertView.setBackgroundResource(R.color.gray_for_push_list);
        }
        final UsersModel item = getItem(position);

        if (item != null) {
            // Set values to the usersListItemsViewHolder list view
            holder.users_lv_item_delete_btn.setTag(position);
            // The name falls back in order: first the CP user label, then the user name, then the
            // literal "N/A" when both are null or empty.
            if (!TextUtils.isEmpty(item.getCPUserLabel())) {
                holder.users_lv_item_user_name.setText(item.getCPUserLabel());
            } else if (!TextUtils.isEmpty(item.getUserName())) {
                holder.users_lv_item_user_name.setText(item.getUserName());
            } else {
                holder.users_lv_item_user_name.setText("N/A");
            }
            // The chosen name is passed through label translation, which shows the translated text
            // if it is already known. When a translation later changes the content,
            // notifyDataSetChanged redraws the whole list.
            holder.users_lv_item_user_name.setText(LabelTranslationManager.getInstance().addTranslatable(
                    holder.users_lv_item_user_name.getText().toString(),
                    new LabelTranslationManager.OnTranslateFinishListener() {
                        @Override
                        public void onTranslationFinish(LabelTranslationManager translationManager,
                                                        LabelTranslationManager.Translatable translatable, boolean isContentChanged) {
                            if (isContentChanged) {
                                notifyDataSetChanged();
                            }
                        }
                    }
            ).getTranslatedOrOriginal());

            // The permission text is cleared and made visible first, so a recycled row does not
            // carry the previous item's text into the cases below that set none.
            holder.users_lv_item_user_permission.setText("");
            holder.users_lv_item_user_permission.setVisibility(View.VISIBLE);
            // Master cannot be deleted
            if (item.getCPUserID() == 1 || item.isCMSUser() || item.getServerUserProfileID() == 4) {
                holder.users_lv_item_delete_btn.setVisibility(View.INVISIBLE);
                if (!RuntimeStatusManager.getInstance().getGeneralSettings().isCMSCanVODAfterAlarm()) {
                    holder.users_lv_item_user_permission.setText(TranslationManager.getString(R.string.users_activity_no_vod));
                }
            } else {
                holder.users_lv_item_delete_btn.setVisibility(View.VISIBLE);
            }

            holder.vodOption1.setText(TranslationManager.getString(R.string.layout_vod_after));
            holder.vodOption2.setText(TranslationManager.getString(R.string.layout_vod_always));

            // Profile 2 means VOD after alarm and profile 3 means VOD always. Both hide the
            // permission text and the status button and show the radio pair with the matching
            // option checked. Profile 4 shows the camera-master text and hides the delete button,
            // status button and options; any other value only hides the options.
            switch (item.getServerUserProfileID()) {
                case 2: {
                    holder.users_lv_item_user_permission.setText(TranslationManager.getString(R.string.layout_vod_after_alarm));

                    holder.users_lv_item_user_permission.setVisibility(View.GONE);
                    holder.vodOption1.setChecked(true);
                    holder.vodOption2.setChecked(false);
                    holder.users_lv_vod_status_btn.setImageResource(R.drawable.vod_alarming);
                    holder.users_lv_vod_status_btn.setVisibility(View.GONE);
                    holder.vodOptionContainer.setVisibility(View.VISIBLE);
                    break;
                }
                case 3: {
                    holder.users_lv_item_user_permission.setText(TranslationManager.getString(R.string.layout_vod_always));
                    holder.users_lv_item_user_permission.setVisibility(View.GONE);
                    holder.vodOption1.setChecked(false);
                    holder.vodOption2.setChecked(true);
                    holder.users_lv_vod_status_btn.setImageResource(R.drawable.vod);
                    holder.users_lv_vod_status_btn.setVisibility(View.GONE);
                    holder.vodOptionContainer.setVisibility(View.VISIBLE);
                    break;
                }
                case 4: {
                    holder.users_lv_item_user_permission.setText(TranslationManager.getString(R.string.Users_activity_camera_master));
                    holder.users_lv_item_delete_btn.setVisibility(View.GONE);
                    holder.users_lv_vod_status_btn.setVisibility(View.GONE);
                    holder.vodOptionContainer.setVisibility(View.GONE);
                    break;
                }
                default: {
                    holder.vodOptionContainer.setVisibility(View.GONE);
                }
            }

            // Delete User list item
            holder.users_lv_item_delete_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from the tag set during binding, not from the position
                    // captured by the enclosing call.
                    int itemPosition = (int) v.getTag();
                    // The broadcast goes out first and the listener is called after it, so both
                    // receive the same position.
                    Intent deleteUserEvent = new Intent("deleteUser");
                    deleteUserEvent.putExtra("userItemPosition", itemPosition);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(deleteUserEvent);

                    if (mOnActionListener != null) {
                        mOnActionListener.onUserListItemDeleteClick(UsersListAdapter.this, itemPosition);
                    }
                }
            });

            // Change user VOD permission image button
            holder.users_lv_vod_status_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only profiles 2 and 3 are toggled: 2 becomes 3 with the plain VOD icon, and
                    // 3 becomes 2 with the alarm icon. The model is changed in place, other
                    // profiles are left as they are, and the listener is told in every case.
                    switch (item.getServerUserProfileID()) {
                        case 2: {
                            holder.users_lv_vod_status_btn.setImageResource(R.drawable.vod);
                            item.setServerUserProfileID(3);
                            break;
                        }
                        case 3: {
                            holder.users_lv_vod_status_btn.setImageResource(R.drawable.vod_alarming);
                            item.setServerUserProfileID(2);
                            break;
                        }

                    }
                    if (mOnActionListener != null) {
                        mOnActionListener.onUserListItemVodChange(UsersListAdapter.this, position);
                    }
                }

            });
            // isPressed limits this to user taps, so the setChecked calls made while binding the
            // row do not trigger a toggle. The other option is unchecked by hand, and performClick
            // runs the status button's listener to flip the profile, even though that button is
            // GONE for profiles 2 and 3.
            holder.vodOption1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isPressed() && isChecked) {
                        holder.vodOption2.setChecked(false);
                        holder.users_lv_vod_status_btn.performClick();
                    }
                }
            });
            // Mirrors the first option: a user tap that checks this option unchecks option 1 and
            // flips the profile through the status button's listener.
            holder.vodOption2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView.isPressed() && isChecked) {
                        holder.vodOption1.setChecked(false);
                        holder.users_lv_vod_status_btn.performClick();
                    }
                }
            });
        }

        return convertView;
  }

    /**
     * Holds the row's views, which are looked up once when the row is inflated and kept in the
     * row's tag.
     */
    class UsersViewHolder {
        public TextView users_lv_item_user_name;
        public TextView users_lv_item_user_permission;
        public ImageButton users_lv_vod_status_btn;
        public ImageButton users_lv_item_delete_btn;
        public RadioButton vodOption1;
        public RadioButton vodOption2;
        public ViewGroup vodOptionContainer;

        public UsersViewHolder(View base) {
            users_lv_item_user_name = base.findViewById(R.id.users_lv_item_user_name);
            users_lv_item_user_permission = base.findViewById(R.id.users_lv_item_user_permission);
            users_lv_vod_status_btn = base.findViewById(R.id.users_lv_vod_status_btn);
            users_lv_item_delete_btn = base.findViewById(R.id.users_lv_item_delete_btn);
            vodOption1 = base.findViewById(R.id.vodOption1);
            vodOption2 = base.findViewById(R.id.vodOption2);
            vodOptionContainer = base.findViewById(R.id.vodOptionContainer);
        }
    }

    /**
     * Callbacks to the host screen; the position passed is the row's adapter position.
     */
    public interface OnActionListener {
        void onUserListItemDeleteClick(UsersListAdapter usersListAdapter,int position);
        void onUserListItemVodChange(UsersListAdapter usersListAdapter, int position);
    }
}
