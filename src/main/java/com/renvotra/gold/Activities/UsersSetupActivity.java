/*
 * Shows a single list with three unchecked checkbox rows for the block-all VOD, push and email
 * options, followed by two user rows. Each user row is a UserSetupView built for a new, empty
 * UsersModel. The adapter reports each row's type, so when ListView recycles a view, it only hands
 * back a view inflated for the same kind of row. This lets getView fill a reused view without
 * checking what it was built for.
 */
package com.renvotra.gold.Activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.renvotra.gold.CustomViews.UserSetupView;
import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.UsersModel;
import com.renvotra.gold.R;

import java.util.ArrayList;

public class UsersSetupActivity extends InsightBaseActivity {

    ListView mMainList;
    ArrayAdapter<MainListItem> mMainListAdapter;
    ArrayList<MainListItem> mMainListData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_users_setup);

        mMainList = findViewById(R.id.main_list);

        mMainListData = new ArrayList<>();
        mMainListAdapter = new ArrayAdapter<MainListItem>(this, R.layout.view_user_setup, mMainListData) {

            // Returns 1 or 2. ListView uses this value to pick the recycle bin, so each result
            // must stay below getViewTypeCount.
            @Override
            public int getItemViewType(int position) {
                MainListItem item = mMainListData.get(position);
                return item.type;
            }

            @Override
            public int getViewTypeCount() {
                return 10; // must be greater than 2
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                MainListItem item = mMainListData.get(position);

                // A new view is created only when nothing is recycled. A recycled view always
                // comes from a row of the same type, so the cast to UserSetupView below holds.
                if (convertView == null) {

                    if (item.type == MainListItem.TYPE_CHECK_BOX)
                        convertView = LayoutInflater.from(getContext()).inflate(R.layout.simple_checkbox_list_item_view, null);
                    else
                        convertView =  new UserSetupView(getContext(), null);
                }

                // Checkbox rows take their text and checked state from the item every time, so a
                // recycled row never shows the values of the row it last held.
                if (item.type == MainListItem.TYPE_CHECK_BOX) {
                    TextView label = convertView.findViewById(R.id.textView);
                    CheckBox checkbox = convertView.findViewById(R.id.checkbox);

                    label.setText(item.label);
                    checkbox.setChecked(item.checked);
                }
                else {
                    UserSetupView userView = (UserSetupView)convertView;
                    userView.loadUser();
                }

                return convertView;
            }
        };

        mMainList.setAdapter(mMainListAdapter);

        mMainListData.add(new MainListItem(TranslationManager.getString(R.string.block_all_vod), false));
        mMainListData.add(new MainListItem(TranslationManager.getString(R.string.block_all_push), false));
        mMainListData.add(new MainListItem(TranslationManager.getString(R.string.block_all_email), false));

        mMainListData.add(new MainListItem(new UsersModel()));
        mMainListData.add(new MainListItem(new UsersModel()));

        setTitle(TranslationManager.getString(R.string.Users_activity_title));
    }

    /**
     * One row of the list. The constructor that is called sets type, and that decides which fields
     * apply: label and checked for TYPE_CHECK_BOX, user for TYPE_USER.
     */
    class MainListItem {

        static final int TYPE_CHECK_BOX = 1;
        static final int TYPE_USER = 2;

        int type;

        String label;
        boolean checked;

        UsersModel user;

        public MainListItem(String label, boolean checked) {
            this.type = TYPE_CHECK_BOX;
            this.label = label;
            this.checked = checked;
        }

        public MainListItem(UsersModel user) {
            this.type = TYPE_USER;
            this.user = user;
        }
    }
}
