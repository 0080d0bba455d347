/*
 * Spinner-like view that shows the current selection as text and opens a
 * MediaFilesFilterPickerDialog when tapped. A setContents call must come first: it stores copies
 * of the items, optional display labels, the selected positions and the mode, then refreshes the
 * label. Each tap builds a new dialog from this state. The dialog's onDialogFinish replaces the
 * stored positions, refreshes the label and forwards the result to this view's own listener. The
 * getters read the items and positions from that stored state.
 */
package com.renvotra.gold.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renvotra.gold.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaFilesFilterSpinner extends RelativeLayout  implements View.OnClickListener {

    @BindView(R.id.label)
    TextView label;
    @BindView(R.id.checkbox)
    ImageView checkbox;
    /**
     * True only after a labelled setContents form; the dialog then lists mDataListLabels while the
     * positions still index mDataList, so both lists must be in the same order.
     */
    boolean insertLabels = false;
    ArrayList mDataList, mDataListLabels;
    ArrayList<Integer> mSelectedPositions;
    boolean mMultipleSelection;
    MediaFilesFilterPickerDialog.OnSelectionChangedListener mOnSelectionChangedListener;

    public MediaFilesFilterSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    void init() {
        // Reuses the dialog's row layout: the label holds the selection text and the checkbox
        // image becomes a drop-down arrow.
        LayoutInflater.from(getContext()).inflate(R.layout.view_media_files_filter_picker_list_item, this);
        ButterKnife.bind(this);
        label.setSingleLine(true);
        label.setTextColor(getResources().getColor(R.color.accentColor));
        checkbox.setImageResource(R.drawable.drop_down_arrow);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) checkbox.getLayoutParams();
        layoutParams.width = (int)getResources().getDimension(R.dimen.media_files_filter_picker_arrow_size);
        layoutParams.height = (int)getResources().getDimension(R.dimen.media_files_filter_picker_arrow_size);

        // A tap anywhere on the view opens the picker.
        setOnClickListener(this);
    }

    /**
     * Copies both lists, so dataList and selectedPositions must not be null, since
     * ArrayList.addAll throws on null.
     */
    public void setContents(List dataList, List<Integer> selectedPositions, boolean multipleSelection, MediaFilesFilterPickerDialog.OnSelectionChangedListener onSelectionChangedListener) {
        mDataList = new ArrayList<>();
        mSelectedPositions = new ArrayList<>();
        mMultipleSelection = multipleSelection;
        mOnSelectionChangedListener = onSelectionChangedListener;
        mDataList.addAll(dataList);
        insertLabels = false;
        mSelectedPositions.addAll(selectedPositions);
        updateLabel();
    }

    public void setContents(List dataList, int selectedPosition, MediaFilesFilterPickerDialog.OnSelectionChangedListener onSelectionChangedListener) {
        // Single selection; a position of -1 is stored as a real entry, so getSelectedItems
        // returns nothing and getSelectedItemPosition returns -1.
        setContents(dataList, Arrays.asList(new Integer(selectedPosition)), false, onSelectionChangedListener);
    }

    /**
     * Same as the unlabelled form, but the dialog shows dataListLabels in place of the items.
     */
    public void setContents(List dataList, List<String> dataListLabels, List<Integer> selectedPositions, boolean multipleSelection, MediaFilesFilterPickerDialog.OnSelectionChangedListener onSelectionChangedListener) {
        mDataList = new ArrayList<>();
        mDataListLabels = new ArrayList<>();
        mSelectedPositions = new ArrayList<>();
        mMultipleSelection = multipleSelection;
        mOnSelectionChangedListener = onSelectionChangedListener;
        mDataList.addAll(dataList);
        mDataListLabels.addAll(dataListLabels);
        insertLabels = true;
        mSelectedPositions.addAll(selectedPositions);
        updateLabel();
    }

    public void setContents(List dataList, List dataListLabels, int selectedPosition, MediaFilesFilterPickerDialog.OnSelectionChangedListener onSelectionChangedListener) {
        setContents(dataList, dataListLabels, Arrays.asList(new Integer(selectedPosition)), false, onSelectionChangedListener);
    }

    @Override
    public void onClick(View v) {
        if (insertLabels) {
            // A new dialog is built on each tap; it copies mSelectedPositions, so its changes
            // reach this view only through onDialogFinish.
            new MediaFilesFilterPickerDialog(getContext(), mDataListLabels, mSelectedPositions, mMultipleSelection, new MediaFilesFilterPickerDialog.OnSelectionChangedListener() {

                @Override
                public void onSelectionChanged(int position, boolean isNowSelected) {
                    if (mOnSelectionChangedListener != null) {
                        mOnSelectionChangedListener.onSelectionChanged(position, isNowSelected);
                    }
                }

                @Override
                public void onDialogFinish(ArrayList<Integer> selectedPositions, ArrayList selectedObjects) {
                    // Keeps the position list the dialog reports, redraws the label, then forwards
                    // the result to this view's listener.
                    mSelectedPositions = selectedPositions;
                    updateLabel();
                    if (mOnSelectionChangedListener != null) {
                        mOnSelectionChangedListener.onDialogFinish(selectedPositions, selectedObjects);
                    }
                }
            }).setTargetView(this).show();
        }
        else {
            // Same as the labelled branch, but the dialog lists the items themselves.
            new MediaFilesFilterPickerDialog(getContext(), mDataList, mSelectedPositions, mMultipleSelection, new MediaFilesFilterPickerDialog.OnSelectionChangedListener() {

                @Override
                public void onSelectionChanged(int position, boolean isNowSelected) {
                    if (mOnSelectionChangedListener != null) {
                        mOnSelectionChangedListener.onSelectionChanged(position, isNowSelected);
                    }
                }

                @Override
                public void onDialogFinish(ArrayList<Integer> selectedPositions, ArrayList selectedObjects) {
                    mSelectedPositions = selectedPositions;
                    updateLabel();
                    if (mOnSelectionChangedListener != null) {
                        mOnSelectionChangedListener.onDialogFinish(selectedPositions, selectedObjects);
                    }
                }
            }).setTargetView(this).show();
        }

    }

    /**
     * Joins the items' toString values: items a and b give ", a, b", and removing the first ", "
     * leaves "a, b"; with no selection the label is empty.
     */
    void updateLabel() {
        ArrayList labels = getSelectedItems();
        String result = "";
        for (Object label: labels) {
            result += ", " + label.toString();
        }
        label.setText(result.replaceFirst(", ", ""));
    }

    /**
     * Positions outside mDataList, such as -1, are skipped, so the result can be shorter than the
     * position list.
     */
    public ArrayList getSelectedItems() {
        ArrayList result = new ArrayList<>();
        if (mSelectedPositions != null && mDataList != null) {
            int numberOfItems = mDataList.size();
            for (Integer position : mSelectedPositions) {
                if (position >= 0 && position < numberOfItems) {
                    result.add(mDataList.get(position));
                }
            }
        }
        return result;
    }

    public Object getSelectedItem() {
        // Returns the first in-range selected item, or null when there is none.
        ArrayList items = getSelectedItems();
        if (items.size() > 0) {
            return items.get(0);
        }
        else {
            return null;
        }
    }

    public ArrayList<Integer> getSelectedItemsPositions() {
        // Returns the stored list itself, so changes made by the caller change this view's
        // selection.
        return mSelectedPositions;
    }

    public int getSelectedItemPosition() {
        // -1 when nothing is stored; otherwise the first stored position, even if it is out of
        // range.
        if (mSelectedPositions != null && mSelectedPositions.size() > 0) {
            return mSelectedPositions.get(0).intValue();
        }
        else {
            return  -1;
        }
    }

}
