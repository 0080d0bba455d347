/*
 * Connects a list row layout to an InstallerListItem. The constructor maps the inflated views into
 * an array, hands the arrow, icon and main text views to the parent binding, and then marks the
 * whole row dirty. setItem stores the item and sets a dirty bit. executeBindings later copies the
 * item's icon into the icon view's background and its main text into the text view. A long bit
 * mask, guarded by this object's lock, records what still needs refreshing between those calls.
 */
package com.renvotra.gold.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.renvotra.gold.R;

public class ListItemWithTextAndIconLayoutBindingImpl extends ListItemWithTextAndIconLayoutBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Only the arrow view is registered by id, at slot 3 of the array that mapBindings fills.
        // Slots 0 to 2 are filled without an entry here.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.arrow_type1, 3);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ListItemWithTextAndIconLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 4 sizes the array that the private constructor reads, which uses indices 0
        // through 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ListItemWithTextAndIconLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields means no observable object is watched, so onFieldChange has nothing to
        // react to and always returns false.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        this.listItemIconType1.setTag(null);
        this.listItemMainTextType1.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Runs last, so the first rebind sees every view field already assigned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites rather than ORs, so the all-ones start value becomes bit 0x2 alone.
                // Either bit is enough for executeBindings to refresh both views.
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
        // Only variable id 17 is accepted. Any other id changes nothing and returns false. A
        // non-null value of another type fails the cast with ClassCastException, while null is
        // accepted and later clears the views.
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
            // Example: after the constructor the mask is 0x2, and setItem makes it 0x3.
            // executeBindings then reads 0x3, resets the mask to 0, and both checks against 0x3
            // pass.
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
            // Reading and clearing the mask under one lock means a setItem that arrives during the
            // view updates sets a fresh bit and schedules another pass, so it is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemMainText = null;
        android.graphics.drawable.Drawable itemIcon = null;
        com.renvotra.gold.InstallerListItem item = mItem;

        if ((dirtyFlags & 0x3L) != 0) {



                // A null item leaves both values null, so the icon background and the text are
                // cleared instead of keeping an earlier item's values.
                if (item != null) {
                    // read item.icon
                    itemIcon = item.getIcon();
                    // read item.mainText
                    itemMainText = item.getMainText();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.listItemIconType1, itemIcon);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.listItemMainTextType1, itemMainText);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): null
    flag mapping end*/
}
