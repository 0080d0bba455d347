/*
 * Binds one camera thumbnail row of a RecyclerView. The constructor wires views and listeners, and
 * loadCamera redraws the row from a CameraThumbnailListItemModel at each bind. loadCamera hides
 * every status view first and then shows only those that match camera.status, so a recycled holder
 * carries nothing over from its last camera. Clicks, switch changes and long presses go out
 * through the delegate, which may be unset. Blink animations share the single mBlinkAnimator slot,
 * and stopBlinkAnimator empties it before cancelling so the endless multi-blink loop sees it was
 * replaced.
 */
package com.renvotra.gold.Models;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renvotra.gold.Area;
import com.renvotra.gold.CustomViews.OnOffSwitch;
import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.R;
import com.renvotra.gold.Zone;

import java.util.concurrent.CopyOnWriteArrayList;

import pl.droidsonroids.gif.GifTextView;

public class CameraThumbnailViewHolder extends RecyclerView.ViewHolder {

    /**
     * This is null until loadCamera receives a model, and it is reset to null when loadCamera
     * receives anything else.
     */
    public CameraThumbnailListItemModel camera;

    View mView;
    Context mContext;
    /**
     * Holds the latest blink set started, or null; the end callback of blinkMultiple compares
     * against it.
     */
    private Animator mBlinkAnimator;

    @BindView(R.id.previewContainer)
    public RelativeLayout previewContainer;

    @BindView(R.id.preview)
    public ImageView preview;

    @BindView(R.id.blinker)
    public ImageView blinker;

    @BindView(R.id.progress)
    public GifTextView progress;

    @BindView(R.id.message)
    public TextView message;

    @BindView(R.id.cameraName)
    public TextView cameraName;

    @BindView(R.id.rotSwitch)
    public OnOffSwitch rotSwitch;

    @BindView(R.id.bottomContainer)
    public RelativeLayout bottomContainer;

    @BindView(R.id.rotSwitchContainer)
    RelativeLayout rotSwitchContainer;

    @BindView(R.id.blockedContainer)
    LinearLayout blockedContainer;

    public CameraThumbnailViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        mView = itemView;
        mContext = itemView.getContext();

        // Labels are refreshed before the delegate runs. The third argument is true only when the
        // button is non-null and reports pressed, which lets the delegate tell a touch from a
        // setChecked call.
        rotSwitch.setOnCheckChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateRotSwitchLabels();
                if(mDelegate != null) {
                    mDelegate.onSwitchChanged(CameraThumbnailViewHolder.this, isChecked, (buttonView!=null && buttonView.isPressed()));
                }
            }
        });

        // Sets the labels to match the starting checked state before any change reaches the
        // listener.
        updateRotSwitchLabels();

        rotSwitch.checkbox.setLongClickable(true);
        rotSwitch.checkbox.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(mDelegate != null) {
                    mDelegate.onSwitchLongPress(CameraThumbnailViewHolder.this);
                }
                // Returning true consumes the long press, so it does not also end as a click on
                // the checkbox.
                return true;
            }
        });

        // camera is still null at this point, so this takes the empty branch and shows the
        // no-camera text until the adapter binds a model.
        loadCamera(camera);
    }

    /**
     * When checked, labelOff shows the rot text and labelOn the on text. When unchecked, labelOff
     * shows the off text and labelOn the rot text.
     */
    void updateRotSwitchLabels(){
        rotSwitch.labelOff.setText(rotSwitch.isChecked() ? R.string.rot : R.string.check_box_off);
        rotSwitch.labelOn.setText(rotSwitch.isChecked() ? R.string.check_box_on : R.string.rot);
    }

    /**
     * Accepts any object. Only a CameraThumbnailListItemModel is drawn; anything else, null
     * included, clears the row.
     */
    public void loadCamera(Object object) {

        if (object != null && object instanceof CameraThumbnailListItemModel){

            mView.setVisibility(View.VISIBLE);

            camera = (CameraThumbnailListItemModel)object;
            cameraName.setText(camera.cameraFromSwanModel.getDisplayZoneName());
            preview.setImageBitmap(camera.cameraFromSwanModel.getBitmap(false));

            // Every status view is hidden first so that each case below only has to reveal its
            // own.
            blockedContainer.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            message.setVisibility(View.GONE);
            blinker.setVisibility(View.GONE);
            rotSwitch.setVisibility(View.GONE);
            preview.setVisibility(View.GONE);
            // Any running blink is cancelled before the switch can start a new one, so at most one
            // set drives the blinker.
            stopBlinkAnimator();
            blinker.clearAnimation();

            // Syncs the switch to the model. Any listener call this causes passes userAction false
            // unless the button is pressed.
            rotSwitch.setChecked(camera.cameraFromSwanModel.isVideoNotificationEnabled());

            // The switch needs a master user and a smart push time of at least 0: -1 hides it, 0
            // shows it.
            boolean showRotSwitch = InsightBaseActivity.isMasterUserInCamera() && (camera.cameraFromSwanModel.getSmartPushTime() > -1);

            switch (camera.status) {
                case CameraThumbnailListItemModel.STATUS_ACCESS_BLOCKED:
                    blockedContainer.setVisibility(View.VISIBLE);
                    break;
                case CameraThumbnailListItemModel.STATUS_CONNECTING:
                    message.setText(TranslationManager.getString(R.string.sites_list_adapter_connecting));
                    progress.setVisibility(View.VISIBLE);
                    message.setVisibility(View.VISIBLE);
                    break;
                case CameraThumbnailListItemModel.STATUS_OK:
                    preview.setVisibility(View.VISIBLE);
                    rotSwitch.setVisibility(showRotSwitch ? View.VISIBLE : View.GONE);
                    // The flag is reset before blinking, so rebinding the same model does not
                    // blink again.
                    if (camera.contentUpdated){
                        camera.contentUpdated = false;
                        blinkOnce();
                    }
                    break;
                case CameraThumbnailListItemModel.STATUS_IN_ALARM:
                    preview.setVisibility(View.VISIBLE);
                    rotSwitch.setVisibility(showRotSwitch ? View.VISIBLE : View.GONE);
                    // Starts a repeating blink that restarts itself until loadCamera stops it or a
                    // newer blink replaces it.
                    blinkMultiple();
                    break;
                case CameraThumbnailListItemModel.STATUS_LOGIN_FAILED:
                    message.setText(TranslationManager.getString(R.string.thumbnail_activity_cannot_connect) + "\n" + TranslationManager.getString(R.string.thumbnail_activity_tap_to_retry));
                    message.setVisibility(View.VISIBLE);
                    // A failed login leaves the blinker on with no animation, under the retry
                    // message.
                    showBlinker();
                    break;
            }

        }else {
            // Clears the row so nothing from a recycled camera stays visible.
            camera = null;
            blockedContainer.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            message.setVisibility(View.GONE);
            blinker.setVisibility(View.GONE);
            rotSwitch.setVisibility(View.GONE);
            stopBlinkAnimator();
            blinker.clearAnimation();
            preview.setImageBitmap(null);
            cameraName.setText(TranslationManager.getString(R.string.thumbnail_activity_no_camera_found));
        }
    }

    SitesFromDbModel getSite() {
        return RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData();
    }

    @OnClick(R.id.previewContainer)
    void onPreviewContainerClick(){
        if (mDelegate != null) {
            mDelegate.onPreviewClick(this);
        }
    }

    //delegate
    CameraThumbnailViewHolderDelegate mDelegate;

    public void setDelegate(CameraThumbnailViewHolderDelegate mDelegate) {
        this.mDelegate = mDelegate;
    }

    /**
     * Receives every user action the row raises; each call passes the holder so the receiver can
     * read holder.camera.
     */
    public interface CameraThumbnailViewHolderDelegate {
        void onPreviewClick(CameraThumbnailViewHolder holder);
        void onSwitchLongPress(CameraThumbnailViewHolder holder);
        void onSwitchChanged(CameraThumbnailViewHolder holder, boolean isChecked, boolean userAction);
    }

    private boolean cameraZoneInAlarm() {
        if(camera != null && getSite() != null) {
            RuntimeStatusManager statusManager = RuntimeStatusManager.getInstance();
            if(statusManager.getAreaControlSummary() != null) {
                if (statusManager.getAreaControlSummary().getAreasTheOriginal() != null) {
                    CopyOnWriteArrayList<Zone> zones = collectZonesFromAllAreas();
                    for (Zone zone : zones){
                        if (zone.getArea().get_index() == (camera.cameraFromSwanModel.getAreaID()-1) && zone.index() == (camera.cameraFromSwanModel.getZoneNumber()-1)) {
                            return zone.inAlarm();
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Shows the blinker fully opaque with any view animation cleared; both blink methods start
     * from this state.
     */
    void showBlinker(){
        blinker.setVisibility(View.VISIBLE);
        blinker.setAlpha(1f);
        blinker.clearAnimation();
    }

    /**
     * The slot is emptied before cancel because cancel ends the animator. The multi-blink end
     * callback then sees it is no longer current and does not restart.
     */
    private void stopBlinkAnimator(){
        Animator animator = mBlinkAnimator;
        mBlinkAnimator = null;
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * Plays single_blink once on the blinker and hides the blinker when the set ends.
     */
    void blinkOnce(){

        showBlinker();

        AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.single_blink);
        set.setTarget(blinker);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                blinker.setVisibility(View.GONE);
            }
        });
        mBlinkAnimator = set;
        set.start();

    }

    void blinkMultiple(){

        showBlinker();

        AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.multi_blink);
        set.setTarget(blinker);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // This stops the loop once stopBlinkAnimator has cleared the slot or a newer set
                // has taken it; only the current set restarts the blink.
                if (animation != mBlinkAnimator) {
                    return;
                }
                blinkMultiple();
            }
        });
        mBlinkAnimator = set;
        set.start();

    }

    /**
     * Flattens the zones of every area in the area control summary into one list, which is empty
     * when the summary or its areas are null.
     */
    private CopyOnWriteArrayList<Zone> collectZonesFromAllAreas(){
        CopyOnWriteArrayList<Zone> zones = new CopyOnWriteArrayList<>();
        if(RuntimeStatusManager.getInstance().getAreaControlSummary() != null && RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal() != null){
            for(Area a : RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal()){
                zones.addAll(a.zones());
            }
        }
        return zones;
    }
}
