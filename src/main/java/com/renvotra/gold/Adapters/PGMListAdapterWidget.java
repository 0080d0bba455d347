/*
 * Shows each PGM model as a list row with a selection checkbox, keeping checked state in a static
 * boolean array shared by every instance of the adapter. The constructor seeds that array from a
 * second list of stored models, setting the slot at each model's id plus one. Checking a box
 * writes the row's slot and recounts the set slots; when the count reaches nine, the check is
 * undone and a translated toast is shown. clearSelections resets the shared array for all
 * instances.
 */
package com.renvotra.gold.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.Models.PgmFromCameraModel;
import com.renvotra.gold.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import pl.droidsonroids.gif.GifTextView;

public class PGMListAdapterWidget extends BaseAdapter implements View.OnClickListener {
    Context context;
    int textViewResourceId;
    ArrayList<PgmFromCameraModel> pgms;
    /**
     * Thirty-four slots shared by every instance; getView reads and writes them by row position,
     * while getStoredPgmsFromSite sets them by model id plus one, and an index of 34 or more
     * throws ArrayIndexOutOfBoundsException.
     */
    public static boolean[] selected = new boolean[34];
    private LayoutInflater mInflater;
    private View.OnClickListener editListener;
    private View.OnClickListener chooseListener;
    private boolean fromVOD;
    private RequestQueue queue;
    ArrayList<PgmFromCameraModel> selectedPgms;

    public PGMListAdapterWidget(Context context, int textViewResourceId,
                                ArrayList<PgmFromCameraModel> objects,
                                ArrayList<PgmFromCameraModel> pgmsFromWidgetDB,
                                View.OnClickListener chooseListener,
                                boolean fromVOD) {
        this.context = context;
        this.fromVOD = fromVOD;
        this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.textViewResourceId=textViewResourceId;
        this.chooseListener = chooseListener;
        this.pgms = objects;
        this.selectedPgms = pgmsFromWidgetDB;
        getStoredPgmsFromSite();
    }

    @Override
    public int getCount() {
        if (pgms == null) return 0;
        else
            return pgms.size();
    }

    @Override
    public Object getItem(int position) {
        return pgms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // convertView is never reused, so each call builds a new row and attaches new listeners,
        // and no listener from another row carries over.
        final View viewObjectRow = mInflater.inflate(textViewResourceId,null);
        final CheckBox settings_pgm_cb = (CheckBox) viewObjectRow.findViewById(R.id.pgm_selected);
        // Set before the change listener is attached further down, so restoring the stored state
        // does not trigger the nine-item check.
        settings_pgm_cb.setChecked(selected[position]);

        CheckBox cb_config = ((CheckBox) viewObjectRow.findViewById(R.id.pgm_config_cb));

        TextView pgmNum = (TextView) viewObjectRow.findViewById(R.id.PGM_Num);
        TextView pgmLabel = (TextView) viewObjectRow.findViewById(R.id.PGM_label);
        GifTextView progressBar = (GifTextView) viewObjectRow.findViewById(R.id.settings_pgm_progressBar);
        View rl = viewObjectRow.findViewById(R.id.btn_lay);
        rl.setVisibility(View.GONE);

        // Indexes above 31 are numbered as I/O from 1 (index 32 shows "I/O 1:"), the rest as
        // 1-based PGMs (index 0 shows "PGM 1:").
        if (pgms.get(position).getIndex() > 31)
            pgmNum.setText("I/O "+(pgms.get(position).getIndex()-31) + ":");
        else
            pgmNum.setText("PGM "+(pgms.get(position).getIndex()+1) + ":");
        pgmLabel.setText(pgms.get(position).getLabel());
        progressBar.setVisibility(View.GONE);

        // Same view id as settings_pgm_cb, so this is the same checkbox.
        final CheckBox toolbarCb = (CheckBox) viewObjectRow.findViewById(R.id.pgm_selected);
        toolbarCb.setOnClickListener(chooseListener);
        toolbarCb.setVisibility(View.VISIBLE);

        toolbarCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                selected[position] = isChecked;
                int count = updateTrueCounter();
                // Nine set slots means this check pushed the count from eight to nine, so the slot
                // and checkbox are reverted; setChecked(false) calls this listener again, which
                // only recounts.
                if (count==9) {
                    selected[position] = false;
                    buttonView.setChecked(false);
                    Toast.makeText(PGMListAdapterWidget.this.context, TranslationManager.getString(R.string.alert_max_pgm), Toast.LENGTH_LONG).show();
                }
            }
        });
        return viewObjectRow;
    }

    /**
     * Counts set slots across the whole shared array, stopping early at nine, so the result is
     * between 0 and 9.
     */
    private int updateTrueCounter() {
        int count = 0;
        for (boolean b : selected) {
            if(b) count++;
            if (count==9) break;
        }
        return count;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Matches on getId rather than equals and skips elements that are not PgmFromCameraModel.
     */
    private boolean contains(CopyOnWriteArrayList field, final PgmFromCameraModel item) {
        final Iterator<Object> it = field.iterator();
        while (it.hasNext()) {
            final Object next = it.next();
            if (next instanceof PgmFromCameraModel && ((PgmFromCameraModel) next).getId() == item.getId()) {
                return true;
            }
        }
        return false;
    }


    /**
     * A null list leaves the array untouched, and slots already set are never cleared here; a
     * stored model with id 3 sets slot 4.
     */
    private void getStoredPgmsFromSite() {
        if(selectedPgms == null) return;
        for (int i = 0; i < selectedPgms.size(); i++) {
            selected[selectedPgms.get(i).getId() + 1] = true;
        }
    }

    /**
     * The array is static, so this clears selections seen by every adapter instance.
     */
    public static void clearSelections() {
        if(selected != null) {
            for(int i = 0; i < selected.length; i++) selected[i]=false;
        }
    }
}
