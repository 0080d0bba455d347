/*
 * Binds an InstallerListItem to a list row made of a root LinearLayout, an icon, main, secondary
 * and details text views, a disclosure image and two separators. Setting the item, either directly
 * or through setVariable, sets dirty bit 0x1 and requests a rebind. invalidateAll sets bit 0x2
 * instead. executeBindings later takes and clears the dirty bits under a lock, reads every text,
 * the icon and each visibility from the item, and writes them all to the views in one pass.
 * mDirtyFlags is the only state shared between the setters and the bind pass, and every access to
 * it is guarded by synchronized(this).
 */
package com.renvotra.gold.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.renvotra.gold.R;

public class ViewInstallerAccessSiteOptionListItemBindingImpl extends ViewInstallerAccessSiteOptionListItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The separators have ids but no bound values, so they are registered only so mapBindings
        // stores them in slots 6 and 7. A null sIncludes means the layout has no included layouts.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.separator1, 6);
        sViewsWithIds.put(R.id.separator2, 7);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ViewInstallerAccessSiteOptionListItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills an 8-slot array, which the private constructor reads as 0 root, 1
        // icon, 2 main text, 3 secondary text, 4 details text, 5 disclosure, and 6 and 7
        // separators.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ViewInstallerAccessSiteOptionListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the number of observed local fields, which matches onFieldChange always
        // returning false.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.RelativeLayout) bindings[7]
            );
        // The views are found by their binding tags, so those tags are cleared here once each view
        // has been assigned.
        this.detailsText.setTag(null);
        this.disclosure.setTag(null);
        this.icon.setTag(null);
        this.mainText.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.secondaryText.setTag(null);
        // Stores this binding on the root view so it can be looked up from the view later.
        setRootTag(root);
        // Schedules the first bind, so the views are filled even before any item is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The flags are assigned rather than OR-ed; 0x2 on its own still passes the 0x3
                // mask in executeBindings.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // A nonzero value means a set or invalidate that executeBindings has not yet consumed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 17 is the id this binding maps to setItem; any other id returns false so the caller
        // knows the variable was not taken.
        if (17 == variableId) {
            setItem((com.renvotra.gold.InstallerListItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable com.renvotra.gold.InstallerListItem Item) {
        this.mItem = Item;
        synchronized(this) {
            // OR keeps a pending 0x2 from invalidateAll, so both reasons for the rebind survive
            // until the next pass.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so a field change never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are read and reset inside the lock, so a setItem that runs during binding
            // sets fresh bits and gets its own pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults apply when the item is null: texts and icon become null and each
        // visibility stays 0, which is View.VISIBLE, so the row shows empty visible views.
        int itemDetailsTextVisibility = 0;
        int itemIconVisibility = 0;
        java.lang.String itemSecondaryText = null;
        java.lang.String itemDetailsText = null;
        android.graphics.drawable.Drawable itemIcon = null;
        int itemSecondaryTextVisibility = 0;
        java.lang.String itemMainText = null;
        int itemDisclosureVisibility = 0;
        int itemMainTextVisibility = 0;
        com.renvotra.gold.InstallerListItem item = mItem;

        // 0x3 covers both bits, so a new item (0x1) or an invalidateAll (0x2) rereads all values.
        if ((dirtyFlags & 0x3L) != 0) {



                if (item != null) {
                    // read item.secondaryTextVisibility
                    itemSecondaryTextVisibility = item.getSecondaryTextVisibility();
                    // read item.iconVisibility
                    itemIconVisibility = item.getIconVisibility();
                    // read item.secondaryText
                    itemSecondaryText = item.getSecondaryText();
                    // read item.detailsTextVisibility
                    itemDetailsTextVisibility = item.getDetailsTextVisibility();
                    // read item.icon
                    itemIcon = item.getIcon();
                    // read item.mainTextVisibility
                    itemMainTextVisibility = item.getMainTextVisibility();
                    // read item.detailsText
                    itemDetailsText = item.getDetailsText();
                    // read item.disclosureVisibility
                    itemDisclosureVisibility = item.getDisclosureVisibility();
                    // read item.mainText
                    itemMainText = item.getMainText();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Every view is written in the same block, so even a change to one value rewrites all
            // nine properties.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.detailsText, itemDetailsText);
            this.detailsText.setVisibility(itemDetailsTextVisibility);
            this.disclosure.setVisibility(itemDisclosureVisibility);
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.icon, itemIcon);
            this.icon.setVisibility(itemIconVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mainText, itemMainText);
            this.mainText.setVisibility(itemMainTextVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.secondaryText, itemSecondaryText);
            this.secondaryText.setVisibility(itemSecondaryTextVisibility);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): null
    flag mapping end*/
}
