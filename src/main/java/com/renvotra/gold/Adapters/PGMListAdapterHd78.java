/*
 * Lists the site's PGM outputs, read from RuntimeStatusManager on every call, and lets the user
 * switch each one through the site's first camera using Volley requests. getView inflates a fresh
 * row each time and shows the PGM number and label, a status checkbox, and a selection checkbox
 * that is ticked when the PGM is in the temp-selected list. Tapping the status checkbox disables
 * it and shows a progress GIF until the camera replies. On success the model's status flips, and
 * matching set requests and every CameraRequestPGM are cancelled from the shared queue.
 * PgmAdapterSwitchVertical.pgmPlus and fromVOD decide whether the selection checkbox or the PGM
 * number is shown.
 */
package com.renvotra.gold.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.PgmFromCameraModel;
import com.renvotra.gold.R;
import com.renvotra.gold.volley.CameraRequestPGM;
import com.renvotra.gold.volley.CameraRequestPGMset;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

import pl.droidsonroids.gif.GifTextView;

public class PGMListAdapterHd78 extends BaseAdapter implements View.OnClickListener {

    Context context;
    int textViewResourceId;
    private LayoutInflater mInflater;
    private View.OnClickListener chooseListener;
    private View.OnClickListener editListener;
    public static boolean[] selected = new boolean[34];
    private RequestQueue queue;

    /**
     * Re-read on each call, so the rows always follow the current site data; only getCount guards
     * against a null list.
     */
    private ArrayList<PgmFromCameraModel> getPgms() {
        return RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getArrayOfPgmFromCameraModel();
    }

    private boolean fromVOD;

    public PGMListAdapterHd78(Context context, int textViewResourceId, RequestQueue queue,View.OnClickListener chooseListener, boolean fromVOD) {
        this.context = context;
        this.fromVOD = fromVOD;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.textViewResourceId = textViewResourceId;
        this.chooseListener = chooseListener;
        this.queue = queue;
    }

    @Override
    public int getCount() {
        if(getPgms() == null)return 0;
        return getPgms().size();
    }

    @Override
    public Object getItem(int position) {
        return getPgms().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // PGMs that are not options get an empty View, so their list position stays but nothing is
        // drawn.
        if (!getPgms().get(position).isOption()) return new View(context);
        // convertView is ignored, so each row and its listeners are built fresh for this position.
        View itemView = mInflater.inflate(textViewResourceId, null);
        CheckBox checkBox = itemView.findViewById(R.id.pgm_selected);
        final CheckBox pgm_config_cb = itemView.findViewById(R.id.pgm_config_cb);
        TextView pgmNum = itemView.findViewById(R.id.PGM_Num);
        TextView pgmLabel = itemView.findViewById(R.id.PGM_label);
        final Button pgmEdit = itemView.findViewById(R.id.pgm_edit);
        final GifTextView progressBar = itemView.findViewById(R.id.progress_bar);
        pgm_config_cb.setChecked(getPgms().get(position).isStatus());
        checkBox.setChecked(contains(RuntimeStatusManager.getInstance().getTempSelectedPGMs(), getPgms().get(position)));
        // Ids are 0-based for display, so id 0 shows "PGM 1:".
        pgmNum.setText("PGM " + ((getPgms().get(position).getId()+ 1)) + ":");
        pgmLabel.setText(getPgms().get(position).getLabel());
        pgmEdit.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.GONE);

        pgm_config_cb.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // A tap has already toggled the box visually, so it is reset to the model status
                // and locked until the camera answers.
                pgm_config_cb.setEnabled(false);
                pgm_config_cb.setChecked(getPgms().get(position).isStatus());
                progressBar.setVisibility(View.VISIBLE);
                // Only the first camera of the site receives the PGM command
                Iterator<CameraFromSwanModel> cameras = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getCameraFromSwanModelArrayList().iterator();
                // With no cameras nothing is sent, and the checkbox stays disabled with the
                // progress GIF showing.
                if(cameras.hasNext()){
                    CameraFromSwanModel camera = cameras.next();
                    // Sends the 1-based PGM number and the opposite of the current status as the
                    // wanted state; a non-numeric HTTP port throws NumberFormatException here.
                    CameraRequestPGMset cameraRequestPgm = new CameraRequestPGMset(camera.getIpAddress(), Integer.parseInt(camera.getHttpPort()), camera.getSessionKey(),camera.getSessionID(), getPgms().get(position).getId() + 1, !getPgms().get(position).isStatus(), new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A one-element array lets the anonymous filter below set this flag.
                            final Boolean[] noPendingRequest = {false};
                            // The filter always returns false, so nothing is cancelled. It only
                            // scans the queue for a CameraRequestPGMset whose posted "Id" equals
                            // this PGM's 1-based number.
                            queue.cancelAll(new RequestQueue.RequestFilter() {
                                @Override
                                public boolean apply(Request<?> request) {
                                    if(request instanceof CameraRequestPGMset){
                                        try {
                                            noPendingRequest[0] = noPendingRequest[0] || getPgms().get(position).getId() + 1 == ((CameraRequestPGMset)request).getPost().getInt("Id");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    return false;
                                }
                            });
                            // The row is unlocked only when no other set request for this PGM is
                            // still queued; otherwise it stays busy until that request finishes.
                            if(!noPendingRequest[0]) {
                                progressBar.setVisibility(View.GONE);
                                pgm_config_cb.setEnabled(true);
                            }
                            Log.d("/app/pgm/set", "faild");
                        }
                    }, new Response.Listener<CameraRequestPGMset.CameraRequestPGMsetResponse>() {
                        @Override
                        public void onResponse(final CameraRequestPGMset.CameraRequestPGMsetResponse response) {
                            try {

                                pgm_config_cb.setEnabled(true);
                                progressBar.setVisibility(View.GONE);
                                // The status is flipped locally instead of being read from the
                                // response body.
                                getPgms().get(position).setStatus(!getPgms().get(position).isStatus());
                                pgm_config_cb.setChecked(getPgms().get(position).isStatus());

                                // Cancels queued set requests whose posted JSON text equals this
                                // response's post, meaning the same PGM and target state, and
                                // every queued CameraRequestPGM.
                                queue.cancelAll(new RequestQueue.RequestFilter() {
                                    @Override
                                    public boolean apply(Request<?> request) {
                                        if(request instanceof CameraRequestPGMset) {
                                            return response.post.toString().equals(((CameraRequestPGMset)request).getPost().toString());
                                        }else if(request instanceof CameraRequestPGM){
                                            return true;
                                        } else {
                                            return false;
                                        }
                                    }
                                });
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    });
                    queue.add(cameraRequestPgm);
                }

            }
        });


        // With pgmPlus outside VOD, the selection checkbox is shown and wired to chooseListener;
        // in VOD the number is hidden and the checkbox is left as inflated; otherwise the checkbox
        // is removed.
        if (PgmAdapterSwitchVertical.pgmPlus && !fromVOD) {
            checkBox = itemView.findViewById(R.id.pgm_selected);
            checkBox.setOnClickListener(chooseListener);
            checkBox.setVisibility(View.VISIBLE);

        } else {

            if (fromVOD){
                pgmNum.setVisibility(View.GONE);
            }else{
                checkBox.setVisibility(View.GONE);
            }
        }


        return itemView;
    }

    /**
     * Matches by id, not by reference, and skips elements of any other type, so an empty list
     * gives false; the iteration runs over a snapshot of the CopyOnWriteArrayList.
     */
    private boolean contains(CopyOnWriteArrayList cowList, PgmFromCameraModel item) {
        for (Object object : cowList) {
            if(object instanceof PgmFromCameraModel){
                if (((PgmFromCameraModel) object).getId() == item.getId()) return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Collects the ids of the temp-selected PGMs in list order, skipping entries that are not
     * PgmFromCameraModel.
     */
    private ArrayList<Integer> getStoredPgmsFromDB() {
        ArrayList<Integer> storedPgms = new ArrayList<>();
        for (Object object : RuntimeStatusManager.getInstance().getTempSelectedPGMs()) {
            if(object instanceof  PgmFromCameraModel){
                int i = ((PgmFromCameraModel) object).getId();
                storedPgms.add(i);
            }

        }
        return storedPgms;
    }
}
