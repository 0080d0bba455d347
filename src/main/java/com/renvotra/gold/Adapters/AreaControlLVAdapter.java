/*
 * Binds AreaControlModel items to rows that show the area name, the open-zone count and a state
 * indicator button. States 0 to 3 pick an image level on the drawable that was saved in the
 * button's tag when the row was inflated; state 5 swaps in a flashing frame animation. Tapping the
 * indicator sends a local broadcast with the row position, the button's screen position and the
 * area id, so a receiver elsewhere can place its own popup.
 */
package com.renvotra.gold.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renvotra.gold.Models.AreaControlModel;
import com.renvotra.gold.R;

import java.util.ArrayList;

public class AreaControlLVAdapter extends ArrayAdapter<AreaControlModel> {


    /**
     * Holds only the most recently started animation; each row in state 5 overwrites it.
     */
    private AnimationDrawable frameAnimation;
    private Context context;

    public AreaControlLVAdapter(Context context, int textViewResourceId, ArrayList<AreaControlModel> items) {
        super(context, textViewResourceId, items);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.top_area_control_summary, null);
            ImageButton indication = (ImageButton) view.findViewById(R.id.level_area_control_indication);
            // Saves the layout's first drawable in the button's tag, keyed by the button's id, so
            // it can be put back after state 5 has replaced it. This runs only at inflation, so
            // the tag never holds the animation.
            indication.setTag(R.id.level_area_control_indication, indication.getDrawable());
        }


        final AreaControlModel item = getItem(position);


        if (item != null) {

            TextView area_title = (TextView) view.findViewById(R.id.area_title);
            TextView zones_status = (TextView) view.findViewById(R.id.zones_status);

            final ImageButton level_area_control_indication = (ImageButton) view.findViewById(R.id.level_area_control_indication);

            area_title.setText(item.getAreaName());
            // Exactly one open zone uses the singular string; any other count, 0 included, uses
            // the plural, e.g. 3 gives "3 " plus the plural text.
            zones_status.setText(item.getOpenZonesCount() == 1 ? item.getOpenZonesCount() + " " + context.getString(R.string.area_control_dialog_zone_open) :
                    item.getOpenZonesCount() + " " + context.getString(R.string.area_control_dialog_zones_open));

            // Restores the saved drawable before setting a level, since a recycled row may still
            // show the animation from a state-5 area.
            if (item.getAreaState() >= 0 && item.getAreaState() <= 3) {
                level_area_control_indication.setImageDrawable((Drawable) level_area_control_indication.getTag(R.id.level_area_control_indication));
            }
            // States 1 and 2 share level 2. State 4 and values outside 0 to 5 leave whatever
            // drawable and level the recycled row had.
            switch (item.getAreaState()) {
                case 0:
                    level_area_control_indication.setImageLevel(1);
                    break;
                case 1:
                    level_area_control_indication.setImageLevel(2);
                    break;
                case 2:
                    level_area_control_indication.setImageLevel(2);
                    break;
                case 3:
                    level_area_control_indication.setImageLevel(3);
                    break;
                case 5:
                    level_area_control_indication.setImageResource(R.drawable.flashing_alarm_icon_anim);
                    // The cast needs the flashing resource to be a frame animation; any other
                    // drawable type throws here.
                    frameAnimation = (AnimationDrawable) level_area_control_indication.getDrawable();
                    frameAnimation.start();
                    break;
            }


            // Any row not in state 5 stops its own animation, if it still shows one.
            if (item.getAreaState() != 5 && level_area_control_indication.getDrawable() instanceof AnimationDrawable) {
                ((AnimationDrawable) level_area_control_indication.getDrawable()).stop();
            }

            // The listener is set again on each bind, so it captures this row's current position
            // and item.
            level_area_control_indication.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int[] xyPos = new int[2];
                    level_area_control_indication.getLocationOnScreen(xyPos);

                    // The action string and extra keys must match what the receiver registers and
                    // reads.
                    Intent intent = new Intent("areaControlMoreButtonOnItemClicked");
                    intent.putExtra("position", position);
                    intent.putExtra("alertXPosition", xyPos[0]);
                    intent.putExtra("alertYPosition", xyPos[1]);
                    intent.putExtra("areaId", item.getAreaId());
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                }
            });

        }

        return view;
    }
}
