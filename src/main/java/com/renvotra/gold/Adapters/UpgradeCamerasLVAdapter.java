/*
 * Renders one list row per IP module or PCS and then one row per camera, for the firmware-upgrade,
 * About and reset-to-default screens, and picks each row's layout from the hosting context's class
 * and the model's status. Rows for modules come first. Camera rows follow, with cameras whose
 * web-socket message was "Completed" at construction skipped when upgrading. getCount and getView
 * agree on this split through ipModuleModels.size() and the hiddenCameras flags.
 * getRealPositionCameras maps a visible camera row back to its index in items. Module upgrades
 * start from the row's button through ConnectOrDisconnectToIp150OrPcs. Row state is then redrawn
 * by notifyDataSetChanged whenever a status or a label translation changes.
 */
package com.renvotra.gold.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvotra.gold.Activities.About_Activity;
import com.renvotra.gold.Activities.ResetToDefaultActivity;
import com.renvotra.gold.Activities.UpdateCameraActivity;
import com.renvotra.gold.Managers.LabelTranslationManager;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.IPModuleModel;
import com.renvotra.gold.Models.SoftwareUpdateInfo;
import com.renvotra.gold.R;
import com.renvotra.gold.Services.ConnectOrDisconnectToIp150OrPcs;
import com.renvotra.gold.UtilsKt;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifTextView;

/**
 * Backed by the same list passed to ArrayAdapter, so getItem(index) and items.get(index) address
 * the same camera, while row positions are offset by the module rows and the hidden cameras.
 */
public class UpgradeCamerasLVAdapter extends ArrayAdapter<CameraFromSwanModel> {
    private Context c;
    /**
     * The view fields below are re-bound from the row on every getView call, so outside getView
     * they point at whichever row was bound last, not at any particular camera or module.
     */
    GifTextView loading_pb;
    TextView update_status;
    ArrayList<CameraFromSwanModel> items = null;
    RelativeLayout update_camera_tn_asdf;
    Button update_retry_btn;
    ProgressBar update_progress_bar;
    TextView update_progress_percents;
    TextView update_retry_text;
    TextView update_version_number;


    TextView camera_lv_item_cam_serial;
    protected TextView camera_current_version_lv;
    protected TextView camera_lv_item_zone_details;


    /**
     * Both listeners come from the caller and are attached to camera rows only; module rows set
     * their own button listener and clear the image listener.
     */
    View.OnClickListener expendedTN;
    View.OnClickListener update_retry_btn_performed;

    /**
     * Null unless the seven-argument constructor is used; when set, these modules occupy the first
     * ipModuleModels.size() rows ahead of every camera.
     */
    ArrayList<IPModuleModel> ipModuleModels;
    private boolean needToUpgrade;

    /**
     * One flag per entry of items, allocated only when items is non-empty and needToUpgrade is
     * true; otherwise null, which every reader checks except hideCamera and
     * getRealPositionCameras.
     */
    boolean[] hiddenCameras = null;

    /**
     * Without the module list every row is a camera row.
     */
    public UpgradeCamerasLVAdapter(Context c, int resource, ArrayList<CameraFromSwanModel> objects, boolean needToUpgrade, View.OnClickListener expendedTN, View.OnClickListener update_retry_btn_performed) {
        super(c, resource, objects);
        this.c = c;
        this.items = objects;
        this.needToUpgrade = needToUpgrade;
        this.expendedTN = expendedTN;
        this.update_retry_btn_performed = update_retry_btn_performed;


        // Hides cameras whose last web-socket message is exactly "Completed", so an upgrade screen
        // opened after a finished upgrade does not list them. For example, messages {null,
        // "Completed", "Downloading"} give flags {false, true, false} and getCount drops one row.
        if(items.size() > 0 && needToUpgrade)
        {
            hiddenCameras = new boolean[items.size()];

            for(int i = 0; i < items.size(); i++)
                hiddenCameras[i] = items.get(i).getWebSocketMessege() != null && items.get(i).getWebSocketMessege().equals("Completed");
        }
    }

    /**
     * Delegates first so the hidden flags are built before the module list is stored; getCount and
     * getView read ipModuleModels only after construction.
     */
    public UpgradeCamerasLVAdapter(Context c, int resource, ArrayList<CameraFromSwanModel> objects, boolean needToUpgrade, View.OnClickListener expendedTN, View.OnClickListener update_retry_btn_performed, ArrayList<IPModuleModel> ipModuleModels) {
        this(c, resource, objects, needToUpgrade, expendedTN, update_retry_btn_performed);
        this.ipModuleModels = ipModuleModels;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)  {
        // A recycled row may have been drawn as a module row or as a camera row, so each branch
        // below resets the visibility and text it depends on instead of trusting the inflated
        // defaults.
        View v = convertView;
        int localPos = position;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.upgrade_camera_layout, null);
        }

        // Positions 0 to size-1 are module rows; any later position falls through to the camera
        // branch, where the module count is subtracted.
        if(ipModuleModels != null && position < ipModuleModels.size())
        {
            camera_lv_item_zone_details = v.findViewById(R.id.camera_lv_item_zone_details);
            camera_lv_item_cam_serial = v.findViewById(R.id.camera_lv_item_cam_serial);
            camera_current_version_lv = v.findViewById(R.id.camera_current_version_lv);
            update_version_number = v.findViewById(R.id.update_version_number);
            RelativeLayout update_camera_tn = v.findViewById(R.id.update_camera_tn);

            TextView thumbnale_status_tv = v.findViewById(R.id.thumbnail_status_tv);

            update_camera_tn_asdf = v.findViewById(R.id.asdf);
            update_camera_tn_asdf.setVisibility(View.GONE);

            update_retry_btn = v.findViewById(R.id.update_retry_btn);

            update_status = (TextView) v.findViewById(R.id.update_status);

            update_progress_bar = v.findViewById(R.id.progressBarv);

            loading_pb = v.findViewById(R.id.loading_pb);

            update_progress_percents = v.findViewById(R.id.update_progress_percent);

            update_retry_text = v.findViewById(R.id.update_retry_text);

            IPModuleModel module = ipModuleModels.get(position);

            // The recycled view may still hold a camera bitmap, the expendedTN listener and a
            // camera index tag, so all three are cleared before the module's drawable is set as
            // the background.
            ImageView moduleImg = (ImageView) update_camera_tn.findViewById(R.id.activity_thumbnale_camera);
            moduleImg.setImageBitmap(null);
            moduleImg.setOnClickListener(null);
            moduleImg.setTag(null);
            moduleImg.setBackgroundResource(module.getImage());

            // checks the ip module upgrade status
            if(!needToUpgrade){
                // Information-only layout: PCS rows show the module type, other modules get the
                // label from getIpModuleLabelText, and the serial line reads "ver <version> S/N
                // <serial>".
                camera_lv_item_zone_details.setText(module.isPcs() ? module.getModuleType(): getIpModuleLabelText(module));
                camera_lv_item_cam_serial.setVisibility(View.VISIBLE);
                camera_lv_item_cam_serial.setText("ver "+module.getVersion() + " S/N "+ module.getSerial());
                camera_current_version_lv.setText("");
                update_retry_btn.setVisibility(View.GONE);

            } else
            {

                // singleSecondShow100 takes priority over every other status flag and forces a
                // full bar at 100% with the in-progress text, whatever progress currently holds.
                if (module.getUpgradeStatus().singleSecondShow100)
                {
                    camera_lv_item_zone_details.setText("");
                    camera_lv_item_cam_serial.setText("");
                    camera_current_version_lv.setText("");
                    update_retry_btn.setVisibility(View.GONE);


                    update_progress_bar.setVisibility(View.VISIBLE);
                    update_progress_percents.setVisibility(View.VISIBLE);
                    update_progress_bar.setProgress(100);
                    update_status.setText(TranslationManager.getString(R.string.upgrade_cameras_lv_adapter_in_progress));
                    update_progress_percents.setText("100" + "%");
                }
                else if(!module.getUpgradeStatus().inProgress && !module.getUpgradeStatus().pendingResponse)
                {
                    // Idle state, neither upgrading nor awaiting a reply: module type, serial and
                    // current version are shown with an Update button instead of the progress bar.
                    camera_lv_item_zone_details.setText(module.getModuleType());
                    camera_lv_item_cam_serial.setVisibility(View.VISIBLE);
                    camera_lv_item_cam_serial.setText(" s/n " + module.getSerial());
                    camera_current_version_lv.setText(module.getVersion());

                    update_progress_bar.setVisibility(View.GONE);
                    update_progress_percents.setText("");
                    update_status.setText("");
                    update_retry_btn.setVisibility(View.VISIBLE);
                    update_retry_btn.setText(TranslationManager.getString(R.string.upgrade_cameras_lv_adapter_update));
                    loading_pb.setVisibility(View.INVISIBLE);

                    // Only one module upgrade may run at a time; if the IP module or the PCS in
                    // the runtime data is in progress or pending, this button is shown greyed and
                    // disabled.
                    if(!isIpModuleInUpgrade()) {
                        update_retry_btn.setEnabled(true);
                        update_retry_btn.setTextColor(Color.WHITE);

                        // The click is wrapped in UpdateCameraActivity.ArmChecker, given the
                        // context and the disarm message, so the upgrade action passes through
                        // that wrapper first.
                        update_retry_btn.setOnClickListener(
                                new UpdateCameraActivity.ArmChecker(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Download URL and file name are looked up by module type;
                                        // the module's type and serial identify the target for the
                                        // upgrade action.
                                        ConnectOrDisconnectToIp150OrPcs.startActionUpgrade(c, RuntimeStatusManager.getInstance().getIpModuleUpgradeURL(module.getModuleType()),
                                                RuntimeStatusManager.getInstance().getIpModuleUpgradeFileName(module.getModuleType()), module.getModuleType(), module.getSerial());
                                        // Marking the module pending with progress 0 and redrawing
                                        // moves this row into the progress branch below, where
                                        // pendingResponse shows the preparing text and the loading
                                        // animation. It also makes isIpModuleInUpgrade true, which
                                        // disables the Update buttons on the other module rows.
                                        module.getUpgradeStatus().pendingResponse = true;
                                        module.getUpgradeStatus().progress = 0;
                                        notifyDataSetChanged();

                                        // Lets the hosting upgrade screen re-evaluate its
                                        // update-all control now that a module upgrade has been
                                        // requested.
                                        if(UpgradeCamerasLVAdapter.this.c instanceof UpdateCameraActivity)
                                            ((UpdateCameraActivity)UpgradeCamerasLVAdapter.this.c).checkIfUpdateAllDisabled();
                                    }
                                }, c, TranslationManager.getString(R.string.cannot_upgrade_please_disarm_the_system)));
                    }
                    else
                    {
                        update_retry_btn.setEnabled(false);
                        update_retry_btn.setTextColor(Color.GRAY);
                    }
                }
                else
                {
                    // Busy state, entered when inProgress or pendingResponse is set: identity text
                    // is blanked and the bar shows the stored progress, tinted blue by default.
                    camera_lv_item_zone_details.setText("");
                    camera_lv_item_cam_serial.setText("");
                    camera_current_version_lv.setText("");
                    update_retry_btn.setVisibility(View.GONE);


                    update_progress_bar.setVisibility(View.VISIBLE);
                    update_progress_percents.setVisibility(View.VISIBLE);
                    update_progress_bar.setProgress(module.getUpgradeStatus().progress);
                    update_status.setText(TranslationManager.getString(R.string.upgrade_cameras_lv_adapter_in_progress));
                    update_progress_percents.setText(module.getUpgradeStatus().progress + "%");
                    update_progress_bar.getProgressDrawable().setColorFilter(
                            c.getResources().getColor(android.R.color.holo_blue_dark), android.graphics.PorterDuff.Mode.SRC_IN);
                    // The sub-cases are checked in order: 100% while still in progress shows
                    // rebooting; otherwise recovery turns the bar red; otherwise a pending request
                    // shows preparing. A module at 100 and in recovery therefore shows rebooting
                    // in blue.
                    if (module.getUpgradeStatus().progress == 100 && module.getUpgradeStatus().inProgress){
                        update_status.setText(TranslationManager.getString(R.string.upgrade_cameras_lv_adapter_in_rebooting));
                        update_progress_bar.getProgressDrawable().setColorFilter(
                                c.getResources().getColor(android.R.color.holo_blue_dark), android.graphics.PorterDuff.Mode.SRC_IN);
                    }

                    else if(module.getUpgradeStatus().inRecovery) {
                        update_status.setText(TranslationManager.getString(R.string.upgrade_cameras_lv_adapter_in_recovery));

                        update_progress_bar.getProgressDrawable().setColorFilter(
                        Color.RED, android.graphics.PorterDuff.Mode.SRC_IN);
                    }
                    else if(module.getUpgradeStatus().pendingResponse) {
                        // While waiting for the first reply there is no meaningful percentage, so
                        // the percent text is cleared and only the loading animation signals
                        // activity.
                        update_progress_percents.setText("");
                        update_status.setText(TranslationManager.getString(R.string.upgrade_cameras_lv_adapter_in_preparing));
                        loading_pb.setVisibility(View.VISIBLE);

                        update_progress_bar.getProgressDrawable().setColorFilter(
                                c.getResources().getColor(android.R.color.holo_blue_dark), android.graphics.PorterDuff.Mode.SRC_IN);

                    } else {
                        update_progress_bar.getProgressDrawable().setColorFilter(
                                c.getResources().getColor(android.R.color.holo_blue_dark), android.graphics.PorterDuff.Mode.SRC_IN);

                        loading_pb.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
        else
        {
            // Converts the list position to a camera position by removing the module rows; with 2
            // modules, position 5 becomes camera position 3.
            if(ipModuleModels != null)
                localPos = localPos - ipModuleModels.size();

            v.findViewById(R.id.update_camera_tn).setVisibility(View.VISIBLE);

            // Skips hidden cameras only when flags can exist, matching the condition that
            // allocated hiddenCameras in the constructor.
            if(items.size() > 0 && needToUpgrade)
                localPos = getRealPositionCameras(localPos);

            // localPos is now an index into items, not a row position, and is the value later
            // stored as the retry button's tag.
            CameraFromSwanModel item = getItem(localPos);

            SoftwareUpdateInfo updateInfo = RuntimeStatusManager.getInstance().getCameraUpgradeInfo(item.getType());

            if (item != null) {

                camera_lv_item_zone_details = v.findViewById(R.id.camera_lv_item_zone_details);
                camera_lv_item_cam_serial = v.findViewById(R.id.camera_lv_item_cam_serial);
                camera_current_version_lv = v.findViewById(R.id.camera_current_version_lv);
                update_version_number = v.findViewById(R.id.update_version_number);
                RelativeLayout update_camera_tn = v.findViewById(R.id.update_camera_tn);

                TextView thumbnale_status_tv = v.findViewById(R.id.thumbnail_status_tv);

                update_camera_tn_asdf = v.findViewById(R.id.asdf);
                update_camera_tn_asdf.setVisibility(View.GONE);

                ImageView img = (ImageView) update_camera_tn.findViewById(R.id.activity_thumbnale_camera);

                // Camera rows always replace the image bitmap, so a bitmap or background left by a
                // module row is overwritten only for the bitmap; the listener and tag are set
                // below only when expendedTN is given.
                img.setImageBitmap(item.getBitmap(false));
                update_retry_btn = v.findViewById(R.id.update_retry_btn);
                if (expendedTN != null) {
                    v.findViewById(R.id.activity_thumbnale_camera).setOnClickListener(expendedTN);
                    // The image tag is the camera's index in the runtime site camera list, which
                    // can differ from localPos when the adapter was given a different or filtered
                    // list.
                    v.findViewById(R.id.activity_thumbnale_camera).setTag(RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getCameraFromSwanModelArrayList().indexOf(item));
                }

                if (update_retry_btn_performed != null) {
                    update_retry_btn.setOnClickListener(update_retry_btn_performed);
                    // The retry listener receives the index into items, not the visible row
                    // position, so hidden cameras and module rows are already accounted for.
                    update_retry_btn.setTag(localPos);
                }

                update_status = (TextView) v.findViewById(R.id.update_status);

                update_progress_bar = v.findViewById(R.id.progressBarv);

                loading_pb = v.findViewById(R.id.loading_pb);
                if(item.isLoadingEnabled())
                    loading_pb.setVisibility(View.VISIBLE);
                else
                    loading_pb.setVisibility(View.INVISIBLE);

                update_progress_percents = v.findViewById(R.id.update_progress_percent);
                update_progress_bar.setProgress(item.getProgressBar());
                update_retry_text = v.findViewById(R.id.update_retry_text);

                // Upgrade-specific states apply only on UpdateCameraActivity with needToUpgrade
                // set; the first four checks form one chain and the later two blocks run after it
                // and may override it.
                if (needToUpgrade && c instanceof UpdateCameraActivity) {
                    // Progress 2 to 99 counts as an active upgrade; the web-socket message, when
                    // present, replaces the generic in-progress text.
                    if (item.getProgressBar() > 1 && item.getProgressBar() < 100) {
                        update_progress_bar.setVisibility(View.VISIBLE);
                        item.setLoadingEnabled(false);
                        update_retry_btn.setVisibility(View.INVISIBLE);
                        camera_lv_item_zone_details.setVisibility(View.INVISIBLE);
                        camera_lv_item_cam_serial.setVisibility(View.INVISIBLE);
                        camera_current_version_lv.setVisibility(View.INVISIBLE);
                        update_progress_percents.setVisibility(View.VISIBLE);
                        update_progress_percents.setText(Integer.toString(item.getProgressBar()) + "%");

                        if(item.getWebSocketMessege() == null)
                            update_status.setText(TranslationManager.getString(R.string.upgrade_cameras_lv_adapter_in_progress));
                        else
                            update_status.setText(item.getWebSocketMessege());
                    }

                    else if (item.getProgressBar() == 1) {
                        // Progress exactly 1 restores the identity fields and hides the progress
                        // views, returning the row to its resting look.
                        update_retry_btn.setVisibility(View.GONE);
                        update_progress_percents.setVisibility(View.GONE);
                        update_status.setText("");
                        camera_lv_item_zone_details.setVisibility(View.VISIBLE);
                        camera_current_version_lv.setVisibility(View.VISIBLE);
                        camera_lv_item_cam_serial.setVisibility(View.VISIBLE);
                        update_progress_bar.setVisibility(View.INVISIBLE);
                        item.setLoadingEnabled(false);
                    }

                    // disconnected reset
                    else if(item.getWebSocketMessege() != null && item.getWebSocketMessege().equals("Disconnected EOF")){
                        // Clearing the message to an empty string keeps later redraws out of this
                        // branch and also out of the null-message check below, which needs a null
                        // message.
                        update_status.setText("");
                        item.setWebSocketMessege("");
                        camera_current_version_lv.setVisibility(View.VISIBLE);
                        update_progress_percents.setVisibility(View.GONE);
                    }

                    // the camera already has the offered version
                    else if(item.getCameraVersion().equals(updateInfo.version)){
                        // Reached only when progress is 0, at least 100, or otherwise outside the
                        // earlier cases, and the camera already reports the offered version.
                        update_retry_text.setText(TranslationManager.getString(R.string.upgrade_cameras_lv_adapter_installed));
                        update_retry_btn.setVisibility(View.INVISIBLE);
                        loading_pb.setVisibility(View.INVISIBLE);
                        update_retry_btn.setEnabled(false);
                        update_progress_bar.setVisibility(View.INVISIBLE);
                        update_status.setText("");
                    }

                    // A camera with no message and progress 0 is treated as never started and gets
                    // an enabled Update button, even if an earlier branch hid it; the session
                    // checks below can disable it again.
                    if (item.getWebSocketMessege() == null && item.getProgressBar() == 0) {
                        update_retry_btn.setText(TranslationManager.getString(R.string.upgrade_cameras_lv_adapter_update));
                        update_retry_btn.setTextColor(Color.WHITE);
                        update_retry_btn.setVisibility(View.VISIBLE);
                        camera_lv_item_zone_details.setVisibility(View.VISIBLE);
                        camera_current_version_lv.setVisibility(View.VISIBLE);
                        camera_lv_item_cam_serial.setVisibility(View.VISIBLE);
                        update_retry_btn.setEnabled(true);
                        update_progress_bar.setVisibility(View.INVISIBLE);
                        update_progress_percents.setVisibility(View.INVISIBLE);
                        update_status.setText("");
                    }

                    // A session id of "-1" is shown as offline: the button is disabled and greyed,
                    // and the zone line reads the offline text, whether or not the version
                    // matches.
                    if (item.getSessionID().equals("-1")) {
                        if(item.getCameraVersion().equals(updateInfo.version)){
                            update_retry_btn.setVisibility(View.INVISIBLE);
                            update_retry_text.setVisibility(View.VISIBLE);
                            loading_pb.setVisibility(View.INVISIBLE);
                            update_retry_text.setText(TranslationManager.getString(R.string.upgrade_cameras_lv_adapter_installed));
                        }
                        camera_current_version_lv.setVisibility(View.INVISIBLE);
                        update_version_number.setVisibility(View.INVISIBLE);
                        update_retry_btn.setEnabled(false);
                        update_retry_btn.setTextColor(Color.GRAY);
                        camera_lv_item_zone_details.setText(TranslationManager.getString(R.string.upgrade_cameras_lv_adapter_offline));
                    } else {
                        // Online cameras already on the offered version show the installed label
                        // instead of a button; otherwise the zone, serial and version text is
                        // filled in.
                        if (item.getCameraVersion().equals(updateInfo.version)) {
                            update_retry_btn.setEnabled(false);
                            update_retry_btn.setVisibility(View.INVISIBLE);
                            update_retry_text.setVisibility(View.VISIBLE);
                            loading_pb.setVisibility(View.INVISIBLE);
                            update_retry_text.setText(TranslationManager.getString(R.string.upgrade_cameras_lv_adapter_installed));

                        } else {
                            update_retry_text.setVisibility(View.INVISIBLE);
                            // The zone line is "<module name> Z- <zone number> <translated zone
                            // name>", with the module part empty when null and the zone part
                            // omitted for zone 0; module "M1", zone 3, zone name "Door" gives "M1
                            // Z- 3 Door".
                            camera_lv_item_zone_details.setText(
                                    (item.getModuleName() == null ? "" : item.getModuleName())
                                            + (item.getZoneNumber() > 0 ? " Z- " + item.getZoneNumber() : "") + " " +
                                    getTranslatedLabel(item.getZoneName()));
                            camera_lv_item_cam_serial.setText("s/n " + item.getSerialCameraNumber());
                            camera_current_version_lv.setText(item.getCameraVersion());
                        }
                    }
                } else {
                    // Outside the upgrade screen only cameras already on the offered version get
                    // their text set here; the About and reset blocks below fill in the rest.
                    if (item.getCameraVersion().equals(updateInfo.version)) {
                        update_retry_btn.setVisibility(View.INVISIBLE);
                        update_retry_text.setVisibility(View.VISIBLE);
                        camera_lv_item_zone_details.setText(
                                (item.getModuleName() == null ? "" : item.getModuleName())
                                        + (item.getZoneNumber() > 0 ? " Z- " + item.getZoneNumber() : "") + " " +
                                getTranslatedLabel(item.getZoneName()));

                        camera_lv_item_cam_serial.setText("s/n " + item.getSerialCameraNumber());
                        camera_current_version_lv.setText(item.getCameraVersion());
                        loading_pb.setVisibility(View.INVISIBLE);
                        update_retry_text.setText(TranslationManager.getString(R.string.upgrade_cameras_lv_adapter_installed));

                    }
                }

                // The About screen uses these rows for information only, so the button, retry text
                // and loading animation are hidden and the type or the offline text replaces the
                // zone line.
                if (c instanceof About_Activity) {
                    if (!item.getSessionKey().equals("-1")) {
                        update_retry_btn.setVisibility(View.INVISIBLE);
                        update_retry_text.setVisibility(View.INVISIBLE);
                        loading_pb.setVisibility(View.INVISIBLE);
                        camera_lv_item_zone_details.setText(item.isPingable() ? item.getType().getText() : TranslationManager.getString(R.string.upgrade_cameras_lv_adapter_offline));
                        camera_current_version_lv.setText(
                                (item.getModuleName() == null ? "" : item.getModuleName())
                                        + (item.getZoneNumber() > 0 ? " Z- " + item.getZoneNumber() : "") + " " +
                                getTranslatedLabel(item.getZoneName()));
                        camera_lv_item_cam_serial.setText("ver " + item.getCameraVersion()
                                + " S/N " + item.getSerialCameraNumber());
                        if (item.getProgressBar() > 0) {
                            // View.findViewById returns the view itself when the id matches, so
                            // camera_status is the same thumbnail status view already found.
                            TextView camera_status = thumbnale_status_tv.findViewById(R.id.thumbnail_status_tv);
                            camera_status.setText(TranslationManager.getString(R.string.upgrade_cameras_lv_adapter_camera_is_updated));
                            camera_status.setTextSize(10);
                            update_progress_bar.setVisibility(View.INVISIBLE);
                            update_progress_percents.setVisibility(View.INVISIBLE);
                        } else {
                            TextView camera_status = thumbnale_status_tv.findViewById(R.id.thumbnail_status_tv);
                            camera_status.setText("");
                        }

                    } else {
                        update_retry_btn.setVisibility(View.INVISIBLE);
                        camera_lv_item_zone_details.setText(TranslationManager.getString(R.string.upgrade_cameras_lv_adapter_offline));
                        camera_current_version_lv.setVisibility(View.INVISIBLE);
                        camera_lv_item_cam_serial.setVisibility(View.INVISIBLE);
                        update_progress_bar.setVisibility(View.INVISIBLE);
                        update_progress_percents.setVisibility(View.INVISIBLE);
                    }
                }

                // The reset screen reuses the retry button as a Reset button for online cameras;
                // its listener and tag were set earlier from update_retry_btn_performed.
                if (c instanceof ResetToDefaultActivity) {
                    if (!item.getSessionKey().equals("-1")) {
                        update_retry_btn.setText(TranslationManager.getString(R.string.upgrade_cameras_lv_reset));
                        update_retry_btn.setVisibility(View.VISIBLE);
                        loading_pb.setVisibility(View.INVISIBLE);
                        update_retry_text.setVisibility(View.INVISIBLE);
                        camera_lv_item_zone_details.setText(item.isPingable() ? item.getType().getText() : TranslationManager.getString(R.string.upgrade_cameras_lv_adapter_offline));
                        camera_current_version_lv.setText(
                                (item.getModuleName() == null ? "" : item.getModuleName())
                                        + (item.getZoneNumber() > 0 ? " Z- " + item.getZoneNumber() : "") + " " +
                                getTranslatedLabel(item.getZoneName()));
                        camera_current_version_lv.setVisibility(View.VISIBLE);
                        camera_lv_item_cam_serial.setText("ver " + item.getCameraVersion()
                                + " S/N " + item.getSerialCameraNumber());
                        camera_lv_item_cam_serial.setVisibility(View.VISIBLE);

                    } else {
                        update_retry_btn.setVisibility(View.INVISIBLE);
                        camera_lv_item_zone_details.setText(TranslationManager.getString(R.string.upgrade_cameras_lv_adapter_offline));
                        update_retry_text.setVisibility(View.INVISIBLE);
                        camera_current_version_lv.setVisibility(View.INVISIBLE);
                        camera_lv_item_cam_serial.setVisibility(View.INVISIBLE);
                        update_progress_bar.setVisibility(View.INVISIBLE);
                        update_progress_percents.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
        return v;
    }

    /**
     * Returns the cached translation or the original label right away; a successful translation
     * that finishes later triggers notifyDataSetChanged, so the next getView picks it up. A new
     * listener is registered on every call.
     */
    String getTranslatedLabel(String label)
    {
        return LabelTranslationManager.getInstance().addTranslatable(label, new LabelTranslationManager.OnTranslateFinishListener() {
            @Override
            public void onTranslationFinish(LabelTranslationManager l, LabelTranslationManager.Translatable translatable, boolean ok) {
                if (ok) {
                    notifyDataSetChanged();
                }
            }
        }).getTranslatedOrOriginal();
    }

    /**
     * Must match getView's layout: module rows plus the cameras that are not hidden.
     */
    @Override
    public int getCount() {
        if(ipModuleModels != null)
        {
            return items.size() - getHiddenCountCamera() + ipModuleModels.size();
        }

        return items.size() - getHiddenCountCamera();
    }


    /**
     * Counts true flags across all of items; with no flag array the result is 0, so every camera
     * is counted as visible.
     */
    private int getHiddenCountCamera()
    {
        int res = 0;

        if(items.size() > 0) {

            for (int i = 0; i < items.size(); i++) {
                if (hiddenCameras != null && hiddenCameras[i])
                    res++;
            }
        }
        return res;
    }

    /**
     * Non-PCS IP170 modules are labelled "IP160 #:", IP160 modules "IP150+ #:", and any other type
     * "<type> #:". A null module or a PCS gets "IP150 #:".
     */
    private String getIpModuleLabelText(IPModuleModel ipModuleModel){
        if(ipModuleModel != null && !ipModuleModel.isPcs())
        {
            if("IP170".equals(ipModuleModel.getModuleType()))
                return UtilsKt.stringFormat("%s #:", new Object[]{"IP160"});
            else if("IP160".equals(ipModuleModel.getModuleType()))
                return UtilsKt.stringFormat("%s #:", new Object[]{"IP150+"});

            return UtilsKt.stringFormat("%s #:", new Object[]{ipModuleModel.getModuleType()});
        }

        return "IP150 #:";
    }


    /**
     * position is an index into items, not a row position, and hiddenCameras must already exist,
     * which needs a non-empty list and needToUpgrade set. Both notifications are sent so the list
     * recounts its rows and rebuilds them.
     */
    public void hideCamera(int position)
    {
        hiddenCameras[position] = true;

        notifyDataSetChanged();
        notifyDataSetInvalidated();
    }

    /**
     * Maps the n-th visible camera to its index in items. It starts at n, counts the hidden flags
     * in 0..n, then steps forward past that many further visible entries, ignoring hidden ones it
     * meets. For flags {true, true, false, false} and n = 1, two are hidden in 0..1, so res steps
     * to 2 and then to 3, both visible, and returns 3.
     */
    private int getRealPositionCameras(int localPos)
    {
        int res = localPos;

        int hiddenCount = getHiddenCountUpToCameras(res);

        // skip forward past hidden cameras until enough visible ones are counted
        int i = 0;
        while(i < hiddenCount){
            res++;
            if(hiddenCameras[res])
            {
                // A hidden entry does not count toward the visible entries still to pass, so the
                // decrement cancels the loop's increment for this step.
                i--;
            }
            i++;
        }
        return res;
    }

    /**
     * Counts hidden flags at indices 0 through localPos inclusive; a null flag array yields 0.
     */
    private int getHiddenCountUpToCameras(int localPos){
        int res = 0;

        // localPos equal to items.size() is pulled back to the last index so the inclusive loop
        // stays inside the flag array.
        if(localPos == items.size())
        {
            localPos --;
        }

        for(int i = 0; i <= localPos; i++) {
            if (hiddenCameras != null && hiddenCameras[i])
                res++;
        }

        return res;
    }

    /**
     * Reads the IP module and the PCS from the runtime site data instead of ipModuleModels, so the
     * check also covers a module that is not shown in this list.
     */
    private boolean isIpModuleInUpgrade()
    {
        IPModuleModel ip150 = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getIpModule();
        IPModuleModel pcs = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getPcs();

        return (ip150 != null && (ip150.getUpgradeStatus().inProgress || ip150.getUpgradeStatus().pendingResponse)) ||
                (pcs != null && (pcs.getUpgradeStatus().inProgress || pcs.getUpgradeStatus().pendingResponse));
    }

}
