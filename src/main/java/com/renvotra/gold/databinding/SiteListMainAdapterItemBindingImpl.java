package com.renvotra.gold.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.renvotra.gold.R;

/**
 * The site row declares no variable: every view is an id-only view, so there is nothing to bind.
 */
public class SiteListMainAdapterItemBindingImpl extends SiteListMainAdapterItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.cell_container, 1);
        sViewsWithIds.put(R.id.label_container, 2);
        sViewsWithIds.put(R.id.site_list_item_label_textView, 3);
        sViewsWithIds.put(R.id.site_list_item_notifications_container, 4);
        sViewsWithIds.put(R.id.site_list_options_button, 5);
        sViewsWithIds.put(R.id.area_list_for_site, 6);
        sViewsWithIds.put(R.id.status_container, 7);
        sViewsWithIds.put(R.id.statusIcon, 8);
        sViewsWithIds.put(R.id.statusMessage, 9);
        sViewsWithIds.put(R.id.statusBtn, 10);
        sViewsWithIds.put(R.id.progress, 11);
        sViewsWithIds.put(R.id.options_constraintLayout, 12);
        sViewsWithIds.put(R.id.site_list_item_info_imageButton, 13);
        sViewsWithIds.put(R.id.site_list_item_delete_imageButton, 14);
        sViewsWithIds.put(R.id.divider, 15);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public SiteListMainAdapterItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private SiteListMainAdapterItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.recyclerview.widget.RecyclerView) bindings[6]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[15]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[12]
            , (pl.droidsonroids.gif.GifTextView) bindings[11]
            , (android.widget.ImageButton) bindings[14]
            , (android.widget.ImageButton) bindings[13]
            , (android.widget.TextView) bindings[3]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.ImageButton) bindings[5]
            , (android.widget.Button) bindings[10]
            , (android.widget.RelativeLayout) bindings[7]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.TextView) bindings[9]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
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
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
