/*
 * Lists a chosen subset of PGM outputs in a RecyclerView, reusing the ViewHolder type of
 * PGMListAdapterIPModuleHorizontal. getItemCount parses the stored PGM list string from the
 * database into numbers, which index the current site's PGM models held by RuntimeStatusManager,
 * so it must run before any bind. Tapping a row's checkbox sends one Volley set request for the
 * opposite status through the site's first camera. Success flips the model's status and cancels
 * matching queued requests; failure re-enables the row only when no set request for the same PGM
 * is still queued.
 */
package com.renvotra.gold.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.Models.PgmFromCameraModel;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.R;
import com.renvotra.gold.volley.CameraRequestPGM;
import com.renvotra.gold.volley.CameraRequestPGMset;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;

import pl.droidsonroids.gif.GifTextView;

public class PgmAdapterForHD78Horizontal extends RecyclerView.Adapter<PGMListAdapterIPModuleHorizontal.ViewHolder>{
    /**
     * Filled by getItemCount on each call; each entry is an index into the site's PGM model list.
     */
    int[] numbers;
    private Context context = null;
    private int mResource;
    private final LayoutInflater mInflater;

    /**
     * The request queue that set requests are added to and cancelled from.
     */
    RequestQueue queue = null;


    public PgmAdapterForHD78Horizontal(Context context, int layoutResource, RequestQueue q) {
        this.context = context;
        mResource = layoutResource;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        queue = q;
    }

    @Override
    public PGMListAdapterIPModuleHorizontal.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View vi = mInflater.inflate(mResource, null);

        return new PGMListAdapterIPModuleHorizontal.ViewHolder(vi);
    }

    @Override
    public void onBindViewHolder(final PGMListAdapterIPModuleHorizontal.ViewHolder holder, final int position) {

        // Positions outside the parsed list are logged and the row is left as it was.
        if (position < 0 || position >= (numbers.length)) {
            Log.wtf("PgmAdater", "position = " + position);
            return;
        }
        final View view = holder.v;
        TextView pgmNum = (TextView) view.findViewById(R.id.PGM_Num);
        TextView pgmLabel = (TextView) view.findViewById(R.id.PGM_label);
        final CheckBox settings_pgm_cb = (CheckBox) view.findViewById(R.id.pgm_config_cb);
        final GifTextView progressBar = (GifTextView) view.findViewById(R.id.settings_pgm_progressBar);
        // Fetched at bind time and captured by the listeners below, so callbacks act on this list
        // even if the runtime data is replaced later.
        final ArrayList<PgmFromCameraModel> pgms = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getArrayOfPgmFromCameraModel();

        // An entry at or past the list size leaves the row's text and click listener as they were
        // from any earlier bind of this holder.
        if (numbers[position] < pgms.size()) {
                settings_pgm_cb.setChecked(pgms.get(numbers[position]).isStatus());
                // In the thumbnail layout an empty label falls back to the translated PGM word
                // followed directly by id plus one (id 2 gives the number 3); the other layout
                // always shows word, space, number and a colon.
                if (mResource == R.layout.pgm_row_for_thumbnails) {
                    pgmNum.setText(pgms.get(numbers[position]).getLabel().equals("") ? TranslationManager.getString(R.string.PGM) + (pgms.get(numbers[position]).getId() + 1) : pgms.get(numbers[position]).getLabel());
                    pgmLabel.setText(pgms.get(numbers[position]).getLabel());
                } else {
                    pgmNum.setText(TranslationManager.getString(R.string.PGM) + " " + (pgms.get(numbers[position]).getId() + 1) + ":");
                    pgmLabel.setText(pgms.get(numbers[position]).getLabel());
                }
                settings_pgm_cb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click has already toggled the box, so it is reset to the model's
                        // status; the visible state changes only after the camera confirms.
                        settings_pgm_cb.setEnabled(false);
                        settings_pgm_cb.setChecked(pgms.get(numbers[position]).isStatus());
                        progressBar.setVisibility(View.VISIBLE);
                        // The loop breaks after the first camera, so one request is sent; with no
                        // cameras nothing is sent and the row stays disabled with the spinner
                        // shown until it is rebound.
                        Iterator<CameraFromSwanModel> cameraIterator = RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getCameraFromSwanModelArrayList().iterator();
                        while (cameraIterator.hasNext()) {
                            CameraFromSwanModel currentCamera = cameraIterator.next();
                            // The PGM is addressed by id plus one and asked for the opposite of
                            // its current status; Integer.parseInt throws NumberFormatException if
                            // the port string is not a number.
                            CameraRequestPGMset pgmSet = new CameraRequestPGMset(currentCamera.getIpAddress(),
                                    Integer.parseInt(currentCamera.getHttpPort()),
                                    currentCamera.getSessionKey(), currentCamera.getSessionID(),
                                    pgms.get(numbers[position]).getId() + 1, !pgms.get(numbers[position]).isStatus(),
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            final Boolean[] pending = {false};
                                            // The filter always returns false, so nothing is
                                            // cancelled. It only scans the queue for a set request
                                            // whose "Id" equals this model's 1-based number.
                                            queue.cancelAll(new RequestQueue.RequestFilter() {
                                                @Override
                                                public boolean apply(Request<?> request) {
                                                    if (request instanceof CameraRequestPGMset) {
                                                        try {
                                                            pending[0] = pending[0] || pgms.get(numbers[position]).getId() + 1 == ((CameraRequestPGMset) request).getPost().getInt("Id");
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    return false;
                                                }
                                            });
                                            // Restores the row only if the holder still shows this
                                            // position, since a recycled holder may now display
                                            // another PGM.
                                            if (!pending[0] && holder.getAdapterPosition() == position) {
                                                progressBar.setVisibility(View.GONE);
                                                settings_pgm_cb.setEnabled(true);
                                            }
                                            Log.d("/app/pgm/set", "faild");
                                        }
                                    },
                                    new Response.Listener<CameraRequestPGMset.CameraRequestPGMsetResponse>() {
                                        @Override
                                        public void onResponse(final CameraRequestPGMset.CameraRequestPGMsetResponse response) {
                                            // Holder recycling can move the row elsewhere, so view
                                            // updates are limited to the same position while the
                                            // model flip below always happens.
                                            final boolean sameRow = holder.getAdapterPosition() == position;
                                            if (sameRow) {
                                                settings_pgm_cb.setEnabled(true);
                                                progressBar.setVisibility(View.GONE);
                                            }
                                            // The status is flipped locally rather than read from
                                            // the response, so a later bind shows the new state.
                                            pgms.get(numbers[position]).setStatus(
                                                    !pgms.get(numbers[position]).isStatus()
                                            );
                                            if (sameRow) {
                                                settings_pgm_cb.setChecked(pgms.get(numbers[position]).isStatus());
                                            }
                                            // Cancels queued set requests whose post body string
                                            // equals this response's post, and every queued
                                            // CameraRequestPGM request.
                                            queue.cancelAll(new RequestQueue.RequestFilter() {
                                                @Override
                                                public boolean apply(Request<?> request) {
                                                    if (request instanceof CameraRequestPGMset) {
                                                        return response.post.toString().equals(((CameraRequestPGMset) request).getPost().toString());
                                                    } else {
                                                        return (request instanceof CameraRequestPGM);
                                                    }
                                                }
                                            });
                                        }
                                    }
                            );
                            queue.add(pgmSet);
                            break;
                        }
                    }
                });
        }
        // Runs on every bind, so a rebind hides the spinner and enables the checkbox even while a
        // request is in flight.
        progressBar.setVisibility(View.GONE);
        settings_pgm_cb.setEnabled(true);

    }

    @Override
    public int getItemCount() {
        // Example: a stored "[3, 5]" splits to "[3" and " 5]", the brackets are stripped, numbers
        // becomes {3, 5} and the count is 2; a null or "[]" string yields a single empty entry and
        // 0; any exception also yields 0.
        try {
            SitesFromDbModel sd = InsightBaseActivity.extractInitialDataFromDB();
            String[] temp;
            if (sd.getStoredPGMs() != null) {
                String delim = ",";
                temp = sd.getStoredPGMs().split(delim);

            } else {
                String delim = ",";
                temp = "".split(delim);
            }
            if (temp.length == 1 && !temp[0].equals("")) {
                temp[0] = temp[0].replace("[", "").trim();
                temp[0] = temp[0].replace("]", "").trim();
            } else if (temp.length > 1 && !temp[0].equals("")) {
                temp[0] = temp[0].replace("[", "").trim();
                temp[temp.length - 1] = temp[temp.length - 1].replace("]", "").trim();
            }
            if (!temp[0].equals("")) {
                numbers = new int[temp.length];
                for (int i = 0; i < temp.length; i++) {
                    numbers[i] = Integer.parseInt(temp[i].trim());
                }
                // Zero is returned when the site has no PGM model list, even though numbers was
                // already filled.
                return RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getArrayOfPgmFromCameraModel()!=null?numbers.length:0;
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
