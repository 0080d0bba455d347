/*
 * Shows, in a list view, each enabled zone that is in alarm now or has an alarm in memory, paired
 * with the area whose zone list it was found in. The constructor stores the area list and a row
 * height in pixels, then calls Refresh, which rebuilds the list of pairs by walking each area's
 * zones. notifyDataSetChanged is overridden to call Refresh first, so the list is rebuilt before
 * rows are bound again. getView fills a recycled or new row with the zone label and a status
 * string: "in alarm" wins over "in memory".
 */
package com.renvotra.gold.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvotra.gold.Area;
import com.renvotra.gold.R;
import com.renvotra.gold.Zone;

import java.util.concurrent.CopyOnWriteArrayList;

public class AlarmInMemoryAdapter extends BaseAdapter 
{

	private final CopyOnWriteArrayList<Zone> mZones;
	private final CopyOnWriteArrayList<Area> mAreas;
	private CopyOnWriteArrayList<ZoneAreaSpan> mZonesInAlarm;
	private final int mResource;
	private final LayoutInflater mIinflater;
	private int mcAreasEnabled;
	private int mPixels;	
	
	
	/**
	 * Constructor
	 * @param context
	 * @param resource - list item resource id
	 * @param zones - zones list
	 * @param areas - areas list
	 * @param cAreasEnabled 
	 */
	public AlarmInMemoryAdapter (Context context, int resource, CopyOnWriteArrayList<Zone> zones, CopyOnWriteArrayList<Area> areas, int cAreasEnabled)
	{
		mResource = resource;
		mIinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mZones = zones;
		mAreas = areas;
		mcAreasEnabled = cAreasEnabled;
		float scale = context.getResources().getDisplayMetrics().density;
		// Converts 30 dp to pixels, rounding half up; at density 2.0 this gives (int)(60 + 0.5) =
		// 60.
		mPixels = (int) (30 * scale + 0.5f);
		
		Refresh();		
	}
	
	
	/***
	 * Refresh zones in alarm list
	 */
	private void Refresh ()
	{
		try
		{
			// A new list replaces the old one on each call. A zone listed under two areas gets one
			// entry per area, in area order and then zone order.
			mZonesInAlarm = new CopyOnWriteArrayList<ZoneAreaSpan>();
			
			for (Area area : mAreas)
				for (Zone zone : area.zones())
					if (zone.enabled() == true && (zone.inAlarm() == true || zone.alarmInMemory() == true))
						mZonesInAlarm.add(new ZoneAreaSpan(zone, area));
		}
		catch (Exception e)
		{
			// If the walk throws partway, the list keeps the pairs added so far and the exception
			// is only printed.
			e.printStackTrace();
		}
		
		// Calls the base class directly, because calling the overridden notifyDataSetChanged here
		// would call Refresh again without end.
		super.notifyDataSetChanged();
	}
	
	
	@Override
	public void notifyDataSetChanged() 
	{		
		Refresh();
		super.notifyDataSetChanged();	    	   	
	}



	@Override
	public int getCount() 
	{		
		return mZonesInAlarm.size();
	}

	
	@Override
	public Object getItem(int position) 
	{		
		return mZonesInAlarm.get(position);				
	}

	
	@Override
	public long getItemId(int position) 
	{		
		// The id is the position, so ids change whenever Refresh reorders or drops entries.
		return position;
	}
	

	@Override
	public View getView(int position, View v, ViewGroup parent) 
	{	
		ZoneAreaSpan zone;
		TextView temp;
		RelativeLayout.LayoutParams lp;				
		
		if (v == null)		
			v = mIinflater.inflate(mResource, null);					
		
		zone = (ZoneAreaSpan)getItem(position);
		
		temp = (TextView) v.findViewById(R.id.tvZoneName);
		
		// The fixed row height is applied only when more than one area is enabled; otherwise the
		// layout's own height is kept.
		if (mcAreasEnabled > 1)
		{
			lp = (RelativeLayout.LayoutParams) temp.getLayoutParams();
			lp.height = mPixels;
			temp.setLayoutParams(lp);			
		}
			
		temp.setText(zone.label());			
		
		// If the zone has left both states since the last Refresh, neither branch runs and the
		// status text stays as the recycled row had it.
		if (zone.inAlarm() == true)
			((TextView) v.findViewById(R.id.tvZoneStatus)).setText(R.string.inalarm);
		else if (zone.alarmInMemory() == true)
			((TextView) v.findViewById(R.id.tvZoneStatus)).setText(R.string.wasinalarm);					
		
		return v;
	}
	
	/**
	 * A span that represents a single zone that is in alarm, and to which area it belongs.
	 */
	private class ZoneAreaSpan
	{
		private Zone mZone;
		private Area mArea;
		
		public ZoneAreaSpan (Zone zone, Area area)
		{
			mZone = zone;
			mArea = area;
		}		
		
		/**
		 * @return - Zone label
		 */
		public String label ()
		{
			return mZone.label();
		}		
		
		/**
		 * @return - Area label
		 */
		public String areaLabel ()
		{
			return mArea.getLabel();
		}
		
		/**
		 * @return - true if in alarm
		 */
		public boolean inAlarm ()
		{
			return mZone.inAlarm();
		}		
		
		
		/**
		 * @return - true if in alarm in memory
		 */
		public boolean alarmInMemory ()
		{
			return mZone.alarmInMemory();
		}
	}

}
