/*
 * Fills a list row's main and secondary text views from an InstallerListItem. Construction maps
 * the row's four views, passes the arrow and both text views to the parent binding, and requests a
 * first refresh. Each setItem stores the item, raises a dirty bit and requests a rebind.
 * executeBindings takes the dirty mask, reads both strings from the item once, and writes them to
 * their views. The mask and the item field are the only state the calls share, and the mask is
 * touched only under this object's lock.
 */
package com.renvotra.gold.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.renvotra.gold.R;

public class ListItemWithTextAndSecondaryTextLayoutBindingImpl extends ListItemWithTextAndSecondaryTextLayoutBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The arrow is the only view registered by id, landing in slot 3. Slots 1 and 2 hold the
        // two text views and slot 0 holds the root layout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.arrow_type3, 3);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ListItemWithTextAndSecondaryTextLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ListItemWithTextAndSecondaryTextLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order is what ties slots to fields: slot 1 becomes the main text and slot 2 the
        // secondary text. Swapping them would show each string in the other view.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.listItemMainTextType3.setTag(null);
        this.listItemSecondaryTextType3.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Called after every field is set, so the first refresh can safely write into both text
        // views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 means "refresh everything". It replaces the all-ones start value, and
                // hasPendingBindings stays true until executeBindings clears it.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 17 is the only id handled. Other ids return false so the caller knows the value was
        // not taken.
        if (17 == variableId) {
            setItem((com.renvotra.gold.InstallerListItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setItem(@Nullable com.renvotra.gold.InstallerListItem Item) {
        this.mItem = Item;
        synchronized(this) {
            // Example: a fresh binding holds 0x2, this OR gives 0x3, and the next executeBindings
            // sees a nonzero result for the 0x3 mask and updates both texts.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshotting and zeroing together keeps any bit set by a concurrent setItem for the
            // next pass instead of wiping it out.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemMainText = null;
        com.renvotra.gold.InstallerListItem item = mItem;
        java.lang.String itemSecondaryText = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null item both strings stay null, so both text views are emptied instead
                // of showing a previous item.
                if (item != null) {
                    // read item.mainText
                    itemMainText = item.getMainText();
                    // read item.secondaryText
                    itemSecondaryText = item.getSecondaryText();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.listItemMainTextType3, itemMainText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.listItemSecondaryTextType3, itemSecondaryText);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): null
    flag mapping end*/
}
