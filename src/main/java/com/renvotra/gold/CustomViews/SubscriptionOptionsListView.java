/*
 * A RecyclerView that shows Billing.Plan items in a vertical grid through its inner adapter, with
 * a footer cell after the plans whenever any are present. setData keeps only the Billing.Plan
 * entries of the list it is given. The span lookup lets the footer, free plans and a lone plan
 * fill a whole row, while other plans take one column. After layout, the cell width is set to the
 * view's width divided by the span, and the adapter applies it to each plan cell as that cell
 * binds.
 */
package com.renvotra.gold.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvotra.gold.Models.Billing;
import com.renvotra.gold.Models.SubscriptionOptionViewHolder;
import com.renvotra.gold.R;

import java.util.ArrayList;

public class SubscriptionOptionsListView extends RecyclerView {
    SubscriptionOptionsListAdapter mAdapter;

    public SubscriptionOptionsListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    void init(Context context, AttributeSet attrs){
        // Created before any layout manager is set, because setLayoutManager, which
        // setVerticalGrid calls, writes into mAdapter.
        mAdapter = new SubscriptionOptionsListAdapter(context, null);
        setAdapter(mAdapter);

        setVerticalGrid(2);
    }

    public void setVerticalGrid(final int span){
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), span, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Only the footer position lies past the data, and the first branch returns for it
                // before getData().get is reached.
                int itemViewType = mAdapter.getItemViewType(position);

                // footer, free plans and a single plan take the whole row
                if(itemViewType == SubscriptionOptionsListAdapter.CELL_TYPE_FOOTER){
                    return span;
                }else if(itemViewType == SubscriptionOptionsListAdapter.CELL_TYPE_PLAN && getData() != null && getData().get(position) instanceof Billing.Plan && (((Billing.Plan) getData().get(position)).isFree() || mAdapter.getData().size() == 1)){
                    return span;
                } else
                    return 1;
            }
        });
        setLayoutManager(layoutManager);

        // Posted so that getWidth() has been measured; with width 720 and span 2 each cell is 360
        // wide.
        post(new Runnable() {
            @Override
            public void run() {
                int w = getWidth() / span;

                setCellSize(w, LayoutParams.WRAP_CONTENT);
            }
        });
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);

        // Every layout manager, including the one from setVerticalGrid, is also handed to the
        // adapter.
        mAdapter.mLayoutManager = layout;
    }

    public ArrayList getData(){
        return mAdapter.getData();
    }

    public void setData(ArrayList data) {
        // Clears the adapter's own list in place instead of keeping the caller's list; nulls and
        // non-plan entries are dropped, and a null argument leaves the list empty.
        mAdapter.getData().clear();

        if(data != null) {
            for (int i = 0, size = data.size(); i < size; i++) {
                if (data.get(i) instanceof Billing.Plan) {
                    Billing.Plan m = (Billing.Plan) data.get(i);
                    mAdapter.getData().add(m);
                }
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    public void setCellSize(int cellWidth, int cellHeight){
        mAdapter.setCellSize(cellWidth, cellHeight);
    }

    public void clearSelections(){
        mAdapter.clearSelections();
    }

    @Override
    public SubscriptionOptionsListAdapter getAdapter() {
        return mAdapter;
    }

    public class SubscriptionOptionsListAdapter extends RecyclerView.Adapter<SubscriptionOptionViewHolder> {
        public static final int CELL_TYPE_HEADER = 1;
        public static final int CELL_TYPE_PLAN = 0;
        public static final int CELL_TYPE_FOOTER = 2;

        Context mContext;
        ArrayList mData;
        /**
         * Stays -1, the value of MATCH_PARENT, until setCellSize runs; paid plan cells use it as
         * their width.
         */
        int mCellWidth = -1;
        int mCellHeight = LayoutParams.WRAP_CONTENT;
        boolean mShowFooter;

        public AdapterView.OnItemSelectedListener planSelectionListener;
        RecyclerView.LayoutManager mLayoutManager;

        public SubscriptionOptionsListAdapter(Context context, ArrayList data) {
            // The footer still appears whenever the list has any item, as showFooter() shows.
            mShowFooter = false;
            mContext = context;
            mData = data == null ? new ArrayList() : data;
        }

        public void setCellSize(int cellWidth, int cellHeight){
            mCellWidth = cellWidth;
            mCellHeight = cellHeight;
            notifyDataSetChanged();
        }

        public ArrayList getData(){
            return mData;
        }

        @Override
        public SubscriptionOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
            SubscriptionOptionViewHolder viewHolder = new SubscriptionOptionViewHolder(view, this);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(SubscriptionOptionViewHolder holder, final int position) {
            if(getItemViewType(position) == CELL_TYPE_PLAN){
                if(mData.get(position) instanceof Billing.Plan){
                    Billing.Plan plan = (Billing.Plan) mData.get(position);

                    holder.loadPlan(plan);

                    // The cast requires contentContainer to sit inside a RelativeLayout. Free
                    // plans always get MATCH_PARENT width, other plans get mCellWidth, and every
                    // plan cell gets mCellHeight.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.contentContainer.getLayoutParams();
                    layoutParams.width = plan != null && plan.isFree() ? LayoutParams.MATCH_PARENT : mCellWidth;
                    layoutParams.height = mCellHeight;
                    holder.contentContainer.setLayoutParams(layoutParams);
                }

                if(holder.itemView != null && mLayoutManager != null && mLayoutManager instanceof GridLayoutManager){
                    GridLayoutManager layoutManager = (GridLayoutManager) mLayoutManager;
                    int spanCount = layoutManager.getSpanCount();
                }
            }
        }

        @Override
        public int getItemCount() {
            // Example: 3 plans give 3 + 1 = 4 items, with the footer at position 3; an empty list
            // with mShowFooter false gives 0.
            return (mData != null ? mData.size() : 0) + (showFooter() ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            // Only the last position can be the footer, and only while showFooter() is true.
            if(position == getItemCount() - 1 && showFooter())
                return CELL_TYPE_FOOTER;
            else
                return CELL_TYPE_PLAN;
        }

        public void setShowFooter(boolean showFooter) {
            mShowFooter = showFooter;
            notifyDataSetChanged();
        }

        public boolean showFooter(){
            // True for any non-empty list, so setShowFooter(false) hides the footer only when
            // there are no plans.
            return mShowFooter || (mData != null && mData.size() > 0);
        }

        public void clearSelections(){
            // Only the flags are cleared; no notify is sent, so cells already on screen redraw
            // only after the adapter is notified.
            if(mData != null) {
                for (Object p : mData) {
                    if (p != null && p instanceof Billing.Plan)
                        ((Billing.Plan) p).selected = false;
                }
            }
        }

        public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
            planSelectionListener = listener;
        }

        public int getLayout(int viewType){
            // Every type other than the footer uses the plan layout.
            return viewType == CELL_TYPE_FOOTER ? R.layout.view_subscription_list_footer : R.layout.view_subscription_option;
        }
    }
}
