/*
 * Shows an installer's picture, name and a list of contact rows, and a tap on a row opens the
 * dialer or an email chooser. loadData either reuses the installer cached in Preferences or
 * fetches it through SwanGetInstallerInfo. Both paths end in loadInstaller, which refills
 * mDetailsListData, notifies the adapter and then posts adjustDetailsList to size the ListView to
 * its rows. mIsLoadingData is shared by loadData and the network callback so that loadData starts
 * nothing new while a load is running. A site hash set beforehand makes a cached installer with a
 * different hash count as stale.
 */
package com.renvotra.gold.CustomViews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.Installer;
import com.renvotra.gold.Preferences;
import com.renvotra.gold.R;
import com.renvotra.gold.volley.BasicRequest;
import com.renvotra.gold.volley.SwanGetInstallerInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class InstallerInfoView extends RelativeLayout {

    Context mContext;

    ImageView mImage;
    TextView mName;
    ListView mDetailsList;
    ArrayList<DetailsInfoItem> mDetailsListData;
    ArrayAdapter<DetailsInfoItem> mDetailsListAdapter;
    Installer mCurrentInstaller;
    /**
     * When non-empty, a cached or current installer is only treated as up to date if its hash
     * equals this value.
     */
    String mSiteHash;
    /**
     * Raised at the start of a load; cleared either after the cached path finishes or in the
     * server callback.
     */
    boolean mIsLoadingData = false;

    public InstallerInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        init();
    }

    /**
     * One row of the details list: type picks the icon in getView and the action in the click
     * listener, and TYPE_NONE gets neither.
     */
    class DetailsInfoItem
    {
        public int type;
        public String label;
        public String value;
        static final int TYPE_NONE = 0;
        static final int TYPE_PHONE = 1;
        static final int TYPE_EMAIL = 2;

        public DetailsInfoItem()
        {

        }

        public DetailsInfoItem(int type, String label, String value)
        {
            this.type = type;
            this.label = label;
            this.value = value;
        }
    }

    /**
     * Runs once from the constructor; every other method relies on the views and the adapter built
     * here.
     */
    void init()
    {
        LayoutInflater.from(mContext).inflate(R.layout.installer_info_view, this);

        mImage = findViewById(R.id.image);
        mName = findViewById(R.id.name);
        mDetailsList = findViewById(R.id.detailsList);

        mDetailsListData = new ArrayList<>();

        // The adapter is backed by mDetailsListData itself, so loadInstaller edits that list in
        // place and calls notifyDataSetChanged instead of building a new adapter.
        mDetailsListAdapter = new ArrayAdapter<DetailsInfoItem>(mContext, R.layout.installer_info_details_list_item_view, mDetailsListData)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null)
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.installer_info_details_list_item_view, null);

                TextView lbl = convertView.findViewById(R.id.shieldText);
                TextView val = convertView.findViewById(R.id.value);
                ImageView img = convertView.findViewById(R.id.icon);

                DetailsInfoItem item = mDetailsListData.get(position);
                lbl.setText(item.label);
                val.setText(item.value);

                // Visibility is reset before the switch because a recycled row may have been
                // hidden for an earlier TYPE_NONE item.
                img.setVisibility(VISIBLE);
                switch (item.type)
                {
                    case DetailsInfoItem.TYPE_PHONE:
                        img.setImageResource(R.drawable.icon_call);
                        break;
                    case DetailsInfoItem.TYPE_EMAIL:
                        img.setImageResource(R.drawable.icon_email);
                        break;
                    default:
                        img.setVisibility(GONE);
                        break;
                }

                // Even positions get the alternate color and odd ones stay transparent: rows 0 and
                // 2 are tinted, row 1 is not.
                convertView.setBackgroundColor(position%2 == 0 ? mContext.getResources().getColor(R.color.installer_info_details_list_alt_color) : Color.TRANSPARENT);

                return convertView;
            }
        };

        mDetailsList.setAdapter(mDetailsListAdapter);

        mDetailsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // TYPE_NONE rows match no case and do nothing on click.
                DetailsInfoItem item = mDetailsListData.get(position);

                switch (item.type)
                {
                    case DetailsInfoItem.TYPE_EMAIL:
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", item.value, null));
                        mContext.startActivity(Intent.createChooser(intent, TranslationManager.getString(R.string.send_email_chooser)));
                        break;
                    case DetailsInfoItem.TYPE_PHONE:
                        // ACTION_DIAL only opens the dialer with the number filled in and places
                        // no call.
                        Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", item.value, null));
                        mContext.startActivity(phoneIntent);
                        break;
                }
            }
        });
    }

    public void setSiteHash(String siteHash) {
        mSiteHash = siteHash;
    }

    /**
     * Sets the hash first so that the checks in loadData(String) compare against it.
     */
    public void loadData(String email, String siteHash)
    {
        setSiteHash(siteHash);
        loadData(email);
    }

    /**
     * Returns early for an empty email, for a load already in progress, or for the email already
     * shown while a site hash, if set, matches its hash. A valid cached installer is used unless a
     * site hash is set and differs from the cached hash; in that case, and when nothing valid is
     * cached, the installer is fetched from the server.
     */
    public void loadData(String email)
    {
        if (TextUtils.isEmpty(email))
            return;

        if (mIsLoadingData)
            return;

        if (mCurrentInstaller != null && mCurrentInstaller.info != null && email.equals(mCurrentInstaller.info.email)
                && (TextUtils.isEmpty(mSiteHash) || mSiteHash.equals(mCurrentInstaller.hash)))
            return;

        // Raised before the cache is read; the cached path clears it at once and the server path
        // leaves it to the response callback.
        mIsLoadingData = true;

        // Looked up by email, while loadInstallerFromServer stores under getPreferencesKey(); the
        // two keys have to agree for a fetched installer to be found here later.
        Installer installer = Preferences.getInstallerInfoList(mContext).get(email);
        if (installer != null && installer.isValid())
        {
            if (!TextUtils.isEmpty(mSiteHash) && !mSiteHash.equals(installer.hash))
            {
                loadInstallerFromServer(email);
            }
            else
            {
                loadInstaller(installer);

                mIsLoadingData = false;
            }
        }
        else
        {
            loadInstallerFromServer(email);
        }
    }

    /**
     * On a successful response that parses to a valid installer, the installer is stored in the
     * preferences map under its preferences key and shown.
     */
    public void loadInstallerFromServer(String email)
    {
        // Raised here as well, because this public method can be called directly without going
        // through loadData.
        mIsLoadingData = true;

        new SwanGetInstallerInfo(email, new BasicRequest.ResponseListener() {
            @Override
            public void onResponse(BasicRequest.Response response) {
                if (response.isSuccess()){
                    try {
                        Gson gson = new Gson();
                        // The response text is parsed straight into an Installer, and any parse
                        // error is caught below so that the flag is still cleared.
                        Installer installer = gson.fromJson(response.toString(), Installer.class);

                        if (installer != null && installer.isValid()) {
                            // The whole map is read, updated and written back, so an entry with
                            // the same key replaces the older one.
                            HashMap<String, Installer> installers = Preferences.getInstallerInfoList(mContext);
                            installers.put(installer.getPreferencesKey(), installer);

                            Preferences.setInstallerInfoList(mContext, installers);
                            loadInstaller(installer);
                        }

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                // Cleared on every outcome: failure, a parse error, or an invalid or null
                // installer.
                mIsLoadingData = false;
            }
        }).execute(mContext);
    }

    /**
     * Accepts null to clear the view, and sets mCurrentInstaller, which loadData checks before it
     * reloads the same email.
     */
    public void loadInstaller(Installer installer)
    {
        mCurrentInstaller = installer;

        if (installer != null)
        {
            Bitmap b = installer.getImage();
            mImage.setImageBitmap(b);
            mImage.setVisibility(b != null ? VISIBLE : GONE);

            if (installer.info != null)
            {
                mName.setText(installer.info.name);
                // The name is hidden when it is null or empty, because setText(null) leaves an
                // empty text.
                mName.setVisibility(mName.getText().length() > 0 ? VISIBLE : GONE);

                // Rows are added in a fixed order (monitor phone, service phone, email) and null
                // fields are skipped; an installer with only an email gets one row.
                mDetailsListData.clear();

                if (installer.info.monitorPhone != null)
                    mDetailsListData.add(new DetailsInfoItem(DetailsInfoItem.TYPE_PHONE, TranslationManager.getString(R.string.monitor_phone), installer.info.monitorPhone));

                if (installer.info.phone != null)
                    mDetailsListData.add(new DetailsInfoItem(DetailsInfoItem.TYPE_PHONE, TranslationManager.getString(R.string.service_phone), installer.info.phone));

                if (installer.info.email != null)
                    mDetailsListData.add(new DetailsInfoItem(DetailsInfoItem.TYPE_EMAIL, TranslationManager.getString(R.string.service_email), installer.info.email));
            }
        }
        else
        {
            mImage.setImageBitmap(null);
            mImage.setVisibility(GONE);

            mName.setText("");
            mDetailsListData.clear();
        }

        mDetailsListAdapter.notifyDataSetChanged();

        // Posted so that the heights are measured after the list has taken in the data change.
        mDetailsList.post(new Runnable() {
            @Override
            public void run() {
                adjustDetailsList();
            }
        });
    }

    /**
     * Sets the ListView height to the sum of its rows so it shows every row at once instead of
     * scrolling.
     */
    void adjustDetailsList()
    {
        int totalHeight = 0;

        int count = mDetailsListAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View listItem = mDetailsListAdapter.getView(i, null, mDetailsList);
            if (listItem != null) {
                // UNSPECIFIED lets each row report its natural height, and passing null as
                // convertView makes getView inflate a fresh row for each measurement.
                listItem.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                totalHeight += listItem.getMeasuredHeight();
            }
        }

        ViewGroup.LayoutParams params = mDetailsList.getLayoutParams();
        // Dividers only sit between rows. For example, three rows of 48 px with 2 px dividers give
        // 144 + 2 × 2 = 148, and no rows give 0.
        params.height = totalHeight + (mDetailsList.getDividerHeight() * Math.max(count - 1, 0));
        mDetailsList.setLayoutParams(params);

        mDetailsList.requestLayout();
    }

}
