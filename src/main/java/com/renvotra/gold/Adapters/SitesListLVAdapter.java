/*
 * Binds each stored site to one row of a list, showing its label, unread push count, camera count,
 * armed and disarmed area counts, an area strip, a payment notice and a change panel option. Most
 * row state is read from the site's stored PMH JSON, which comes from a SitesRepository that is
 * opened lazily and shared by all methods. Two local broadcast receivers, attached through
 * registerReceivers and detached through unregisterReceivers, feed results back in: one sets the
 * connection flag used while binding rows, and the other reports the outcome of a change panel
 * request. The change panel request dialog and its response dialog share one builder field, so
 * only one of them can be open at a time.
 */
package com.renvotra.gold.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvotra.gold.Activities.SitesListActivity;
import com.renvotra.gold.Databases.SitesRepository;
import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.R;
import com.renvotra.gold.Services.IntentServicePMH;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifTextView;

/*
 * This adapter is used to show the sites list in the sites list activity.
 * */

public class SitesListLVAdapter extends ArrayAdapter<SitesFromDbModel>
{
    /**
     * Index of the site whose change panel request was last sent. It is set when the serial dialog
     * is confirmed and read by changePanelFinished to find that site's email for the success
     * dialog.
     */
    int changePanelItemPostion;
    private Context context;
    /**
     * The list that hosts these rows; row clicks are forwarded to its item click listener.
     */
    private final ListView listView;
    /**
     * Created and opened on first use by getView, the change panel receiver or initializeDBAndLV,
     * then reused by every later lookup.
     */
    private SitesRepository dataSource;
    /**
     * Reassigned on every getView call, so it refers to the edit button of the row bound most
     * recently. The delete button field below works the same way.
     */
    public ImageView edit_site_button;
    public ImageView delete_site_button;
    ArrayList<SitesFromDbModel> items;
    /**
     * Acts as the open dialog guard: while non-null, both dialog methods return without showing
     * anything. Each dialog sets it back to null when it is dismissed.
     */
    AlertDialog.Builder alertDialogBuilder;
    /**
     * Set only by the pmh_call_finished broadcast. While it is false, getView leaves the change
     * panel view of a row as it was.
     */
    boolean GotConnection = false;

    //region BroadcastReceivers
    private BroadcastReceiver pmhCallFinished = new BroadcastReceiver()
    {
        // Stores the "is_success" extra, which defaults to false, so a broadcast without that
        // extra clears the flag.
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Takes effect only for rows bound after this point; rows already on screen change
            // only when they are bound again.
            GotConnection = intent.getBooleanExtra("is_success", false);
        }
    };

    public BroadcastReceiver changePanelFinished = new BroadcastReceiver()
    {
        // The context used inside this method is the adapter's field, not the receiver's
        // parameter. For this reason the Activity casts below work on the screen that owns the
        // list.
        @Override
        public void onReceive(Context contextRecived, final Intent intent)
        {
            // A missing "success" extra is handled as a failure.
            if (intent.getBooleanExtra("success", false))
            {
                // The repository may not have been opened yet if no row has been bound, so it is
                // opened here before sites are read.
                if (dataSource == null)
                    dataSource = new SitesRepository(context);
                if (!dataSource.isOpen())
                    dataSource.open();

                // Site order in the repository is assumed to match the list positions. The stored
                // position then selects the site whose email is shown in bold, followed by the
                // activation email message.
                ArrayList<SitesFromDbModel> mSitesFromDb = dataSource.getAllSites();
                showChangePanelResponseDialog(mSitesFromDb.get(changePanelItemPostion).getSiteEmailId(), context.getString(R.string.an_activation_email_has_been_send_to), context.getString(R.string.OK));
            }
            else
            {
                ((Activity) context).findViewById(R.id.bac_dim_layout).setVisibility(View.VISIBLE);
                ((Activity) context).findViewById(R.id.progress_bar_site_list).setVisibility(View.VISIBLE);
                ((Activity) context).findViewById(R.id.bac_dim_layout).setVisibility(View.GONE);
                ((Activity) context).findViewById(R.id.progress_bar_site_list).setVisibility(View.GONE);

                // In the failure case there is no bold line, only the failure message and a CLOSE
                // button. By this point the dim layout and progress bar have been left hidden.
                showChangePanelResponseDialog(null
                        , context.getString(R.string.fail_massege_in_change_panel),
                        context.getString(R.string.CLOSE));
            }
        }
    };
    //endregion

    public SitesListLVAdapter(Context context, int resource, ArrayList<SitesFromDbModel> sitesFromDbModels, ListView LV)
    {
        // The given list is kept as items and also passed to ArrayAdapter, so the adapter and
        // getView read from the same list.
        super(context, resource, sitesFromDbModels);
        this.context = context;
        this.items = sitesFromDbModels;
        this.listView = LV;
    }

    /**
     * Builds a row in a fixed order. First the holder and click forwarding, then the push badge
     * and label. Next the PMH values decide the change panel and payment views, the area strip is
     * set, and then come the camera count, camera icons and armed areas. Last are the edit and
     * delete buttons.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Uses the holder pattern: view lookups happen once when a row is inflated, and the holder
        // is stored in the row's tag so recycled rows can reuse it.
        SitesListViewHolder siteListViewHolder;
        View row = convertView;

        if (row == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the row's own root layout parameters are not resolved
            // against the list.
            row = inflater.inflate(R.layout.sites_list_lv_item, null);
            siteListViewHolder = new SitesListViewHolder(row);
            row.setTag(siteListViewHolder);
        }
        else
        {
            siteListViewHolder = (SitesListViewHolder) row.getTag();
        }

        //Forward row clicks to the list's item click listener.
        row.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Row clicks are sent on to the ListView's item click listener with this position
                // and a fixed id value. If no listener is set on the list, this call throws.
                listView.getOnItemClickListener().onItemClick(listView, view, position, 2130903198L);
            }
        });

        // Opens the repository before the push counter lookup, which needs it.
        if (dataSource == null)
            dataSource = new SitesRepository(context);
        if (!dataSource.isOpen())
            dataSource.open();

        /////////////////////////////////////////////////////////////////////////////////////
        //region Get the pushNotificationsNumber data
        int pushCounter = dataSource.getPushCounter(items.get(position).getSiteUserId());
        // A count of 0 hides the badge. Otherwise, for example, 7 is shown at 18dip and 120 at
        // 10dip.
        if (pushCounter != 0)
        {
            //Counts of 100 and above use a smaller text size.

            siteListViewHolder.pushNotificationsNumberRelative.setVisibility(View.VISIBLE);
            siteListViewHolder.pushNotificationsNumberText.setText("" + dataSource.getPushCounter(items.get(position).getSiteUserId()));

            if (dataSource.getPushCounter(items.get(position).getSiteUserId()) >= 100)
            {
                siteListViewHolder.pushNotificationsNumberText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            }
            else
                siteListViewHolder.pushNotificationsNumberText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        }
        else
            siteListViewHolder.pushNotificationsNumberRelative.setVisibility(View.GONE);
        //endregion
        /////////////////////////////////////////////////////////////////////////////////////


        //Set the site label
        siteListViewHolder.siteLabelTv.setText(items.get(position).getSiteLabel());

        /////////////////////////////////////////////////////////////////////////////////////

        //region Get the data from the database that we stored from pmh
        int panelStatus = 1;
        // Defaults used when the stored PMH data is missing or cannot be parsed: status 1 hides
        // the change panel, and 0 days left shows the payment notice.
        int siteDaysLeft = 0;
        // Any parse or lookup error is caught here, so one bad site record does not stop the row
        // from being drawn.
        try
        {
            // The PMH JSON is read from the repository's list at this position, not from items.
            String siteDataPmh = dataSource.getAllSites().get(position).getSitePmhData();
            JSONObject jsonObjectSitePmh = new JSONObject(siteDataPmh);
            panelStatus = jsonObjectSitePmh.getInt("sitePanelStatus");
            siteDaysLeft = jsonObjectSitePmh.getInt("daysLeft");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        //endregion


        if (GotConnection)
        {
            //Any panel status other than 1 offers the change panel option.
            if (panelStatus != 1)
                activateChangePannel(row, position);
            else
                disableChangePannel(row, position);
        }

        //if site days left is smaller then 1 we need to show 'Payment needed' message.
        if (siteDaysLeft < 1)
            needToPayForSite(row, position, true);
        else
            needToPayForSite(row, position, false);

        /////////////////////////////////////////////////////////////////////////////////////

        //Show the site's areas when area status is available and the panel status is 1.
        if (RuntimeStatusManager.getInstance().getAreaFromPingStatus().get(position) != null && panelStatus == 1)
        {
            // A new area adapter for this position is created on every bind. The horizontal layout
            // manager is set each time as well.
            siteListViewHolder.horizontal.setVisibility(View.VISIBLE);
            siteListViewHolder.horizontal.setAdapter(new AreaForSiteListHLVAdapter(context, position));
            LinearLayoutManager llm = new LinearLayoutManager(context);
            llm.setOrientation(LinearLayoutManager.HORIZONTAL);
            siteListViewHolder.horizontal.setLayoutManager(llm);
        }
        else
        {
            // Clearing the adapter stops a recycled row from showing the areas of the site it
            // showed before.
            siteListViewHolder.horizontal.setAdapter(null);
            siteListViewHolder.horizontal.setVisibility(View.GONE);
        }

        // This must run before setCamerasIcons, because it stores the camera count on the model
        // that setCamerasIcons reads.
        setNumberOfCamerasPerSite(position);
        setCamerasIcons(siteListViewHolder, position);
        setArmedDisarmedPartitiones(siteListViewHolder, position);

        // The buttons are looked up in the row rather than in the holder, and they get new
        // listeners on each bind so that the current position is captured.
        edit_site_button = (ImageView) row.findViewById(R.id.edit);
        edit_site_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Sends a local "editSiteEvent" broadcast with the site's database id and its list
                // position; the handling is left to whatever receives that action.
                Intent intent = new Intent("editSiteEvent");
                intent.putExtra("siteId", items.get(position).getId());
                intent.putExtra("siteItemPosition", position);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });

        delete_site_button = (ImageView) row.findViewById(R.id.delete);
        delete_site_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Sends a "deleteSiteEvent" broadcast with the same extras as the edit action.
                Intent intent = new Intent("deleteSiteEvent");
                intent.putExtra("siteId", items.get(position).getId());
                intent.putExtra("siteItemPosition", position);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });

        return row;
    }

    /**
     * Detaches both receivers. It should be paired with registerReceivers so that neither is left
     * attached.
     */
    public void unregisterReceivers()
    {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(changePanelFinished);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(pmhCallFinished);
    }

    /**
     * Attaches changePanelFinished to "changePanel" and pmhCallFinished to "pmh_call_finished" on
     * the local broadcast manager. Until this is called, the connection flag stays false and
     * change panel results are not received.
     */
    public void registerReceivers()
    {
        LocalBroadcastManager.getInstance(context).registerReceiver(changePanelFinished,
                new IntentFilter("changePanel"));

        LocalBroadcastManager.getInstance(context).registerReceiver(pmhCallFinished,
                new IntentFilter("pmh_call_finished"));
    }

    //Shows the change panel option, which reports lost DNS server communication when tapped.
    private void activateNotPolling(View view, int position)
    {
        // Makes the change panel view visible. A tap on it opens a response dialog with a fixed
        // English message and a CLOSE button.
        view.findViewById(R.id.change_panel).setVisibility(View.VISIBLE);

        view.findViewById(R.id.change_panel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showChangePanelResponseDialog(null, "Cameras lost communications with DNS server", context.getString(R.string.CLOSE));
            }
        });
    }

    /**
     * Shows the change panel view and opens the serial entry dialog for this position when it is
     * tapped.
     */
    private void activateChangePannel(final View view, final int position)
    {
        view.findViewById(R.id.change_panel).setVisibility(View.VISIBLE);

        view.findViewById(R.id.change_panel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showChangePanelDialog(view, position);
            }
        });
    }


    /**
     * Hides the change panel view but still attaches the same click handler as
     * activateChangePannel.
     */
    private void disableChangePannel(final View view, final int position)
    {
        view.findViewById(R.id.change_panel).setVisibility(View.GONE);

        view.findViewById(R.id.change_panel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showChangePanelDialog(view, position);
            }
        });
    }

    /**
     * Shows or hides the row's payment notice; position is not used.
     */
    private void needToPayForSite(View view, int position, boolean needToPayForSite)
    {
        if (needToPayForSite)
            view.findViewById(R.id.payment_needed).setVisibility(View.VISIBLE);
        else
            view.findViewById(R.id.payment_needed).setVisibility(View.GONE);
    }

    /**
     * Opens a dialog that asks for a serial and starts a change panel request for the site at this
     * position. It does nothing while another dialog from this adapter is open.
     */
    private void showChangePanelDialog(View view, final int position)
    {
        if (alertDialogBuilder == null)
        {
            alertDialogBuilder = new AlertDialog.Builder(context);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The whole dialog body, with the serial field and both buttons, is set as the custom
            // title view.
            final View actionBarView = inflater.inflate(R.layout.change_panel_layout, null);

            alertDialogBuilder.setCustomTitle(actionBarView);

            final AlertDialog alertDialog = alertDialogBuilder.create();

            Button okButton = (Button) actionBarView.findViewById(R.id.ok_btn_alert);
            okButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    EditText code = ((EditText) actionBarView.findViewById(R.id.edit_serial));

                    // An empty serial shows a toast and keeps the dialog open. This cast requires
                    // the adapter's context to be an InsightBaseActivity.
                    if (code.getText().toString().equals(""))
                        ((InsightBaseActivity) context).setInsightToast(R.string.settings_activity_fill_all_the_filleds);
                    else
                    {
                        // The builder is cleared here and again in the dismiss listener, so a new
                        // dialog can be opened even before the request finishes.
                        alertDialog.dismiss();
                        alertDialogBuilder = null;

                        // Passes the site's email and user id from the repository, plus the
                        // entered serial, to IntentServicePMH.
                        IntentServicePMH.startChangePanel(context
                                , dataSource.getAllSites().get(position).getSiteEmailId()
                                , dataSource.getAllSites().get(position).getSiteUserId()
                                , ((EditText) actionBarView.findViewById(R.id.edit_serial)).getText().toString());
                        // Records the site so that the later "changePanel" broadcast can find its
                        // email.
                        changePanelItemPostion = position;
                    }
                }
            });

            Button cancelButton = (Button) actionBarView.findViewById(R.id.cancel_btn_alert);
            cancelButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Dismissing triggers the dismiss listener, which clears the builder so the
                    // dialog can be opened again.
                    alertDialog.dismiss();
                }
            });

            // Clears the guard however the dialog closes, including back press or an outside
            // touch, so the next dialog is not blocked.
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    alertDialogBuilder = null;
                }
            });

            // The window flags are changed only after show(), once the dialog window exists.
            // Clearing them lets the serial field receive keyboard input, and the soft input mode
            // makes the keyboard open straight away.
            alertDialog.show();

            //Show the keyboard for the serial field
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Shows a message dialog with an optional bold line, an optional plain line and an optional
     * button label. A null bold line hides that view, a null plain line leaves its view as the
     * layout defines it, and a null label keeps the layout's button text. Like the serial dialog,
     * it is skipped while another dialog is open.
     */
    void showChangePanelResponseDialog(final String boldText, final String notBoldText, final String okText)
    {
        if (alertDialogBuilder == null)
        {
            alertDialogBuilder = new AlertDialog.Builder(context);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View actionBarView = inflater.inflate(R.layout.alert_error_codes, null);

            if (notBoldText != null)
            {
                // The plain line is made visible only when text is given.
                actionBarView.findViewById(R.id.textforalert_not_bold).setVisibility(View.VISIBLE);
                ((TextView) actionBarView.findViewById(R.id.textforalert_not_bold)).setText(notBoldText);
                ((TextView) actionBarView.findViewById(R.id.textforalert_not_bold)).setTextColor(Color.BLACK);
            }

            // On success this line holds the site's email; on failure it is null and hidden.
            if (boldText != null)
            {
                ((TextView) actionBarView.findViewById(R.id.textforalert)).setText(boldText);
                ((TextView) actionBarView.findViewById(R.id.textforalert)).setTextColor(Color.BLACK);
            }
            else
                ((TextView) actionBarView.findViewById(R.id.textforalert)).setVisibility(View.GONE);

            if (okText != null)
                ((TextView) actionBarView.findViewById(R.id.ok_btn_alert)).setText(okText);

            alertDialogBuilder.setCustomTitle(actionBarView);

            final AlertDialog alertDialog = alertDialogBuilder.create();

            // The button looked up here is the same view whose label may have been replaced above.
            Button okButton = (Button) actionBarView.findViewById(R.id.ok_btn_alert);
            okButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Cancelling also fires the dismiss listener, which clears the builder as
                    // well.
                    alertDialog.cancel();
                    // Clears the guard directly as well, in addition to the dismiss listener.
                    alertDialogBuilder = null;
                }
            });

            // Clears the guard on any kind of close, so that later response or serial dialogs can
            // be shown.
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    alertDialogBuilder = null;
                }
            });

            // Only one response dialog can be shown at a time: if a broadcast arrives while
            // another dialog is open, its message is dropped.
            alertDialog.show();
        }
    }

    /**
     * Counts the cameras of the site at this position from its stored PMH JSON and stores the
     * count on the matching items entry. On a JSON error the stored count is left unchanged.
     */
    private void setNumberOfCamerasPerSite(int position)
    {
        // Reads the sites fresh from the repository and indexes them by list position.
        String sitePmh = initializeDBAndLV().get(position).getSitePmhData();

        try
        {
            JSONObject jsonObjectSitePMH = new JSONObject(sitePmh);

            //The PMH data either has a "Modules" array with a "ResultCode", or a "module" array.
            int resultCode = 0;
            JSONArray jsonArrayModuls = null;

            if (jsonObjectSitePMH.has("Modules"))
            {
                resultCode = jsonObjectSitePMH.getInt("ResultCode");
                jsonArrayModuls = jsonObjectSitePMH.getJSONArray("Modules");
            }
            else
                jsonArrayModuls = jsonObjectSitePMH.getJSONArray("module");

            int numberOfCams = 0;

            // A non-zero ResultCode skips counting, so a count of 0 is stored.
            if (resultCode == 0)//0 has no error, we got data from PMH
            {
                ///////////////////////////////////////////////////////////////////////////////
                if (jsonArrayModuls.length() > 0)
                {
                    ArrayList<SitesListActivity.TempCameraFromPMH> tempCameraFromPMHArrayList = new ArrayList<>();

                    for (int j = 0; j < jsonArrayModuls.length(); j++)
                    {
                        SitesListActivity.TempCameraFromPMH tempCameraFromPMH =
                                new SitesListActivity.TempCameraFromPMH();

                        // A module adds a camera in one of two ways. It can have a non-empty
                        // "SerialNumber" or "serial" beginning with "e1" or "e0", which is
                        // collected for de-duplication. Or it can have an empty "SerialNumber"
                        // with "HasCamera" true, which is counted directly. Other modules add
                        // nothing.
                        if (jsonArrayModuls.getJSONObject(j).has("SerialNumber") &&
                                !jsonArrayModuls.getJSONObject(j).getString("SerialNumber").equals(""))
                        {
                            if (jsonArrayModuls.getJSONObject(j).getString("SerialNumber").substring(0, 2).equals("e1") ||
                                    jsonArrayModuls.getJSONObject(j).getString("SerialNumber").substring(0, 2).equals("e0"))
                            {
                                tempCameraFromPMH.setCamSerialNumber(jsonArrayModuls.getJSONObject(j).getString("SerialNumber"));
                                tempCameraFromPMHArrayList.add(tempCameraFromPMH);
                            }
                        }
                        else if (jsonArrayModuls.getJSONObject(j).has("serial") &&
                                !jsonArrayModuls.getJSONObject(j).getString("serial").equals(""))
                        {
                            if (jsonArrayModuls.getJSONObject(j).getString("serial").substring(0, 2).equals("e1") ||
                                    jsonArrayModuls.getJSONObject(j).getString("serial").substring(0, 2).equals("e0"))
                            {
                                tempCameraFromPMH.setCamSerialNumber(jsonArrayModuls.getJSONObject(j).getString("serial"));
                                tempCameraFromPMHArrayList.add(tempCameraFromPMH);
                            }
                        }
                        else if (jsonArrayModuls.getJSONObject(j).has("SerialNumber") &&
                                jsonArrayModuls.getJSONObject(j).getString("SerialNumber").equals(""))
                        {
                            // A missing "HasCamera" key throws JSONException, which ends the
                            // method before any count is stored.
                            if (jsonArrayModuls.getJSONObject(j).getBoolean("HasCamera"))
                                numberOfCams++;
                        }
                    }

                    // Keeps the first entry for each serial and removes later entries with the
                    // same serial. When an entry is removed, j stays the same, because the next
                    // entry moves into that index.
                    if (tempCameraFromPMHArrayList.size() > 1)//If cam list size > 1 erase duplicates
                    {
                        for (int k = 0; k < tempCameraFromPMHArrayList.size(); k++)
                        {
                            if (k + 1 < tempCameraFromPMHArrayList.size())
                            {
                                int j = k + 1;
                                while (j < tempCameraFromPMHArrayList.size())
                                {
                                    if (tempCameraFromPMHArrayList.get(k).getCamSerialNumber().
                                            equals(tempCameraFromPMHArrayList.get(j).getCamSerialNumber()))
                                    {
                                        tempCameraFromPMHArrayList.remove(j);
                                    }
                                    else
                                        j++;
                                }
                            }
                        }
                    }

                    // For example, serials e1A, e0B and e1A, plus one module with an empty
                    // SerialNumber and HasCamera true, reduce to {e1A, e0B}. That gives 1 + 2 = 3
                    // cameras.
                    numberOfCams += tempCameraFromPMHArrayList.size();
                    ///////////////////////////////////////////////////////////////////////////////
                }
            }
            items.get(position).setNumberOfCamerasForSiteList(numberOfCams);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Uses the stored count. With 0, the icon, the X and the number are all hidden or empty. With
     * 1, only the icon is shown. With 3, the icon, the X and "3" are shown.
     */
    private void setCamerasIcons(SitesListViewHolder siteListViewHolder, int position)
    {
        siteListViewHolder.cameraIcon1.setVisibility(items.get(position).getNumberOfCamerasForSiteList() > 0 ? View.VISIBLE : View.GONE);
        siteListViewHolder.X.setVisibility(items.get(position).getNumberOfCamerasForSiteList() > 1 ? View.VISIBLE : View.GONE);
        siteListViewHolder.numberOfCameras.setText(items.get(position).getNumberOfCamerasForSiteList() > 1 ? "" + items.get(position).getNumberOfCamerasForSiteList() : "");
    }

    /**
     * Reads the armed and disarmed counts for this position from RuntimeStatusManager's map. If
     * there is no entry, the row's lock views are not touched.
     */
    private void setArmedDisarmedPartitiones(SitesListViewHolder siteListViewHolder, int position)
    {
        if (RuntimeStatusManager.getInstance().getArmDisarmCountInListviewHashMap().get(position) != null)
        {
            int armedCount = RuntimeStatusManager.getInstance().getArmDisarmCountInListviewHashMap().get(position).getArmCount();
            int disArmedCount = RuntimeStatusManager.getInstance().getArmDisarmCountInListviewHashMap().get(position).getDisarmCount();

            // All three views are hidden first, so a count of 0 leaves them hidden even on a
            // recycled row.
            siteListViewHolder.site_list_lv_item_locked_iv.setVisibility(View.GONE);
            siteListViewHolder.site_list_lv_item_locked_tv.setVisibility(View.GONE);
            siteListViewHolder.site_list_lv_item_unlocked_tv.setVisibility(View.GONE);

            //If there is only 1 armed partition we display it different so we need to check if there is only 1 or more than 1 (area/areas).
            if (armedCount == 1)
            {
                siteListViewHolder.site_list_lv_item_locked_iv.setVisibility(View.VISIBLE);
                siteListViewHolder.site_list_lv_item_locked_tv.setVisibility(View.VISIBLE);
                siteListViewHolder.site_list_lv_item_locked_tv.setText(armedCount + " " + String.format(context.getString(R.string.site_login_activity_area_armed)));
            }
            else if (armedCount > 1)
            {
                siteListViewHolder.site_list_lv_item_locked_iv.setVisibility(View.VISIBLE);
                siteListViewHolder.site_list_lv_item_locked_tv.setVisibility(View.VISIBLE);
                siteListViewHolder.site_list_lv_item_locked_tv.setText(armedCount + " " + String.format(context.getString(R.string.site_login_activity_areas_armed)));
            }

            //If there is only 1 disarmed partition we display it different so we need to check if there is only 1 or more than (areas/area).
            if (disArmedCount == 1)
            {
                siteListViewHolder.site_list_lv_item_unlocked_tv.setVisibility(View.VISIBLE);
                siteListViewHolder.site_list_lv_item_unlocked_tv.setText(disArmedCount + " " + String.format(context.getString(R.string.site_login_activity_area_disarmed)));
            }
            else if (disArmedCount > 1)
            {
                siteListViewHolder.site_list_lv_item_unlocked_tv.setVisibility(View.VISIBLE);
                siteListViewHolder.site_list_lv_item_unlocked_tv.setText(disArmedCount + " " + String.format(context.getString(R.string.site_login_activity_areas_disarmed)));
            }
        }
    }

    /**
     * Lazily creates and opens the shared repository, then returns every stored site.
     */
    private ArrayList<SitesFromDbModel> initializeDBAndLV()
    {
        if (dataSource == null)
            dataSource = new SitesRepository(context);
        if (!dataSource.isOpen())
            dataSource.open();

        return dataSource.getAllSites();
    }

    /**
     * Holds the views of one inflated row; it is created once per inflation and kept in the row's
     * tag.
     */
    class SitesListViewHolder
    {
        public ImageView recycler_seperator;
        public TextView siteLabelTv;
        public TextView pushNotificationsNumberText;
        public RelativeLayout pushNotificationsNumberRelative;
        public GifTextView sites_list_lv_item_progress;
        public ImageView cameraIcon1;
        public TextView numberOfCameras;
        public TextView X;
        public TextView site_list_lv_item_locked_tv;
        public TextView site_list_lv_item_unlocked_tv;
        public RecyclerView horizontal;
        public ImageView site_list_lv_item_locked_iv;


        public SitesListViewHolder(View base)
        {
            siteLabelTv = (TextView) base.findViewById(R.id.sites_list_lv_item_label_tv);
            pushNotificationsNumberText = (TextView) base.findViewById(R.id.sites_list_lv_item_push_counter_tv);
            pushNotificationsNumberRelative = (RelativeLayout) base.findViewById(R.id.sites_list_lv_item_push_counter_rl);
            sites_list_lv_item_progress = (GifTextView) base.findViewById(R.id.sites_list_lv_item_progress);
            cameraIcon1 = (ImageView) base.findViewById(R.id.sites_list_lv_item_camera_icon_1);
            numberOfCameras = (TextView) base.findViewById(R.id.number_of_cameras);
            X = (TextView) base.findViewById(R.id.X);
            site_list_lv_item_locked_iv = (ImageView) base.findViewById(R.id.site_list_lv_item_locked_iv);
            site_list_lv_item_locked_tv = (TextView) base.findViewById(R.id.site_list_lv_item_locked_tv);
            site_list_lv_item_unlocked_tv = (TextView) base.findViewById(R.id.site_list_lv_item_unlocked_tv);
            horizontal = (RecyclerView) base.findViewById(R.id.lv_horizontal_is_site_list_item);
        }
    }
}
