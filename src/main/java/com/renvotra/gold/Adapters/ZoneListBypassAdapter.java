package com.renvotra.gold.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renvotra.gold.Interfaces.IPanel;
import com.renvotra.gold.R;
import com.renvotra.gold.ViewFlipperCleanupOnHome;
import com.renvotra.gold.Zone;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Lists the enabled, bypassable zones and lets the user toggle bypass on each row. Which rows are
 * visible is set by a bit mask built from the FILT_ flags.
 */
public class ZoneListBypassAdapter extends BaseAdapter {
	
	public static int FILT_OPEN = 1;  //display those that are open
	public static int FILT_CLOSED = 2; //display those that are closed
	public static int FILT_BYPASSED = 4; //display those that are bypassed
	/**
	 * Each flag is its own bit so flags can be OR-ed together; FILT_ALL is 7.
	 */
	public static int FILT_ALL = FILT_OPEN | FILT_CLOSED | FILT_BYPASSED;  //display all
	
	private int filter_mask = FILT_ALL;
	
	private final int mResource;
	private final LayoutInflater mInflater;
	private CopyOnWriteArrayList<Zone> listDisplay; //list of zones that are actually being displayed.  A subset of listBase
	private final CopyOnWriteArrayList<Zone> listBase; //list of all bypassable zones
	private final ViewFlipperCleanupOnHome vfBypassFlipperNavigatorWidgit;
    	
	public ZoneListBypassAdapter(Context context, int textViewResourceId, CopyOnWriteArrayList<Zone> objects, ViewFlipperCleanupOnHome vfBypassFlipperNavigatorWidgit) {
        // Cache the LayoutInflate to avoid asking for a new one each time.
		mResource = textViewResourceId;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        this.vfBypassFlipperNavigatorWidgit = vfBypassFlipperNavigatorWidgit;

        //Build the Base list as a subset of the zone list
        //It is all the zones that are enabled and can be bypassed
        listBase = new CopyOnWriteArrayList<Zone>();
        // The base list is taken only once, here, so zones that later become enabled or bypassable
        // never appear in this adapter.
        for( Zone zn : objects ) if( zn.enabled() && zn.bypassable() ) listBase.add(zn);

        //build initial display list
        buildDisplayList();
	}
	
	
	@Override
	public int getItemViewType( int position ) {
		//all items are same type!
		return 0;
	}
	@Override
	public int getViewTypeCount() {
		//all items are same type!
		return 1;  //1, and position 0
	}

	/**
	 * Rebuilds the filtered list first so the rows match current open and bypass state before the
	 * view refreshes.
	 */
	@Override
	public void notifyDataSetChanged(){
		this.buildDisplayList();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if( listDisplay == null ) return 0;
		return this.listDisplay.size();
	}

	@Override
	public Object getItem(int position) {
		if( listDisplay == null ) return null;
		if( listDisplay.size() == 0 ) return null;
		return listDisplay.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions in the filtered list, so they shift whenever the filter or any zone's
		// state changes.
		return position;
	}
	
	/**
	 * A zone is shown if it matches any set flag, and continue stops it being added twice. With
	 * mask 5 (open plus bypassed), open zones show, and closed ones show only if bypassed. Returns
	 * false only when there is no base list.
	 */
	private boolean buildDisplayList(){
		
		//if there is no base list, nothing can be displayed
		if( this.listBase == null ) return false;
		
		//generate display list, watching the filter
		this.listDisplay = new CopyOnWriteArrayList<Zone>();
		for( Zone zn : this.listBase){
			if( (this.filter_mask & FILT_OPEN) == FILT_OPEN ) if( zn.open() ) { listDisplay.add(zn); continue; }
			if( (this.filter_mask & FILT_CLOSED) == FILT_CLOSED ) if( !zn.open() ) { listDisplay.add(zn); continue; }
			if( (this.filter_mask & FILT_BYPASSED) == FILT_BYPASSED ) if( zn.bypassed() ) { listDisplay.add(zn); continue; }	
		}
		
		return true;
	}
	
	/**
	 * Returns the mask now in force, not the previous one.
	 */
	public int setViewType(int new_filter_mask){
		this.filter_mask = new_filter_mask;
		boolean ret = this.buildDisplayList();
		if( ret ) this.notifyDataSetChanged();
		return this.filter_mask;
	}
	
	public int getViewType(){
		return this.filter_mask;
	}
	
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;   //cached child views of the row
		
		if( v == null ){
			v = mInflater.inflate(mResource, null);
			holder = new ViewHolder();
			holder.zoneName = (TextView)v.findViewById(R.id.tvZoneName_for_bypass);
			holder.zoneStatus = (TextView)v.findViewById(R.id.tvZoneStatus);
			holder.bypassed = (CheckBox)v.findViewById(R.id.checkBypassed);
			// This fires on user taps and also on setChecked during binding. Comparing with
			// bypassed() means binding never sends a bypass command; only a real change does.
			holder.bypassed.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Zone zn = (Zone)buttonView.getTag();
					boolean checked = buttonView.isChecked();
				    if(checked){
				    	if( !zn.bypassed() ){
                            Log.d("Zone BYPASS On " + zn.label(), "");
                            ((IPanel)zn.getPanel()).setZoneBypass(new Zone[]{zn},true);
					    	notifyDataSetChanged();
				    	}
	
				    }else{
				    	if( zn.bypassed() ){
                            Log.d("Zone BYPASS Off " + zn.label(), "");
                            ((IPanel)zn.getPanel()).setZoneBypass(new Zone[]{zn},false);
					    	notifyDataSetChanged();
				    	}
				    }
				}
			});

            v.setOnClickListener(
                    new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            // Tapping a row anywhere except its checkbox shows the flipper's first
                            // child.
                            vfBypassFlipperNavigatorWidgit.setDisplayedChild(0);
                        }
                    }
            );

			v.setTag(holder);
		}else{
			holder = (ViewHolder)v.getTag();
		}
		
		//request position from overall listDisplay...
		final Zone zn = (Zone) this.getItem(position);
		
		// The tag must be set before setChecked. A recycled row's listener reads the tag and would
		// otherwise act on the zone the row showed before.
		holder.bypassed.setTag( zn );
		holder.zoneName.setText( zn.label() );
        holder.bypassed.setChecked( zn.bypassed()  );
        if( zn.bypassed() ) holder.bypassed.setText( R.string.Bypassed );
        else holder.bypassed.setText(R.string.clickToBypass);
        holder.zoneStatus.setText(zn.open() ? R.string.Open : R.string.Closed);
		return v;
	}
	
    static class ViewHolder {
        protected TextView zoneName;
        protected CheckBox bypassed;
        protected TextView zoneStatus;
    }
}
