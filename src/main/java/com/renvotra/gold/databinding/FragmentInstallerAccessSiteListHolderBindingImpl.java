/*
 * Keeps the holder layout's sort label in step with the sortItemModelLiveData of an
 * InstallerAccessSiteListHolderViewModel. The search view, pager and tabs are located by id and
 * passed to the superclass, but nothing here writes to them. setViewModel and LiveData callbacks
 * set bits in mDirtyFlags under the lock. executeBindings consumes those bits and rewrites the
 * label text whenever any of the three bits is set.
 */
package com.renvotra.gold.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.renvotra.gold.R;

public class FragmentInstallerAccessSiteListHolderBindingImpl extends FragmentInstallerAccessSiteListHolderBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Indices 2, 3 and 4 must match the casts of bindings[2], [3] and [4] in the private
        // constructor.
        sViewsWithIds.put(R.id.search_view, 2);
        sViewsWithIds.put(R.id.view_pager, 3);
        sViewsWithIds.put(R.id.tabs, 4);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentInstallerAccessSiteListHolderBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 is the size of the bindings array. Index 1 (sortText) and index 0 (the root) are found
        // by tag, not by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentInstallerAccessSiteListHolderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observable slot, slot 0, is reserved for sortItemModelLiveData.
        super(bindingComponent, root, 1
            , (com.renvotra.gold.customs.SearchView) bindings[2]
            , (com.google.android.material.textview.MaterialTextView) bindings[1]
            , (com.google.android.material.tabs.TabLayout) bindings[4]
            , (com.renvotra.gold.customs.CustomViewPager) bindings[3]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Only tag-located views have their mapping tags cleared, so the id-located search view,
        // pager and tabs are left as they are.
        this.sortText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the full-invalidation bit, and it lies inside 0x7, so the next pass
                // rewrites the sort label.
                mDirtyFlags = 0x4L;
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
        // 39 is the viewModel variable id. Any other id returns false and changes nothing.
        if (39 == variableId) {
            setViewModel((com.renvotra.gold.installerAccess.siteList.InstallerAccessSiteListHolderViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.renvotra.gold.installerAccess.siteList.InstallerAccessSiteListHolderViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x2 marks a replaced view model, so the next pass re-reads its LiveData and
            // re-registers slot 0.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(39);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the only registered field, so every other slot returns false.
                return onChangeViewModelSortItemModelLiveData((androidx.lifecycle.MutableLiveData<com.renvotra.gold.Models.SortItemModel>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelSortItemModelLiveData(androidx.lifecycle.MutableLiveData<com.renvotra.gold.Models.SortItemModel> ViewModelSortItemModelLiveData, int fieldId) {
        switch (fieldId) {
            // fieldId 0 signals a new LiveData value. Returning true asks the base class for a
            // rebind.
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Swapping the mask under the lock keeps bits set by concurrent callbacks for the
            // following pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelSortItemModelGetText = null;
        com.renvotra.gold.installerAccess.siteList.InstallerAccessSiteListHolderViewModel viewModel = mViewModel;
        com.renvotra.gold.Models.SortItemModel viewModelSortItemModelGetValue = null;
        androidx.lifecycle.MutableLiveData<com.renvotra.gold.Models.SortItemModel> viewModelSortItemModelLiveData = null;

        // 0x7 covers a LiveData change (0x1), a new view model (0x2) and full invalidation (0x4).
        if ((dirtyFlags & 0x7L) != 0) {



                if (viewModel != null) {
                    // read viewModel.sortItemModelLiveData
                    viewModelSortItemModelLiveData = viewModel.getSortItemModelLiveData();
                }
                // Registers slot 0 against the current LiveData, or against nothing when the view
                // model is null.
                updateLiveDataRegistration(0, viewModelSortItemModelLiveData);


                if (viewModelSortItemModelLiveData != null) {
                    // read viewModel.sortItemModelLiveData.getValue()
                    viewModelSortItemModelGetValue = viewModelSortItemModelLiveData.getValue();
                }


                // A null anywhere in the chain of view model, LiveData and value leaves the text
                // null, and that null is passed on to setText.
                if (viewModelSortItemModelGetValue != null) {
                    // read viewModel.sortItemModelLiveData.getValue().getText()
                    viewModelSortItemModelGetText = viewModelSortItemModelGetValue.getText();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // This repeats the 0x7 test, so the label is written in the same pass that read the
            // text.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.sortText, viewModelSortItemModelGetText);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.sortItemModelLiveData
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
    flag mapping end*/
}
