/*
 * RecyclerView version of the thumbnail strip. It hides the camera at index currentLayout by
 * keeping a parallel hidden array and mapping each adapter position to the matching index in
 * items. Clicks are forwarded to an AdapterView.OnItemClickListener with that index, not the
 * adapter position, so the listener can read items directly.
 */
package com.renvotra.gold.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.R;

import java.util.ArrayList;

public class ThumbnailsHorizontalAdapter extends RecyclerView.Adapter<ThumbnailsHorizontalAdapter.ViewHolder> {

    AdapterView.OnItemClickListener onItemClickListener;
    ArrayList<CameraFromSwanModel> items = null;
    /**
     * Only allocated when the list is non-empty. getRealPosition and hide index it without a null
     * check.
     */
    boolean[] hidden = null;
    private Context context;
    private int currentVodPositionToHide;


    public ThumbnailsHorizontalAdapter(Context context, int textViewResourceId,
                                       ArrayList<CameraFromSwanModel> listItems,
                                       int currentLayout
    ) {
        this.context = context;
        items = listItems;
        currentVodPositionToHide = currentLayout;
        // For example, 3 items with currentLayout 0 give hidden = [true, false, false] and an item
        // count of 2.
        if (items.size() > 0) {
            hidden = new boolean[items.size()];
            for (int i = 0; i < items.size(); ++i)
                hidden[i] = i == currentLayout;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the item layout's root layout parameters are not applied.
        return new ViewHolder(vi.inflate(R.layout.thumnbails_item_for_horizontal, null));
    }

    /**
     * Must be called before any row is clicked, because the click handler uses the field without
     * checking it.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        View v = holder.view;
        // Converted to the index in items once, so the bitmap, the label and the index passed to
        // the click listener all refer to the same camera.
        final int finalPosition = getRealPosition(position);
        final CameraFromSwanModel item = items.get(finalPosition);
        if (item != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // There is no AdapterView to pass, so the parent argument is null and the
                    // view's own id is used as the row id.
                    onItemClickListener.onItemClick(null, view, finalPosition, view.getId());
                }
            });
            RelativeLayout rl = v.findViewById(R.id.vod_camera_tn);
            ((ImageView) rl.findViewById(R.id.activity_thumbnale_camera)).setImageBitmap(item.getBitmap(false));
            ((TextView) v.findViewById(R.id.cam_label_text)).setText(item.getModuleName());
            v.findViewById(R.id.asdf).setVisibility(View.GONE);

            // If the current camera is ever bound, hide marks it and redraws the whole list.
            if (finalPosition == currentVodPositionToHide) {
                hide(finalPosition);
            }
            Log.d("adapter change", "notified" + item.getZoneName());
        }

        Log.d("adapter change", "view returned");
    }

    @Override
    public int getItemCount() {
        // The count of visible items. Bound positions range from 0 to this value minus one, and
        // getRealPosition maps each one back.
        return items.size() - getHiddenCount();
    }

    private int getHiddenCount() {
        int count = 0;
        if (items.size() > 0) {// number of hidden items
            for (int i = 0; i < items.size(); ++i) {
                if (hidden != null && hidden[i])
                    ++count;
            }
        }
        return count;
    }

    /**
     * Sets the flag and redraws everything, so the item count and the position mapping are
     * recomputed together.
     */
    public void hide(int position) {
        hidden[position] = true;
        notifyDataSetChanged();
    }

    // maps a visible position to its index in items, skipping hidden entries
    public int getRealPosition(int position) {

        // Scans items from the start and counts down the requested position on each visible entry,
        // stopping once it drops below zero. realPosition then holds the index of that visible
        // entry. With hidden [false, true, false, false], position 1 passes index 0, skips index
        // 1, stops at index 2 and returns 2. Past the visible count it ends at the last index.
        int realPosition = -1;
        for (int i = 0; i < items.size() && position >= 0; i++) {
            if (!hidden[i])
                --position;
            ++realPosition;
        }
        return realPosition;
    }

    private int getHiddenCountUpTo(int location) {
        if (location == items.size()) location--;
        int count = 0;
        for (int i = 0; i <= location; ++i)
            if (hidden != null && hidden[i])
                ++count;
        return count;
    }


    /**
     * Holds only the inflated root view. onBindViewHolder looks up the child views on every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View view;

        public ViewHolder(View v) {
            super(v);
            view = v;
        }
    }
}
