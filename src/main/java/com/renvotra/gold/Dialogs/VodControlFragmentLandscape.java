/*
 * Builds a control panel view with a thumbnail list and re-arranges it when the screen orientation
 * changes. onCreateView picks one of two layouts depending on whether the device has hardware Back
 * and Home keys, keeps the inflated root in mainView and labels the status button.
 * onConfigurationChanged later reads that same mainView, so it relies on onCreateView having run
 * first.
 */
package com.renvotra.gold.Dialogs;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.renvotra.gold.InsightBaseActivity;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.R;

public class VodControlFragmentLandscape extends Fragment {

    /** The activity this fragment is attached to. */
    androidx.fragment.app.FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

    /**
     * Root of the inflated layout; it is null until onCreateView runs, and onConfigurationChanged
     * dereferences it without a check.
     */
    View mainView = null;
    public VodControlFragmentLandscape() {
    }
    /**
     * Thumbnail list looked up from the inflated layout; it is set in onCreateView.
     */
    RecyclerView recyclerView = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // When both hardware keys are present the standard layout is used; if either is missing,
        // the device is treated as having on-screen soft keys and the alternate layout is
        // inflated.
        if(KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK) && KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME)
            ) {
            mainView = inflater.inflate(R.layout.vod_control_fragment, container, false);//set layout for landscape mode
        } else {
            mainView = inflater.inflate(R.layout.vod_control_frament_softkey, container, false);//set layout for landscape mode in case the device has softkey
        }
        recyclerView = (RecyclerView) mainView.findViewById(R.id.lv_thumbnails_from_vod);

        TextView tvStatusBtn = (TextView) mainView.findViewById(R.id.cms_btn_label);
        // The label text comes from TranslationManager rather than straight from resources, looked
        // up with the panic string id.
        tvStatusBtn.setText(TranslationManager.getString(R.string.panic));

        return  mainView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs when the hosting activity receives configuration changes without being recreated.
        // Landscape hides the second separator, removes the button row's margins and moves the
        // title down by 219 dp at once; any other orientation reverses this, with a 5 dp top
        // margin and a zero offset.
        if( newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE) {
            mainView.findViewById(R.id.vod_seperator_2).setVisibility(View.GONE);
            RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) mainView.findViewById(R.id.vod_btn_lay).getLayoutParams();
            // The params object is changed in place, so it is set back on the view so that layout
            // picks up the new margins.
            parms.setMargins(0,0,0,0);
            mainView.findViewById(R.id.vod_btn_lay).setLayoutParams(parms);
            // A zero duration applies the translation immediately instead of animating it.
            mainView.findViewById(R.id.title_fragment).animate().translationY(InsightBaseActivity.convertDpToPixel(219,getLifecycleActivity())).setDuration(0);
        } else {
            mainView.findViewById(R.id.vod_seperator_2).setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) mainView.findViewById(R.id.vod_btn_lay).getLayoutParams();
            parms.setMargins(0,(int)InsightBaseActivity.convertDpToPixel(5,getLifecycleActivity()),0,0);
            mainView.findViewById(R.id.title_fragment).animate().translationY(InsightBaseActivity.convertDpToPixel(0,getLifecycleActivity())).setDuration(0);
            mainView.findViewById(R.id.vod_btn_lay).setLayoutParams(parms);
        }
    }


}
