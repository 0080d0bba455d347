/*
 * Grid adapter for camera thumbnails that leaves out the camera whose index equals currentLayout.
 * A parallel hidden array marks the left-out indices. getCount subtracts them, and getRealPosition
 * turns a visible position into an index in items by stepping past hidden entries. getItem and
 * getItemId return fixed placeholders, so callers work from positions only.
 */
package com.renvotra.gold.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvotra.gold.Models.CameraFromSwanModel;
import com.renvotra.gold.R;

import java.util.ArrayList;

public class ThumbnailsGridAdapter extends BaseAdapter {

    AdapterView.OnItemClickListener onItemClickListener;
    ArrayList<CameraFromSwanModel> items = null;
    /**
     * Stays null for an empty list. The counting helpers check for that, but hide does not.
     */
    boolean[] hidden = null;
    private Context context;
    private int currentVodPositionToHide;


    public ThumbnailsGridAdapter(Context context, int textViewResourceId,
                                 ArrayList<CameraFromSwanModel> listItems,
                                 int currentLayout
    ) {
        this.context = context;
        items = listItems;
        currentVodPositionToHide = currentLayout;
        // For example, 4 items with currentLayout 1 give hidden = [false, true, false, false], so
        // getCount returns 3.
        if (items.size() > 0) {
            hidden = new boolean[items.size()];
            for (int i = 0; i < items.size(); ++i)
                hidden[i] = i == currentLayout;
        }
    }

    @Override
    public int getCount() {
        return items.size() - getHiddenCount();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored and a new row is inflated on every call.
        View view = vi.inflate(R.layout.thumnbails_item_for_horizontal, null);

        int finalPosition = getRealPosition(position);
        final CameraFromSwanModel item = items.get(finalPosition);
        if (item != null) {
            RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.vod_camera_tn);
            ((ImageView) rl.findViewById(R.id.activity_thumbnale_camera)).setImageBitmap(item.getBitmap(false));
            ((TextView) view.findViewById(R.id.cam_label_text)).setText(item.getModuleName());
            view.findViewById(R.id.asdf).setVisibility(View.GONE);

            // Marks the current camera hidden if it is ever bound, which also triggers a redraw
            // through hide.
            if (finalPosition == currentVodPositionToHide) {
                hide(finalPosition);
            }
            Log.d("adapter change", "notified" + item.getZoneName());
        }

        Log.d("adapter change", "view returned");
        return view;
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
     * Requires a non-empty list, since hidden is only allocated then. It redraws so getCount and
     * the position mapping take the change into account.
     */
    public void hide(int position) {
        hidden[position] = true;
        notifyDataSetChanged();
    }

    // maps a visible position to its index in items, skipping hidden entries
    public int getRealPosition(int position) {

        // Starts from the visible position and moves one step right for each hidden entry at or
        // before it, taking extra steps when it lands on another hidden index. With hidden [false,
        // true, false, false], position 1 has one hidden entry up to it and maps to 2, while
        // position 0 maps to 0.
        int realPosition = position, hiddenUpTo = getHiddenCountUpTo(position);
        for (int i = 0; i < hiddenUpTo; ++i) {
            ++realPosition;
            if (hidden[realPosition])
                --i;
        }
        return realPosition;
    }

    private int getHiddenCountUpTo(int location) {
        // Clamps a position equal to the list size to the last index, so the loop stays inside
        // hidden.
        if (location == items.size()) location--;
        int count = 0;
        for (int i = 0; i <= location; ++i)
            if (hidden != null && hidden[i])
                ++count;
        return count;
    }
}
