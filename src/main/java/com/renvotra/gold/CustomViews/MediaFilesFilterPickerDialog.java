/*
 * Shows a list of options in a dialog and lets the user pick one item or several, then reports the
 * result to a listener. onCreate builds an adapter over mListData that draws each row from the
 * current mSelectedPositions. Row clicks go through selectItem and redraw the list, and in single
 * selection they also close the dialog. Every close passes through dismiss, which calls
 * sendOnFinish to report the final positions and items. After show, the first window focus posts
 * toggleIndicator, which places an arrow image under the optional target view.
 */
package com.renvotra.gold.CustomViews;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renvotra.gold.Activities.MediaFilesActivity;
import com.renvotra.gold.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaFilesFilterPickerDialog extends Dialog {

    @BindView(R.id.indicator)
    ImageView indicator;
    @BindView(R.id.contentContainer)
    LinearLayout contentContainer;
    @BindView(R.id.mainList)
    ListView mainList;
    @BindView(R.id.submitBtn)
    Button submitBtn;
    /**
     * Raw list behind the adapter; setData refills this same instance, so the adapter, which is
     * given it in onCreate, keeps seeing the current items.
     */
    ArrayList mListData = new ArrayList<>();
    ArrayAdapter mListAdapter;
    boolean mMultipleSelection = false;
    /**
     * Set by any row click and cleared when sendOnFinish reports, so onDialogFinish fires at most
     * once per batch of changes, and not at all if the user changed nothing.
     */
    boolean mSelectionHasChanged = false;
    /**
     * Makes onWindowFocusChanged place the indicator only once per showing; show resets it.
     */
    boolean mIndicatorPositionSet = false;
    /**
     * Indices into mListData; it stays null only with the one-argument constructor, and isChecked
     * and selectItem both handle that case.
     */
    ArrayList<Integer> mSelectedPositions;
    OnSelectionChangedListener mOnSelectionChangedListener;
    View mTargetView;

    /**
     * onSelectionChanged fires on each click only in multiple selection; onDialogFinish fires on
     * dismissal with the positions and the in-range items they point to.
     */
    public interface OnSelectionChangedListener {
        void onSelectionChanged(int position, boolean isNowSelected);
        void onDialogFinish(ArrayList<Integer> selectedPositions, ArrayList selectedObjects);
    }

    /**
     * Leaves the data empty, the selection null, single selection on and no listener.
     */
    public MediaFilesFilterPickerDialog(Context context) {
        super(context);
    }

    /**
     * selectedPositions is copied into a new list, so clicks here never change the caller's list;
     * null means nothing starts selected.
     */
    public MediaFilesFilterPickerDialog(Context context, ArrayList listData, List<Integer> selectedPositions, boolean multipleSelection, OnSelectionChangedListener onSelectionChangedListener) {
        super(context);
        setData(listData);
        mSelectedPositions = new ArrayList<>();
        mMultipleSelection = multipleSelection;
        mOnSelectionChangedListener = onSelectionChangedListener;
        if (selectedPositions != null) {
            mSelectedPositions.addAll(selectedPositions);
        }
    }

    /**
     * Single-selection form; a negative position such as -1 becomes null, so nothing starts
     * selected.
     */
    public MediaFilesFilterPickerDialog(Context context, ArrayList listData, int selectedPosition, OnSelectionChangedListener onSelectionChangedListener) {
        this(context, listData, selectedPosition >= 0 ? Arrays.asList(new Integer(selectedPosition)) : null, false, onSelectionChangedListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_media_files_filter_picker_dialog);
        ButterKnife.bind(this);

        // Rows are drawn from mListData and the current selection, so notifyDataSetChanged after a
        // selection change redraws every check mark and label colour.
        mListAdapter = new ArrayAdapter(getContext(), R.layout.view_media_files_filter_picker_list_item, mListData) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View itemView = convertView;
                if(itemView == null) {
                    // Inflated without a parent; a recycled convertView skips this, and all row
                    // properties, margin included, are set again below so no old indent or colour
                    // carries over.
                    itemView = LayoutInflater.from(getContext()).inflate(R.layout.view_media_files_filter_picker_list_item, null);
                }
                Object listItemObject = mListData.get(position);
                TextView label = itemView.findViewById(R.id.label);
                ImageView checkbox = itemView.findViewById(R.id.checkbox);

                boolean isChecked = isChecked(position);

                // Any object is shown through its toString; a null entry shows no text.
                label.setText(listItemObject != null ? listItemObject.toString() : null);
                label.setTextColor(getContext().getResources().getColor(isChecked ? R.color.media_files_list_item_label_color : R.color.input_hint));
                checkbox.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);

                // Options of type 2 are indented, options of type 1 are shown in upper case
                boolean indent = false;
                if (listItemObject instanceof MediaFilesActivity.DropdownOption) {
                    MediaFilesActivity.DropdownOption dropdownOption = (MediaFilesActivity.DropdownOption)listItemObject;
                    indent = dropdownOption.type == 2;
                    if (dropdownOption.type == 1) {
                        label.setText(listItemObject.toString().toUpperCase());
                    }
                }

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) label.getLayoutParams();
                layoutParams.leftMargin = indent ? (int)getContext().getResources().getDimension(R.dimen.media_files_filter_picker_list_item_indent) : 0;
                label.setLayoutParams(layoutParams);

                return itemView;
            }
        };

        mainList.setAdapter(mListAdapter);
        // In single selection a click picks the item and closes the dialog, and dismiss then
        // reports it; in multiple selection the click toggles the item and reports that one change
        // at once.
        mainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelectionHasChanged = true;
                selectItem(position);
                if (!mMultipleSelection) {
                    dismiss();
                }
                else if (mOnSelectionChangedListener != null) {
                    mOnSelectionChangedListener.onSelectionChanged(position, mSelectedPositions.contains(position));
                }
            }
        });

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Returns this so it can be chained before show; the view is only read when the indicator is
     * placed.
     */
    public MediaFilesFilterPickerDialog setTargetView(View targetView) {
        mTargetView = targetView;
        return this;
    }

    @OnClick(R.id.submitBtn)
    void onSubmitBtnClick() {
        dismiss();
    }

    @OnClick(R.id.contentContainer)
    void onContentContainerClick() {
        dismiss();
    }

    @Override
    public void show() {
        mIndicatorPositionSet = false;
        super.show();
        // Views are bound in onCreate, which the first show runs, so submitBtn can only be touched
        // after super.show; the button appears only in multiple selection, where clicks do not
        // close the dialog.
        submitBtn.setVisibility(mMultipleSelection ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (contentContainer != null && hasFocus && !mIndicatorPositionSet) {
            mIndicatorPositionSet = true;
            // Posted so it runs after the pending layout pass, when measured sizes and screen
            // positions are valid.
            contentContainer.post(new Runnable() {
                @Override public void run() {
                    toggleIndicator();
                }
            });
        }
    }

    // Places the indicator just below the target view, or hides it if that is not possible
    void toggleIndicator() {
        boolean indicatorIsVisible = false;

        if (mTargetView != null) {
            // Made visible before measuring; if no usable margin results it is set back to
            // INVISIBLE below, which keeps its layout space.
            indicator.setVisibility(View.VISIBLE);

            int[] targetCoord = new int[2];
            int[] indicatorCoord = new int[2];
            mTargetView.getLocationOnScreen(targetCoord);
            indicator.getLocationOnScreen(indicatorCoord);

            // Centres the indicator under the target. For example, target x 100 and width 200 with
            // indicator x 20 and width 40 gives 80 + 80 = 160.
            // The screen location already includes the current margins, so they are added back.
            LinearLayout.LayoutParams currentParams = (LinearLayout.LayoutParams) indicator.getLayoutParams();
            int leftMargin = (targetCoord[0] - indicatorCoord[0]) + (mTargetView.getMeasuredWidth() - indicator.getMeasuredWidth()) / 2 + currentParams.leftMargin;
            // Puts the indicator one indicator height below the target's bottom edge: target y 300
            // and height 50 with indicator y 100, height 20 and top margin 0 gives 250 + 20 = 270.
            int topMargin = (targetCoord[1] + mTargetView.getMeasuredHeight() - indicatorCoord[1]) + indicator.getMeasuredHeight() + currentParams.topMargin;

            // A top margin of zero or less hides the indicator; a left margin of zero or less
            // keeps the current left margin but still shows it.
            if (topMargin > 0) {
                indicatorIsVisible = true;

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) indicator.getLayoutParams();
                layoutParams.topMargin = topMargin;
                if (leftMargin > 0) {
                    layoutParams.leftMargin = leftMargin;
                }

                indicator.setLayoutParams(layoutParams);
            }
        }

        if (!indicatorIsVisible) {
            indicator.setVisibility(View.INVISIBLE);
        }
    }

    boolean isChecked(int position) {
        // Null-safe, so rows can be drawn before any selection exists.
        return mSelectedPositions != null && mSelectedPositions.contains(position);
    }

    /**
     * Copies the items into mListData; the adapter is only notified once onCreate has built it.
     */
    public void setData(ArrayList<Object> data) {
        mListData.clear();
        if (data != null) {
            mListData.addAll(data);
        }

        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Multiple selection toggles the position; single selection clears the list and adds it, so
     * clicking the already selected item keeps it selected.
     */
    void selectItem(int position) {
        if (mSelectedPositions == null) {
            mSelectedPositions = new ArrayList<>();
        }
        if (mSelectedPositions.contains(position) && mMultipleSelection) {
            // Removes by the index that indexOf finds, because remove called with an int position
            // would remove the element at that index rather than the matching value.
            mSelectedPositions.remove(mSelectedPositions.indexOf(position));
        }
        else {
            if (!mMultipleSelection) {
                mSelectedPositions.clear();
            }
            mSelectedPositions.add(position);
        }

        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reports only when there is a listener and a click changed something. Positions outside
     * mListData are left out of selectedObjects but stay in the positions list, which is passed as
     * this dialog's own list and not as a copy.
     */
    void sendOnFinish() {
        if (mOnSelectionChangedListener != null && mSelectionHasChanged) {
            mSelectionHasChanged = false;
            ArrayList selectedObjects = new ArrayList<>();
            if (mSelectedPositions != null) {
                int numberOfItems  = mListData.size();
                for (Integer selectedPosition: mSelectedPositions) {
                    if (selectedPosition >= 0 && selectedPosition < numberOfItems) {
                        selectedObjects.add(mListData.get(selectedPosition.intValue()));
                    }
                }
            }
            mOnSelectionChangedListener.onDialogFinish(mSelectedPositions, selectedObjects);
        }
    }

    @Override
    public void dismiss() {
        // Reports before the window closes; the submit button, a container tap and a
        // single-selection click all reach this method.
        sendOnFinish();
        super.dismiss();
    }
}
