/*
 * Feeds a ListView by forwarding to a PGMListAdapterIPModule only while a static flag shared by
 * every instance is set; otherwise it reports zero rows. If the delegate's getView throws, the
 * flag is recomputed from TabMainPanel.getPGMEnabledCamera(false), the list is refreshed when that
 * returns false, and an empty View is returned for the row.
 */
package com.renvotra.gold.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renvotra.gold.Interfaces.TAction;
import com.renvotra.gold.Pgm;
import com.renvotra.gold.Serials.Config_PGM;
import com.renvotra.gold.TabMainPanel;

import java.util.List;

public class PgmAdapterSwitchVertical extends BaseAdapter {
    /**
     * Static, so every instance switches together when the setter or getView changes it.
     */
    private static boolean ipModuleOnSite;
    public static boolean pgmPlus;
    private List<Config_PGM> mListBase;
    private Context mContext;
    private final Resources mResources;
    private final int mResource;
    private final LayoutInflater mInflater;
    private TAction<Pgm> editListener;
    private boolean fromVOD;
    private Config_PGM [] mPgmCfgListMaster;
    private PGMListAdapterIPModule pgmListAdapterIPModule;
    private final List<Pgm> mObjects;
    boolean[] selected = new boolean[34];

    public PgmAdapterSwitchVertical(Context mContext, int mResource, List<Pgm> mObjects, Config_PGM [] pgmCfgListMaster, TAction<Pgm> editListener, View.OnClickListener chooseListener, boolean fromVOD) {
        this.mContext = mContext;
        this.mResources = mContext.getResources();
        this.mResource = mResource;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.editListener = editListener;
        this.fromVOD = fromVOD;
        this.mPgmCfgListMaster = pgmCfgListMaster;
        this.mObjects = mObjects;
            // The delegate is built on every construction, whatever the flag's value.
            pgmListAdapterIPModule = new PGMListAdapterIPModule(mContext, mResource, mObjects, pgmCfgListMaster, editListener, chooseListener, fromVOD, this);

    }

    @Override
    public int getCount() {
        if(ipModuleOnSite) {
            return pgmListAdapterIPModule.getCount();
        }
        else {
            // Zero rows means a ListView does not call getView while the flag is clear.
            return 0;
        }
    }


    public static boolean isIpModuleOnSite() {
        return ipModuleOnSite;
    }

    public static void setIpModuleOnSite(boolean ipModuleOnSite) {
        PgmAdapterSwitchVertical.ipModuleOnSite = ipModuleOnSite;
    }

    @Override
    public Object getItem(int i) {
        // When the flag is clear this returns a boxed 0, not a model.
        if(ipModuleOnSite) {
            return pgmListAdapterIPModule.getItem(i);
        }
        else
            return 0;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(ipModuleOnSite) {
            try {
                return pgmListAdapterIPModule.getView(position, convertView, parent);
            } catch (Exception e) {
                e.printStackTrace();
                // Assigned through this but static, so the new value applies to all instances.
                this.ipModuleOnSite = TabMainPanel.getPGMEnabledCamera(false);
                if(!TabMainPanel.getPGMEnabledCamera(false)) {
                    notifyDataSetChanged();
                }
                // An empty placeholder View stands in for the row that failed to build.
                return new View(mContext);
            }
        }
        else
            return convertView;
    }

    /**
     * Forwards to the delegate, which the constructor always creates.
     */
    public void resetChecked() {
        if (pgmListAdapterIPModule != null)
        pgmListAdapterIPModule.resetChecked();
    }
}
