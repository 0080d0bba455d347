/*
 * Binds the installer-access site list layout to an InstallerAccessSiteListViewModel. It shows the
 * empty-list container only while the view model's siteListEmptyLiveData holds true, and fills the
 * empty-list text from TranslationManager. The constructor maps the inflated views into an indexed
 * array, hands them to the superclass, then calls invalidateAll so the first executeBindings pass
 * writes every bound view. setViewModel and LiveData change callbacks set bits in mDirtyFlags
 * under the object lock. executeBindings takes and clears that mask in one step and updates only
 * the views whose bits are set.
 */
package com.renvotra.gold.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.renvotra.gold.R;

public class FragmentInstallerAccessSiteListBindingImpl extends FragmentInstallerAccessSiteListBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // These views are found by id rather than by binding tag, and indices 3 and 4 must match
        // the bindings[] casts in the private constructor.
        sViewsWithIds.put(R.id.installer_access_site_list, 3);
        sViewsWithIds.put(R.id.installer_access_empty_list_container_imageView, 4);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public FragmentInstallerAccessSiteListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 is the size of the bindings array, so slots 0 to 4 are filled from the view tree.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentInstallerAccessSiteListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves observable slot 0, which later tracks
        // siteListEmptyLiveData.
        super(bindingComponent, root, 1
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
            );
        // Clears the tags that mapBindings used to locate these views.
        this.installerAccessEmptyListContainer.setTag(null);
        this.installerAccessEmptyListContainerText.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the full-invalidation bit, and it lies inside the 0x7 mask. A rebind
                // after this therefore recomputes visibility as well as rewriting the translated
                // text.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Returns true while any bit is set, meaning a rebind is queued but executeBindings
            // has not yet consumed it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 39 is the variable id for viewModel. Any other id leaves the binding unchanged and
        // returns false, which tells the caller the variable is not part of this layout.
        if (39 == variableId) {
            setViewModel((com.renvotra.gold.installerAccess.siteList.InstallerAccessSiteListViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.renvotra.gold.installerAccess.siteList.InstallerAccessSiteListViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x2 marks a new view model. notifyPropertyChanged(39) then informs anything
            // observing this binding's viewModel property.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(39);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            // Only slot 0 is ever registered, so any other slot falls through to false.
            case 0 :
                return onChangeViewModelSiteListEmptyLiveData((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelSiteListEmptyLiveData(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelSiteListEmptyLiveData, int fieldId) {
        switch (fieldId) {
            // fieldId 0 means the LiveData value itself changed. Returning true lets the base
            // class schedule a rebind.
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
            // Copying and clearing the mask under the lock keeps any bits set during this pass for
            // the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelSetSiteListEmptyViewVISIBLEViewGONE = 0;
        com.renvotra.gold.installerAccess.siteList.InstallerAccessSiteListViewModel viewModel = mViewModel;
        java.lang.Boolean viewModelSiteListEmptyGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelSiteListEmptyLiveData = null;
        boolean viewModelSetSiteListEmpty1 = false;

        // 0x7 is 0x1, 0x2 and 0x4 together, so a LiveData change, a new view model or a full
        // invalidation all recompute visibility.
        if ((dirtyFlags & 0x7L) != 0) {



                if (viewModel != null) {
                    // read viewModel.siteListEmptyLiveData
                    viewModelSiteListEmptyLiveData = viewModel.getSiteListEmptyLiveData();
                }
                // This runs with null too, so slot 0 follows whichever LiveData the current view
                // model exposes, or none if there is no view model.
                updateLiveDataRegistration(0, viewModelSiteListEmptyLiveData);


                // A null view model, LiveData or value leaves the Boolean null, and safeUnbox
                // turns that into false.
                if (viewModelSiteListEmptyLiveData != null) {
                    // read viewModel.siteListEmptyLiveData.getValue()
                    viewModelSiteListEmptyGetValue = viewModelSiteListEmptyLiveData.getValue();
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.siteListEmptyLiveData.getValue())
                viewModelSetSiteListEmpty1 = androidx.databinding.ViewDataBinding.safeUnbox(viewModelSiteListEmptyGetValue);
            // Bits 0x10 and 0x8 record which branch was taken, but only in this pass's local copy
            // of the mask.
            if((dirtyFlags & 0x7L) != 0) {
                if(viewModelSetSiteListEmpty1) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


                // siteListEmpty ? View.VISIBLE : View.GONE
                viewModelSetSiteListEmptyViewVISIBLEViewGONE = ((viewModelSetSiteListEmpty1) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // For example, a value of true gives VISIBLE, while false or null gives GONE.
            this.installerAccessEmptyListContainer.setVisibility(viewModelSetSiteListEmptyViewVISIBLEViewGONE);
        }
        // The translated text is written only on full invalidation, that is on the first bind or
        // after invalidateAll, and never merely because the view model changed.
        if ((dirtyFlags & 0x4L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.installerAccessEmptyListContainerText, com.renvotra.gold.Managers.TranslationManager.getString(R.string.installer_access_empty_site_list));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.siteListEmptyLiveData
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
        flag 3 (0x8L): siteListEmpty ? View.VISIBLE : View.GONE
        flag 4 (0x10L): siteListEmpty ? View.VISIBLE : View.GONE
    flag mapping end*/
}
