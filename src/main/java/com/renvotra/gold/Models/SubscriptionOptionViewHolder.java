/*
 * Holds the views of one subscription-plan row in a RecyclerView list, fills them from a
 * Billing.Plan and passes taps on to the adapter's plan-selection listener. The constructor binds
 * the annotated view fields through ButterKnife, keeps the row's context for color and string
 * lookups, and registers the holder as the row's click listener. loadPlan writes the plan's name,
 * price, description and discount into the row, then calls setSelected. setSelected swaps the
 * accent color and white between the row and its savings badge, so a selected row looks inverted.
 */
package com.renvotra.gold.Models;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renvotra.gold.CustomViews.SubscriptionOptionsListView;
import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.R;

import javax.annotation.Nullable;

public class SubscriptionOptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Every binding is optional, so a layout without one of these ids leaves the field null;
     * loadPlan null-checks only message1 and message2.
     */
    @BindView(R.id.bullet)
    @Nullable
    public ImageView bullet;
    @BindView(R.id.details)
    @Nullable
    public TextView details;
    @BindView(R.id.duration)
    @Nullable
    public TextView duration;
    @BindView(R.id.cost)
    @Nullable
    public TextView cost;
    @BindView(R.id.savings)
    @Nullable
    public TextView savings;
    @BindView(R.id.savingsContainer)
    @Nullable
    public RelativeLayout savingsContainer;
    @BindView(R.id.savingsBg)
    @Nullable
    public ImageView savingsBg;
    @BindView(R.id.contentContainer)
    @Nullable
    public LinearLayout contentContainer;
    @BindView(R.id.message1)
    @Nullable
    public TextView message1;
    @BindView(R.id.message2)
    @Nullable
    public TextView message2;

    View mView;
    Context mContext;

    /**
     * Used in onClick to read the tapped row's view type and to reach the adapter's
     * planSelectionListener.
     */
    private SubscriptionOptionsListView.SubscriptionOptionsListAdapter mAdapter;

    public SubscriptionOptionViewHolder(View itemView, SubscriptionOptionsListView.SubscriptionOptionsListAdapter adapter) {
        super(itemView);
        // Must run before any bound field is read, because it fills the @BindView fields from
        // itemView.
        ButterKnife.bind(this, itemView);

        mView = itemView;
        mContext = itemView.getContext();
        mAdapter = adapter;

        // The whole row view is the tap target, not a single child view.
        itemView.setOnClickListener(this);
    }

    /**
     * With selected true, the container is filled with the accent color, the bullet is tinted
     * white, the labels turn white and the savings badge shows accent text on white; with false,
     * each of these is reversed. Both backgrounds are cast to GradientDrawable, so the layout must
     * give them shape drawables.
     */
    public void setSelected(boolean selected) {
        ((GradientDrawable) contentContainer.getBackground()).setColor(selected ? mContext.getResources().getColor(R.color.media_files_download_progress_color) : Color.WHITE);
        bullet.setColorFilter(selected ? Color.WHITE : Color.TRANSPARENT);
        duration.setTextColor(selected ? Color.WHITE : mContext.getResources().getColor(R.color.media_files_list_item_label_color));
        cost.setTextColor(selected ? Color.WHITE : mContext.getResources().getColor(R.color.media_files_list_item_label_color));
        savings.setTextColor(selected ? mContext.getResources().getColor(R.color.media_files_download_progress_color) : Color.WHITE);
        ((GradientDrawable) savingsBg.getBackground()).setColor(selected ? Color.WHITE : mContext.getResources().getColor(R.color.media_files_download_progress_color));

        details.setTextColor(selected ? Color.WHITE : mContext.getResources().getColor(R.color.media_files_list_item_label_color));
    }

    /**
     * A null plan leaves the plan fields as they were, but the footer messages below are still
     * set.
     */
    public void loadPlan(@Nullable Billing.Plan plan) {
        if (plan != null) {
            duration.setText(plan.name);

            // A paid plan priced 9.99 shows "$9.99 USD*"; a free plan shows the localized
            // free-of-charge text.
            cost.setText(plan.isFree() ? mContext.getResources().getText(R.string.free_of_charge) : "$" + plan.price + " USD*");
            // A description gets a "**" suffix, and an empty one clears the text.
            details.setText(!TextUtils.isEmpty(plan.description) ? plan.description + "**" : "");

            boolean hasSavings = !TextUtils.isEmpty(plan.discount);

            // INVISIBLE keeps the badge's space in the layout, unlike GONE.
            savingsContainer.setVisibility(hasSavings ? View.VISIBLE : View.INVISIBLE);

            savings.setText(hasSavings ? plan.discount : "");

            setSelected(plan.selected);
        }

        // Only layouts that contain both footer views get the VAT and accepted-cards texts.
        if (message1 != null && message2 != null) {
            message1.setText(TranslationManager.getString(R.string.price_excludes_vat));
            message2.setText(TranslationManager.getString(R.string.accepted_cards));

        }
    }

    @Override
    public void onClick(View v) {
        int position = this.getAdapterPosition();
        // Only rows of view type 0 report a selection, and only when a listener is set; the
        // listener gets no parent, the tapped view, the position and an id of 0.
        if(mAdapter.getItemViewType(position) == 0 && mAdapter.planSelectionListener != null) {
            mAdapter.planSelectionListener.onItemSelected(null, v, getAdapterPosition(), 0);
        }
    }
}
