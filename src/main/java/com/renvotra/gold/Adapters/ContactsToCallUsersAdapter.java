/*
 * Binds each contact user to a row that shows the name and phone number. The row layout is
 * inflated only when the list offers no recycled view; otherwise the recycled view is reused.
 */
package com.renvotra.gold.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvotra.gold.Models.UsersModel;
import com.renvotra.gold.R;

import java.util.ArrayList;

public class ContactsToCallUsersAdapter extends ArrayAdapter<UsersModel> {

    private Context context;

    public ContactsToCallUsersAdapter(Context context, int rowResID, ArrayList<UsersModel> contactsUserArrayList) {
        super(context, rowResID, contactsUserArrayList);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UsersModel contactsUser = getItem(position);

        // The row is inflated with no parent, so the list does not apply the layout parameters of
        // the row root. A recycled view skips this step.
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.contacts_users_lv_item, null);
        }

        // A null item leaves the view untouched, so a recycled row would keep the previous
        // contact's text.
        if (contactsUser != null)
        {
            TextView tvContactsUserName = convertView.findViewById(R.id.contacts_user_name_lv_item);
            TextView tvPhoneNo = convertView.findViewById(R.id.contacts_phone_lv_item);

            tvContactsUserName.setText(contactsUser.getUserName());
            tvPhoneNo.setText(contactsUser.getPhoneNo());
        }
        return convertView;
    }
}
