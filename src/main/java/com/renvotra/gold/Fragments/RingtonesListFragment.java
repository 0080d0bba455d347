/*
 * Hosts a ringtone list view inside a fragment and reports its lifecycle (create, view creation,
 * attach, detach) to an optional listener passed to newInstance. The list view is bound by
 * ButterKnife in onCreateView and unbound in onDestroyView, so ringtonesList is usable only
 * between those two calls. Callers push rows through setListData, which the fragment ignores while
 * no view is bound.
 */
package com.renvotra.gold.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.renvotra.gold.CustomViews.RingtonesListView;
import com.renvotra.gold.Models.RingtoneSetting;
import com.renvotra.gold.R;

import java.util.ArrayList;

public class RingtonesListFragment extends Fragment {

    /**
     * Each callback receives the fragment itself and fires from the matching lifecycle method only
     * when a listener has been set.
     */
    public interface OnStatusChangeListener {
        void onRingtonesListFragmentCreate(RingtonesListFragment fragment);

        void onRingtonesListFragmentCreateView(RingtonesListFragment fragment);

        void onRingtonesListFragmentAttach(RingtonesListFragment fragment);

        void onRingtonesListFragmentDetach(RingtonesListFragment fragment);
    }

    /**
     * Filled by the generated binding during onCreateView and reset to null on unbind, so it is
     * null before the view exists and after onDestroyView.
     */
    @BindView(R.id.ringtoneList)
    public RingtonesListView ringtonesList;

    /**
     * Kept only as a field and not in the arguments bundle, so a fragment the system recreates
     * through the no-argument constructor has no listener until setOnStatusChangeListener is
     * called again.
     */
    OnStatusChangeListener mOnStatusChangeListener;

    private Unbinder mUnbinder;

    /**
     * Sets an empty arguments bundle and attaches the listener before the fragment enters any
     * lifecycle step, so even the onAttach callback can reach it.
     */
    public static RingtonesListFragment newInstance(OnStatusChangeListener onStatusChangeListener) {
        RingtonesListFragment fragment = new RingtonesListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.setOnStatusChangeListener(onStatusChangeListener);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();

        if (mOnStatusChangeListener != null) {
            mOnStatusChangeListener.onRingtonesListFragmentCreate(this);
        }
    }

    public void setOnStatusChangeListener(OnStatusChangeListener listener) {
        mOnStatusChangeListener = listener;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentLayout = inflater.inflate(R.layout.fragment_ringtones_list, container, false);
        // The returned Unbinder is kept so onDestroyView can clear the bound view field.
        mUnbinder = ButterKnife.bind(this, fragmentLayout);

        if (mOnStatusChangeListener != null) {
            mOnStatusChangeListener.onRingtonesListFragmentCreateView(this);
        }

        return fragmentLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and reset make a second onDestroyView, or one without a prior
        // onCreateView, do nothing.
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (mOnStatusChangeListener != null) {
            mOnStatusChangeListener.onRingtonesListFragmentAttach(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mOnStatusChangeListener != null) {
            mOnStatusChangeListener.onRingtonesListFragmentDetach(this);
        }
    }

    /**
     * Replaces the contents of the list view's own data collection in place and then tells its
     * adapter to redraw; a null argument makes addAll throw once the view is bound.
     */
    public void setListData(ArrayList<RingtoneSetting> data) {
        if (ringtonesList != null) {
            ringtonesList.getData().clear();
            ringtonesList.getData().addAll(data);
            ringtonesList.getAdapter().notifyDataSetChanged();
        }
    }
}
