/*
 * Runs a draggable RecyclerView adapter that hands creating, binding and counting to one of two
 * inner adapters, chosen by a static flag shared across instances: the IP-module adapter when set,
 * otherwise the HD78 adapter. Binding calls the superclass first and then the chosen delegate.
 * Moving an item swaps two entries in the stored PGM list of the site model read from the database
 * and writes the result back for the current site.
 */
package com.renvotra.gold.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvotra.gold.DraggableListAdapter.DraggableListAdapter;
import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Managers.RuntimeStatusManager;
import com.renvotra.gold.Models.SitesFromDbModel;
import com.renvotra.gold.Pgm;
import com.renvotra.gold.Serials.Config_PGM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PgmAdapterSwitchHorizontal extends DraggableListAdapter<PGMListAdapterIPModuleHorizontal.ViewHolder> {
    /**
     * Read on every create, bind and count, so changing it through the setter affects all
     * instances at once.
     */
    private static boolean ipModuleOnSite;
    public static boolean pgmPlus;
    private List<Config_PGM> mListBase;
    private Context mContext;
    private final Resources mResources;
    private final int mResource;
    private final LayoutInflater mInflater;
    private View.OnClickListener editListener;
    private View.OnClickListener onClickListener;
    private View.OnClickListener chooseListener;
    private boolean fromVOD;
    private Config_PGM [] mPgmCfgListMaster;
    private PgmAdapterForHD78Horizontal pgmAdapterForHD78Horizontal;
    private PGMListAdapterIPModuleHorizontal pgmListAdapterIPModuleHorizontal;
    private final List<Pgm> mObjects;

    @Override
    public PGMListAdapterIPModuleHorizontal.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(ipModuleOnSite) {
            return pgmListAdapterIPModuleHorizontal.onCreateViewHolder(parent, viewType);
        }
        else {
            return pgmAdapterForHD78Horizontal.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(PGMListAdapterIPModuleHorizontal.ViewHolder holder, int position) {
        // The superclass bind runs before the delegate fills the row.
        super.onBindViewHolder(holder, position);
        if(ipModuleOnSite) {
            pgmListAdapterIPModuleHorizontal.onBindViewHolder(holder, position);
        }
        else {
            pgmAdapterForHD78Horizontal.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        if(ipModuleOnSite) {
            // Without an IP-module adapter one is built here with an empty CopyOnWriteArrayList,
            // but only when the area control summary has at least one original area; otherwise the
            // count is 0. The new adapter is kept in the field and reused later.
            return pgmListAdapterIPModuleHorizontal!=null? pgmListAdapterIPModuleHorizontal.getItemCount(): RuntimeStatusManager.getInstance().getAreaControlSummary() == null || RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal() == null || RuntimeStatusManager.getInstance().getAreaControlSummary().getAreasTheOriginal().size() <= 0 ? 0: (pgmListAdapterIPModuleHorizontal = new PGMListAdapterIPModuleHorizontal(mContext, mResource, new CopyOnWriteArrayList(), mPgmCfgListMaster, editListener, chooseListener, fromVOD, this)).getItemCount();
        }
        else {
            // This count comes from the HD78 adapter's parsing of the stored PGM list.
            return pgmAdapterForHD78Horizontal.getItemCount();
        }
    }


    public static boolean isIpModuleOnSite() {
        return ipModuleOnSite;
    }

    public static void setIpModuleOnSite(boolean ipModuleOnSite) {
        PgmAdapterSwitchHorizontal.ipModuleOnSite = ipModuleOnSite;
    }

    public PgmAdapterSwitchHorizontal(Context context, int resource, List<Pgm> objects, Config_PGM[] PgmCfgListMaster, View.OnClickListener editListener, View.OnClickListener chooseListener, boolean fromVOD) {
        mContext = context;
        mResources = mContext.getResources();
        mResource = resource;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.editListener =  editListener;
        this.chooseListener = chooseListener;
        this.fromVOD =  fromVOD;
        mPgmCfgListMaster =  PgmCfgListMaster;
        mObjects =  objects;
        // Built only for a non-empty list with a non-null first element; otherwise getItemCount
        // may create it later.
        if(objects!=null && objects.size() >0 && objects.get(0) != null)
            pgmListAdapterIPModuleHorizontal = new PGMListAdapterIPModuleHorizontal(mContext, resource, objects, PgmCfgListMaster, editListener, chooseListener, fromVOD, this);
        // The HD78 delegate is always built, using the shared queue from RuntimeStatusManager.
        pgmAdapterForHD78Horizontal = new PgmAdapterForHD78Horizontal(context, resource, RuntimeStatusManager.getInstance().getQueue());
    }

    @Override
    public List getItems() {
        return mObjects;
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // The superclass moves the item first; the new order is then saved.
        super.onItemMoved(fromPosition, toPosition);
        updateDb(fromPosition, toPosition);
    }

    /**
     * Swaps rather than shifts, so moving from 0 to 2 on [4, 7, 9] stores [9, 7, 4]; the swap runs
     * only when from is not negative and to is below the list size, and the stored PGM string is
     * written for the current site id.
     */
    synchronized void updateDb(int from, int to) {
        SitesFromDbModel sd = InsightBaseActivity.extractInitialDataFromDB();
        ArrayList<Integer> storedPgmList = sd.getStoredPgmList();
        if(storedPgmList != null) {
            if (from >= 0 && to < storedPgmList.size()) {
                Collections.swap(storedPgmList, from, to);
                sd.setStoredPgmList(storedPgmList);
                InsightBaseActivity.dataSource.updateChosenPGMs(sd.getStoredPGMs(),
                        RuntimeStatusManager.getInstance().getSiteLoginOneSiteSwanData().getId());
            }
        }
    }


}
