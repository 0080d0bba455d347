/*
 * Handles the result of a thumbnail request for one camera tile. On success it shows the image,
 * stores it on the camera model and clears this camera's rights flag; on insufficient rights or
 * failure it shows status text and sets the progress spinner. The constructor schedules two
 * delayed Handler tasks: one paints a red outline into the slow blink square, the other starts a
 * multi-blink cycle on the fast square that restarts itself from its end listener until stop is
 * set. Alarm state comes from matching the camera's area and zone numbers against the runtime
 * status manager's area summary. The caller sets counterForLoop, which picks the failure message;
 * the shared insufRights array is written at this camera's index and pushed back to the manager.
 */
package com.renvotra.gold.volley;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvotra.gold.Area;
import com.renvotra.gold.Constants.ConstantsData;
import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.CameraFromPMHModel;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.R;
import com.renvotra.gold.Zone;

import java.util.concurrent.CopyOnWriteArrayList;

public class ThumbnailResponder implements Response.Listener<CameraRequestThumbnail.CameraRequestThumbnailResponse>, Response.ErrorListener {

    /**
     * Read from the site model on each response; null or "-1" counts as no session in the status
     * checks below.
     */
    String sessionKey;
    /**
     * Kept across calls, so a null response leaves the previous thumbnail in place.
     */
    Bitmap bitmap ;
    /**
     * Holds the most recently started blink set; replaced by each single or multi blink start.
     */
    private AnimatorSet animatorSetForRapidBlinks;
    /**
     * Set true by the delayed start task once it has begun the multi-blink loop.
     */
    private boolean animationRunning;
    /**
     * Configuration orientation last used to draw the fast square; -1 matches no orientation
     * value, so the first cycle always draws.
     */
    private int orientation ;
    /**
     * Captured once at construction, not re-read; both listeners index its camera list by
     * cameraNumber.
     */
    SitesFromDbModel chosenSiteglobal = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData();
    RelativeLayout cameraSingleThumbnail;
    /**
     * insufficientRights equal to 1 means no rights; any other value is treated as allowed.
     */
    int cameraNumber, insufficientRights;
    /**
     * Shared per-camera flags indexed by cameraNumber: true after a rights refusal, false after a
     * good thumbnail.
     */
    boolean[] insufRights;
    /**
     * When true, the multi-blink end listener stops starting new cycles.
     */
    private boolean stop = false;



    InsightBaseActivity parent;


    /**
     * Both drawing tasks read view sizes when they run, not during construction.
     */
    public ThumbnailResponder(RelativeLayout inflate, int cameraNumber, int insuf, boolean[] insufRights, InsightBaseActivity parent) {
        this.cameraSingleThumbnail = inflate;
        this.cameraNumber = cameraNumber;
        this.insufficientRights = insuf;
        this.insufRights = insufRights;
        this.parent = parent;
        // Outline on the slow square is drawn two seconds from now on this thread's Handler.
        this.initDrawRedSquare(2000);
        this.initRapidBlinkingAnim();

    }

    public void init() {
        Log.d("ddd", "ddd");
    }

    /**
     * Set by the caller and never incremented here. onResponse shows "cannot connect" only above
     * 5, onErrorResponse switches to "not refreshed" from 5, and one camera type keeps
     * "connecting" below 2.
     */
    int counterForLoop = 0;


    /**
     * Three outcomes: image shown when a session key, a bitmap and rights other than 1 are all
     * present; rights text when rights is 1; otherwise "connecting". Two later checks may then
     * replace the status text.
     */
    @Override
    public void onResponse(CameraRequestThumbnail.CameraRequestThumbnailResponse response) {

        // If the site model is null the session key keeps its previous value.
        if (this.chosenSiteglobal != null)
            this.sessionKey = this.chosenSiteglobal.getCameraFromPMHModelArrayList().get(this.cameraNumber).getSessionKey();


        // A null response keeps the earlier bitmap and rights value, so the tile is redrawn from
        // the last response's state.
        if (response != null) {
            this.bitmap = response.thumbnail;
            this.cameraSingleThumbnail.findViewById(R.id.thumbnail_progress).setVisibility(View.VISIBLE);
            this.insufficientRights = response.insufficientRights;
        }

        if (this.sessionKey != null && this.bitmap != null && this.insufficientRights != 1) {

            // Alarm state is read before drawing so it drives both the indicator and the blink
            // choice.
            boolean cameraInAlarm = this.checkIfCameraZoneInAlarm();

            this.cameraSingleThumbnail.findViewById(R.id.thumbnail_progress).setVisibility(View.GONE);
            this.insufRights[cameraNumber] = false;
            // The whole array is handed back so the manager sees this camera's cleared flag.
            RuntimeStatusManager.getInstance().setInsufRights(this.insufRights);

            if (cameraInAlarm) {
                ((ImageView) this.cameraSingleThumbnail.findViewById(R.id.thumbnail_indicator)).setBackgroundResource(R.drawable.flashing_alarm_icon_anim);
                AnimationDrawable frameAnimation =
                        (AnimationDrawable) ((ImageView) this.cameraSingleThumbnail.findViewById(R.id.thumbnail_indicator)).getBackground();
                frameAnimation.start();
            } else {
                ((ImageView) this.cameraSingleThumbnail.findViewById(R.id.thumbnail_indicator)).setBackgroundResource(R.drawable.armed_on);
            }

            // In alarm the fast square is shown and no single blink plays; otherwise one single
            // blink runs on the slow square.
            this.animateRedSquare((ImageView) this.cameraSingleThumbnail.findViewById(R.id.square_blinker), cameraInAlarm);

            ((ImageView) this.cameraSingleThumbnail.findViewById(R.id.activity_thumbnale_camera)).setImageBitmap(this.bitmap);
            // Stored on the shared camera model so other readers of the model see the latest
            // thumbnail.
            this.chosenSiteglobal.getCameraFromPMHModelArrayList().get(this.cameraNumber).setBitmap(this.bitmap);
            ((TextView) this.cameraSingleThumbnail.findViewById(R.id.thumbnail_status_tv)).setText("");
            // Filled with the module name only when empty, so a label already set is not
            // overwritten.
            if (((TextView) this.cameraSingleThumbnail.findViewById(R.id.thumbnail_zone_label)).getText().equals(""))
                ((TextView) this.cameraSingleThumbnail.findViewById(R.id.thumbnail_zone_label)).setText(this.chosenSiteglobal.getCameraFromPMHModelArrayList().get(this.cameraNumber).getModuleName());
            // check for insufficientRights
            this.insufRights[this.cameraNumber] = false;

            // check if led exist
            if(this.chosenSiteglobal.getCameraFromPMHModelArrayList().get(this.cameraNumber).isLedExist())
                this.cameraSingleThumbnail.findViewById(R.id.white_led).setVisibility(View.VISIBLE);


        } else if (this.insufficientRights == 1) { // Insufficient user rights
            this.cameraSingleThumbnail.findViewById(R.id.thumbnail_progress).setVisibility(View.GONE);

            ((TextView) this.cameraSingleThumbnail.findViewById(R.id.thumbnail_status_tv)).setText(this.parent.getString(R.string.vod_activity_Insufficient_user_rights));

            ((ImageView) this.cameraSingleThumbnail.findViewById(R.id.activity_thumbnale_camera)).setImageBitmap(null);

            // check for insufficientRights
            this.insufRights[this.cameraNumber] = true;
            RuntimeStatusManager.getInstance().setInsufRights(this.insufRights);

        } else {
            ((ImageView) this.cameraSingleThumbnail.findViewById(R.id.thumbnail_indicator)).setBackgroundResource(R.drawable.armed_off);
            ((TextView) this.cameraSingleThumbnail.findViewById(R.id.thumbnail_status_tv)).setText(this.parent.getString(R.string.sites_list_adapter_connecting));
            this.cameraSingleThumbnail.findViewById(R.id.thumbnail_progress).setVisibility(View.VISIBLE);

        }

        // Example: key "abc", bitmap null, rights 0 gives "connecting" with spinner. Key "-1",
        // bitmap null, counter 6 gives "cannot connect / tap to retry" with spinner hidden; with
        // counter 5 the earlier branch's text stays.
        if (this.sessionKey != null && !this.sessionKey.equals("-1") && this.bitmap == null && this.insufficientRights != 1) { // not refreshed yet
            ((TextView) this.cameraSingleThumbnail.findViewById(R.id.thumbnail_status_tv)).setText(this.parent.getString(R.string.sites_list_adapter_connecting));
            this.cameraSingleThumbnail.findViewById(R.id.thumbnail_progress).setVisibility(View.VISIBLE);
        } else if ((this.sessionKey == null || this.sessionKey.equals("-1")) && this.bitmap == null && this.insufficientRights != 1 && this.counterForLoop > 5) {
            ((TextView) this.cameraSingleThumbnail.findViewById(R.id.thumbnail_status_tv)).setText(this.parent.getString(R.string.thumbnail_activity_cannot_connect) + "\n" + this.parent.getString(R.string.thumbnail_activity_tap_to_retry));
            this.cameraSingleThumbnail.findViewById(R.id.thumbnail_progress).setVisibility(View.GONE);
        }

        // A progress value above 1 replaces whatever status text was set above, including the
        // cleared text after success.
        if (this.chosenSiteglobal.getCameraFromPMHModelArrayList().get(this.cameraNumber).getProgressBar() > 1) {
            ((TextView) this.cameraSingleThumbnail.findViewById(R.id.thumbnail_status_tv)).setText(this.parent.getString(R.string.sites_thumbnale_activity_camera_is_updated));
        }

    }

    /**
     * Starts the multi-blink loop 100 ms from now, using the fast square's size at that moment.
     */
    private void initRapidBlinkingAnim() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (!ThumbnailResponder.this.animationRunning) {
                    startBlinkerAnimation(makeTransparent((ImageView) ThumbnailResponder.this.cameraSingleThumbnail.findViewById(R.id.square_blinker_fast)), (ImageView) ThumbnailResponder.this.cameraSingleThumbnail.findViewById(R.id.square_blinker_fast));
                    // The fast square is hidden while its loop keeps running; animateRedSquare
                    // shows it only for a camera in alarm.
                    ThumbnailResponder.this.cameraSingleThumbnail.findViewById(R.id.square_blinker_fast).setVisibility(View.GONE);
                    ThumbnailResponder.this.animationRunning = true;
                    // Dropping the field's reference does not cancel the cycle already started.
                    ThumbnailResponder.this.animatorSetForRapidBlinks = null;
                }
            }
        }, 100);

        // Set synchronously, before the delayed task runs, so the first startBlinkerAnimation call
        // sees a mismatch and draws.
        this.orientation = -1;
    }

    /**
     * Builds a transparent bitmap the current size of the slow square, strokes a 3 dp red
     * rectangle on its edges, and sets it as the image.
     */
    private void initDrawRedSquare(int delayUntilStart) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Paint paint = new Paint();
                paint.setColor(Color.RED);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(InsightBaseActivity.convertDpToPixel(3f, ThumbnailResponder.this.parent.getApplicationContext()));
                paint.setTextSize(InsightBaseActivity.convertDpToPixel(16f, ThumbnailResponder.this.parent.getApplicationContext()));

                Bitmap transmut1 = makeTransparent((ImageView) ThumbnailResponder.this.cameraSingleThumbnail.findViewById(R.id.square_blinker));
                // The mutable copy is what the Canvas draws into.
                Bitmap bitmap1 = transmut1.copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas1 = new Canvas(bitmap1);
                // The stroke is centred on the bitmap's edges, so about half its width falls
                // outside and is clipped.
                canvas1.drawRect(0, 0, canvas1.getWidth(), canvas1.getHeight(), paint);
                ((ImageView) ThumbnailResponder.this.cameraSingleThumbnail.findViewById(R.id.square_blinker)).setImageBitmap(bitmap1);
            }
        }, delayUntilStart);
    }

    private void animateRedSquare(ImageView img, boolean cameraInAlarm) {

            if (!cameraInAlarm) {
                // A fresh set is inflated on each call, so repeated responses each start their own
                // single blink.
                this.animatorSetForRapidBlinks = (AnimatorSet) AnimatorInflater.loadAnimator(this.parent, R.animator.single_blink);
                animatorSetForRapidBlinks.setTarget(img);
                animatorSetForRapidBlinks.start();
                this.cameraSingleThumbnail.findViewById(R.id.square_blinker_fast).setVisibility(View.GONE);
            } else {
                this.cameraSingleThumbnail.findViewById(R.id.square_blinker_fast).setVisibility(View.VISIBLE);
            }


    }

    /**
     * Runs one multi_blink cycle on img; when it ends uncancelled and stop is false it calls
     * itself with a new transparent bitmap, so the loop runs one cycle at a time. If orientation
     * changed since the last draw it also schedules, 100 ms later, a 6 dp outline redraw of img
     * and a redraw of the slow square.
     */
    private void startBlinkerAnimation(Bitmap transmut, final ImageView img) {

        // Example: first call compares -1 with portrait 1, so it redraws and records 1; later
        // cycles skip the redraw until rotation gives 2.
        if (this.orientation != this.parent.getResources().getConfiguration().orientation) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Paint paint = new Paint();
                    paint.setColor(Color.RED);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(InsightBaseActivity.convertDpToPixel(6f, ThumbnailResponder.this.parent.getApplicationContext()));
                    paint.setTextSize(InsightBaseActivity.convertDpToPixel(16f, ThumbnailResponder.this.parent.getApplicationContext()));

                    // transmut was sized by the caller before the delay, so the outline uses the
                    // fast square's size at call time.
                    Bitmap bitmap1 = transmut.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas1 = new Canvas(bitmap1);
                    canvas1.drawRect(0, 0, canvas1.getWidth(), canvas1.getHeight(), paint);
                    // Delay 0 redraws the slow square in the same pass, so both outlines follow
                    // the new size.
                    ThumbnailResponder.this.initDrawRedSquare(0);

                    img.setImageBitmap(bitmap1);
                    // Recording the orientation makes later cycles skip the redraw until it
                    // changes again.
                    ThumbnailResponder.this.orientation = ThumbnailResponder.this.parent.getResources().getConfiguration().orientation;
                }
            }, 100);
        }


        this.animatorSetForRapidBlinks = (AnimatorSet) AnimatorInflater.loadAnimator(this.parent, R.animator.multi_blink);
        this.animatorSetForRapidBlinks.setTarget(img);
        this.animatorSetForRapidBlinks.addListener(new AnimatorListenerAdapter() {
            // Each cycle inflates its own set and listener, so this flag covers one cycle only.
            private boolean mCanceled;

            @Override
            public void onAnimationStart(Animator animation) {
                mCanceled = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled animator still receives onAnimationEnd after onAnimationCancel; this
                // check keeps a cancel from starting the next cycle.
                if (!mCanceled) {
                    if (!ThumbnailResponder.this.stop) {
                        ThumbnailResponder.this.startBlinkerAnimation(makeTransparent((ImageView) ThumbnailResponder.this.cameraSingleThumbnail.findViewById(R.id.square_blinker_fast)), img);
                        ThumbnailResponder.this.cameraSingleThumbnail.findViewById(R.id.square_blinker_fast).clearAnimation();
                        // This runs after the recursive call has stored the next cycle's set, so
                        // the field ends up null while that cycle runs.
                        ThumbnailResponder.this.animatorSetForRapidBlinks = null;
                    }
                }
            }
        });
        this.animatorSetForRapidBlinks.start();
    }

    /**
     * Returns the alarm state of the first zone whose area index and zone index equal the camera's
     * area ID and zone number minus one. Example: areaID 2, zoneNumber 5 matches area index 1,
     * zone index 4. Returns false when the summary or area list is null or no zone matches.
     */
    private boolean checkIfCameraZoneInAlarm() {
        boolean status = false;

        if (RuntimeStatusManager.getInstance().getAreaControlSummary() != null) {

            if ( RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal() != null) {

                CopyOnWriteArrayList<Zone> zonesArrayForAlarmCompare = this.collectZonesFromAllAreas();

                // Camera comes from the manager's current site data, not the chosenSiteglobal
                // captured at construction.
                CameraFromPMHModel cameraFromPMHModels = RuntimeStatusManager.getInstance().getSiteLoginOneSitePmhData().getCameraFromPMHModelArrayList().get(this.cameraNumber);

                for (Zone zone : zonesArrayForAlarmCompare) {
                    if (zone.getArea().get_index() == cameraFromPMHModels.getAreaID() - 1 && zone.index() == cameraFromPMHModels.getZoneNumber() - 1) {
                        status = zone.inAlarm();
                        break;
                    }
                }
            }
        }
        return status;
    }

    /**
     * The indicator is set to armed_off before anything else. With a usable key (not null, not
     * "-1") and counter under 5, only one camera type shows "connecting"; with counter 5 or more
     * the text is "was not refreshed". With no key, an empty IP or port gives "no camera found",
     * otherwise "cannot connect / tap to retry".
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        ((ImageView) this.cameraSingleThumbnail.findViewById(R.id.thumbnail_indicator)).setBackgroundResource(R.drawable.armed_off);

        if (this.chosenSiteglobal.getCameraFromPMHModelArrayList().get(this.cameraNumber).getSessionKey() != null &&
                !this.chosenSiteglobal.getCameraFromPMHModelArrayList().get(this.cameraNumber).getSessionKey().equals("-1") && this.counterForLoop < 5) {

            if (ConstantsData.getInstance().getCameraType().equals("HD78")) {
                ((TextView) this.cameraSingleThumbnail.findViewById(R.id.thumbnail_status_tv)).setText(this.parent.getString(R.string.sites_list_adapter_connecting));
                this.cameraSingleThumbnail.findViewById(R.id.thumbnail_progress).setVisibility(View.VISIBLE);
            }

        } else if (this.chosenSiteglobal.getCameraFromPMHModelArrayList().get(this.cameraNumber).getSessionKey() != null &&
                !this.chosenSiteglobal.getCameraFromPMHModelArrayList().get(this.cameraNumber).getSessionKey().equals("-1") && this.counterForLoop >= 5) { // check if in timeout
            ((TextView) this.cameraSingleThumbnail.findViewById(R.id.thumbnail_status_tv)).setText(this.parent.getString(R.string.thumbnail_activity_was_not_refreshed));
            this.cameraSingleThumbnail.findViewById(R.id.thumbnail_progress).setVisibility(View.GONE);
        } else {


            // The empty-string checks assume IP and port are non-null; an empty value means no
            // camera address was found.
            if (this.chosenSiteglobal.getCameraFromPMHModelArrayList().get(this.cameraNumber).getIpAddress().equals("") ||
                    this.chosenSiteglobal.getCameraFromPMHModelArrayList().get(this.cameraNumber).getHttpPort().equals("")) {
                ((TextView) this.cameraSingleThumbnail.findViewById(R.id.thumbnail_status_tv)).setText("");
                ((TextView) this.cameraSingleThumbnail.findViewById(R.id.thumbnail_zone_label)).setText(this.parent.getString(R.string.thumbnail_activity_no_camera_found));
                this.cameraSingleThumbnail.findViewById(R.id.thumbnail_progress).setVisibility(View.GONE);

            } else {
                ((TextView) this.cameraSingleThumbnail.findViewById(R.id.thumbnail_status_tv)).setText(this.parent.getString(R.string.thumbnail_activity_cannot_connect) + "\n" + this.parent.getString(R.string.thumbnail_activity_tap_to_retry));
                ((TextView) this.cameraSingleThumbnail.findViewById(R.id.thumbnail_zone_label)).setText(this.chosenSiteglobal.getCameraFromPMHModelArrayList().get(this.cameraNumber).getModuleName() != null ?
                        this.chosenSiteglobal.getCameraFromPMHModelArrayList().get(this.cameraNumber).getModuleName() :
                        this.chosenSiteglobal.getCameraFromPMHModelArrayList().get(this.cameraNumber).getZoneName());
                this.cameraSingleThumbnail.findViewById(R.id.thumbnail_progress).setVisibility(View.GONE);
            }
            // For that camera type and a counter under 2, the no-key message is replaced by
            // "connecting" with spinner and the camera's label.
            if (ConstantsData.getInstance().getCameraType().equals("HD78") && counterForLoop < 2) {
                ((ImageView) this.cameraSingleThumbnail.findViewById(R.id.thumbnail_indicator)).setBackgroundResource(R.drawable.armed_off);
                ((TextView) this.cameraSingleThumbnail.findViewById(R.id.thumbnail_status_tv)).setText(this.parent.getString(R.string.sites_list_adapter_connecting));
                this.cameraSingleThumbnail.findViewById(R.id.thumbnail_progress).setVisibility(View.VISIBLE);
                ((TextView) this.cameraSingleThumbnail.findViewById(R.id.thumbnail_zone_label)).setText(this.chosenSiteglobal.getCameraFromPMHModelArrayList().get(this.cameraNumber).getModuleName() != null ?
                        this.chosenSiteglobal.getCameraFromPMHModelArrayList().get(this.cameraNumber).getModuleName() :
                        this.chosenSiteglobal.getCameraFromPMHModelArrayList().get(this.cameraNumber).getZoneName());
            }
        }

    }

    public int getCounterForLoop() {
        return counterForLoop;
    }

    /**
     * Only read here; the caller decides when and by how much it changes.
     */
    public void setCounterForLoop(int counterForLoop) {
        this.counterForLoop = counterForLoop;
    }

    /**
     * Builds a new list on each call with the zones of every area, in area order.
     */
    private CopyOnWriteArrayList<Zone> collectZonesFromAllAreas() {
        CopyOnWriteArrayList<Zone> tempZonesFromAreas = new CopyOnWriteArrayList<>();
        for (Area area : RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal()) {

            tempZonesFromAreas.addAll(area.zones());
        }
        return tempZonesFromAreas;
    }

    // creates an empty transparent bitmap the size of the view
    private static Bitmap makeTransparent(ImageView img) {
        Bitmap transmut;
        // Size is read when called; a view not yet laid out reports 0, and createBitmap throws
        // IllegalArgumentException for a zero width or height.
        int w = img.getWidth();
        int h = img.getHeight();
        transmut = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        return transmut;
    }

    public boolean isStop() {
        return stop;
    }

    /**
     * Setting true ends the multi-blink loop when the current cycle finishes; that cycle is not
     * cancelled.
     */
    public void setStop(boolean stop) {
        this.stop = stop;
    }


}
