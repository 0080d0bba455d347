/*
 * Connects the installer access module configuration layout to its view model. The layout has a
 * root ConstraintLayout, a scroll view and a LinearLayout that holds eight included sub-layouts:
 * four headers, each followed by a network, receiver list, email or account list section. The view
 * model exposes five LiveData values. executeBindings reads each of them, watches both the
 * LiveData and the delegate it holds, and passes the results to the matching included binding.
 * Change callbacks only set bits in mDirtyFlags. The next executeBindings pass takes and clears
 * those bits, refreshes only the sections whose mask overlaps them, and then runs the included
 * bindings.
 */
package com.renvotra.gold.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvotra.gold.Managers.TranslationManager;
import com.renvotra.gold.R;

public class FragmentInstallerAccessModuleConfigurationBindingImpl extends FragmentInstallerAccessModuleConfigurationBinding {

    /**
     * Describes the includes inside the view at binding index 1: the layout names, the slots 2 to
     * 9 their bindings fill, and their layout resources. The total of 11 matches the slot count
     * given to mapBindings.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids found while scanning the layout to binding slots; only the scroll view is
     * listed, at slot 10.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Eleven slots: 0 is the root, 1 the LinearLayout, 2 to 9 the included bindings and 10 the
        // scroll view.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(11);
        // The three arrays run in parallel, so entry k of each describes the same include. Four
        // entries reuse the header layout, which is why four header bindings exist below.
        sIncludes.setIncludes(1, 
            new String[] {"view_installer_access_module_configuration_header", "view_installer_access_module_configuration_network", "view_installer_access_module_configuration_header", "view_installer_access_module_configuration_receiver_list", "view_installer_access_module_configuration_header", "view_installer_access_module_configuration_email", "view_installer_access_module_configuration_header", "view_installer_access_module_configuration_account_list"},
            new int[] {2, 3, 4, 5, 6, 7, 8, 9},
            new int[] {R.layout.view_installer_access_module_configuration_header, R.layout.view_installer_access_module_configuration_network, R.layout.view_installer_access_module_configuration_header, R.layout.view_installer_access_module_configuration_receiver_list, R.layout.view_installer_access_module_configuration_header, R.layout.view_installer_access_module_configuration_email, R.layout.view_installer_access_module_configuration_header, R.layout.view_installer_access_module_configuration_account_list});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.install_module_configuration_ScrollView, 10);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * The container whose children are the eight included layouts. It is kept so that its tag can
     * be cleared in the constructor.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView1;
    /**
     * The field names do not follow the slot numbers: mboundView11 to mboundView18 come from slots
     * 2 to 9 in that order.
     */
    @NonNull
    private final com.renvotra.gold.databinding.ViewInstallerAccessModuleConfigurationHeaderBinding mboundView11;
    @NonNull
    private final com.renvotra.gold.databinding.ViewInstallerAccessModuleConfigurationNetworkBinding mboundView12;
    @NonNull
    private final com.renvotra.gold.databinding.ViewInstallerAccessModuleConfigurationHeaderBinding mboundView13;
    @NonNull
    private final com.renvotra.gold.databinding.ViewInstallerAccessModuleConfigurationReceiverListBinding mboundView14;
    @NonNull
    private final com.renvotra.gold.databinding.ViewInstallerAccessModuleConfigurationHeaderBinding mboundView15;
    @NonNull
    private final com.renvotra.gold.databinding.ViewInstallerAccessModuleConfigurationEmailBinding mboundView16;
    @NonNull
    private final com.renvotra.gold.databinding.ViewInstallerAccessModuleConfigurationHeaderBinding mboundView17;
    @NonNull
    private final com.renvotra.gold.databinding.ViewInstallerAccessModuleConfigurationAccountListBinding mboundView18;

    /**
     * Public entry point. It scans the inflated root into an 11-slot array, then passes that array
     * on to the private constructor.
     */
    public FragmentInstallerAccessModuleConfigurationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private FragmentInstallerAccessModuleConfigurationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Nine local field ids (0 to 8) are reserved, one for each registration made in
        // executeBindings and handled in onFieldChange. Slot 10 becomes the scroll view field of
        // the parent class.
        super(bindingComponent, root, 9
            , (androidx.core.widget.NestedScrollView) bindings[10]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the tag that mapBindings used to find this view, so the tag does not stay on the
        // view.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView11 = (com.renvotra.gold.databinding.ViewInstallerAccessModuleConfigurationHeaderBinding) bindings[2];
        // Attaches the included binding to this one, so a rebind request from the include is
        // routed through this binding.
        setContainedBinding(this.mboundView11);
        this.mboundView12 = (com.renvotra.gold.databinding.ViewInstallerAccessModuleConfigurationNetworkBinding) bindings[3];
        setContainedBinding(this.mboundView12);
        this.mboundView13 = (com.renvotra.gold.databinding.ViewInstallerAccessModuleConfigurationHeaderBinding) bindings[4];
        setContainedBinding(this.mboundView13);
        this.mboundView14 = (com.renvotra.gold.databinding.ViewInstallerAccessModuleConfigurationReceiverListBinding) bindings[5];
        setContainedBinding(this.mboundView14);
        this.mboundView15 = (com.renvotra.gold.databinding.ViewInstallerAccessModuleConfigurationHeaderBinding) bindings[6];
        setContainedBinding(this.mboundView15);
        this.mboundView16 = (com.renvotra.gold.databinding.ViewInstallerAccessModuleConfigurationEmailBinding) bindings[7];
        setContainedBinding(this.mboundView16);
        this.mboundView17 = (com.renvotra.gold.databinding.ViewInstallerAccessModuleConfigurationHeaderBinding) bindings[8];
        setContainedBinding(this.mboundView17);
        this.mboundView18 = (com.renvotra.gold.databinding.ViewInstallerAccessModuleConfigurationAccountListBinding) bindings[9];
        setContainedBinding(this.mboundView18);
        // Stores this binding on the root view, so later lookups on that view return this
        // instance.
        setRootTag(root);
        // Marks everything dirty and schedules the first bind. Without this call no titles or
        // delegates would ever be set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. Any earlier bits are dropped, but every section mask in
                // executeBindings includes 0x400, so all sections still refresh.
                mDirtyFlags = 0x400L;
        }
        // Each include is also fully invalidated, so its own views are redrawn on the next pass.
        mboundView11.invalidateAll();
        mboundView12.invalidateAll();
        mboundView13.invalidateAll();
        mboundView14.invalidateAll();
        mboundView15.invalidateAll();
        mboundView16.invalidateAll();
        mboundView17.invalidateAll();
        mboundView18.invalidateAll();
        // Schedules executeBindings; it does not run it immediately.
        requestRebind();
    }

    /**
     * Reports pending work if this binding or any included binding still has dirty flags. It
     * returns at the first one found.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The flag check is done under the same lock that the writers of mDirtyFlags use.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (mboundView11.hasPendingBindings()) {
            return true;
        }
        if (mboundView12.hasPendingBindings()) {
            return true;
        }
        if (mboundView13.hasPendingBindings()) {
            return true;
        }
        if (mboundView14.hasPendingBindings()) {
            return true;
        }
        if (mboundView15.hasPendingBindings()) {
            return true;
        }
        if (mboundView16.hasPendingBindings()) {
            return true;
        }
        if (mboundView17.hasPendingBindings()) {
            return true;
        }
        if (mboundView18.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 39 is the same variable id that setViewModel passes to notifyPropertyChanged. Any other
        // id leaves this binding unchanged and returns false.
        if (39 == variableId) {
            setViewModel((com.renvotra.gold.dataBinding.viewModels.InstallerAccessModuleConfigurationViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.renvotra.gold.dataBinding.viewModels.InstallerAccessModuleConfigurationViewModel ViewModel) {
        // The field is written outside the lock. The executeBindings pass that follows reads it
        // after taking the flags.
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x200 is part of all five section masks, so a new view model, or null,
            // recomputes every section. With null, each delegate and the accounts title become
            // null.
            mDirtyFlags |= 0x200L;
        }
        // Listeners on this binding are told that the view model variable (id 39) changed.
        notifyPropertyChanged(39);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // The included bindings get the same owner as this binding.
        super.setLifecycleOwner(lifecycleOwner);
        mboundView11.setLifecycleOwner(lifecycleOwner);
        mboundView12.setLifecycleOwner(lifecycleOwner);
        mboundView13.setLifecycleOwner(lifecycleOwner);
        mboundView14.setLifecycleOwner(lifecycleOwner);
        mboundView15.setLifecycleOwner(lifecycleOwner);
        mboundView16.setLifecycleOwner(lifecycleOwner);
        mboundView17.setLifecycleOwner(lifecycleOwner);
        mboundView18.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number given to updateRegistration or
        // updateLiveDataRegistration in executeBindings. For example, slot 2 is the email LiveData
        // and slot 3 is the email delegate it holds.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelAccountsDelegateLiveDataGetValue((com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationAccountListDelegate) object, fieldId);
            case 1 :
                return onChangeViewModelAccountsHeaderLiveData((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelEmailDelegateLiveData((androidx.lifecycle.MutableLiveData<com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationEmailDelegate>) object, fieldId);
            case 3 :
                return onChangeViewModelEmailDelegateLiveDataGetValue((com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationEmailDelegate) object, fieldId);
            case 4 :
                return onChangeViewModelNetworkDelegateLiveDataGetValue((com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationNetworkDelegate) object, fieldId);
            case 5 :
                return onChangeViewModelReceiversDelegateLiveData((androidx.lifecycle.MutableLiveData<com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationReceiverListDelegate>) object, fieldId);
            case 6 :
                return onChangeViewModelAccountsDelegateLiveData((androidx.lifecycle.MutableLiveData<com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationAccountListDelegate>) object, fieldId);
            case 7 :
                return onChangeViewModelNetworkDelegateLiveData((androidx.lifecycle.MutableLiveData<com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationNetworkDelegate>) object, fieldId);
            case 8 :
                return onChangeViewModelReceiversDelegateLiveDataGetValue((com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationReceiverListDelegate) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelAccountsDelegateLiveDataGetValue(com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationAccountListDelegate ViewModelAccountsDelegateLiveDataGetValue, int fieldId) {
        // Only fieldId 0 counts as a change here. This is the id LiveData registrations report,
        // and the id an observable reports when all its properties change. A change to any single
        // property of the delegate returns false and does not rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same rule as above. The header LiveData holds a plain String, so only the LiveData itself is
     * watched, never its value.
     */
    private boolean onChangeViewModelAccountsHeaderLiveData(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelAccountsHeaderLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelEmailDelegateLiveData(androidx.lifecycle.MutableLiveData<com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationEmailDelegate> ViewModelEmailDelegateLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelEmailDelegateLiveDataGetValue(com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationEmailDelegate ViewModelEmailDelegateLiveDataGetValue, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelNetworkDelegateLiveDataGetValue(com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationNetworkDelegate ViewModelNetworkDelegateLiveDataGetValue, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelReceiversDelegateLiveData(androidx.lifecycle.MutableLiveData<com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationReceiverListDelegate> ViewModelReceiversDelegateLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelAccountsDelegateLiveData(androidx.lifecycle.MutableLiveData<com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationAccountListDelegate> ViewModelAccountsDelegateLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelNetworkDelegateLiveData(androidx.lifecycle.MutableLiveData<com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationNetworkDelegate> ViewModelNetworkDelegateLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelReceiversDelegateLiveDataGetValue(com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationReceiverListDelegate ViewModelReceiversDelegateLiveDataGetValue, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Takes and clears the flags under the lock. A change that arrives while the views are
        // being updated sets new bits and causes another pass, so it is not lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The view model is read once, so every section in this pass uses the same instance.
        com.renvotra.gold.dataBinding.viewModels.InstallerAccessModuleConfigurationViewModel viewModel = mViewModel;
        java.lang.String viewModelAccountsHeaderLiveDataGetValue = null;
        androidx.lifecycle.MutableLiveData<com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationEmailDelegate> viewModelEmailDelegateLiveData = null;
        com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationEmailDelegate viewModelEmailDelegateLiveDataGetValue = null;
        com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationNetworkDelegate viewModelNetworkDelegateLiveDataGetValue = null;
        androidx.lifecycle.MutableLiveData<com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationReceiverListDelegate> viewModelReceiversDelegateLiveData = null;
        com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationReceiverListDelegate viewModelReceiversDelegateLiveDataGetValue = null;
        com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationAccountListDelegate viewModelAccountsDelegateLiveDataGetValue = null;
        androidx.lifecycle.MutableLiveData<com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationAccountListDelegate> viewModelAccountsDelegateLiveData = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelAccountsHeaderLiveData = null;
        androidx.lifecycle.MutableLiveData<com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationNetworkDelegate> viewModelNetworkDelegateLiveData = null;

        // 0x7ff covers all eleven flag bits. This outer check only guards the LiveData reads; the
        // setter blocks below test their own masks.
        if ((dirtyFlags & 0x7ffL) != 0) {


            // 0x602 is bit 0x400 (full invalidate), bit 0x200 (view model) and bit 0x2 (header
            // LiveData). Each section mask below is built the same way from its own bits.
            if ((dirtyFlags & 0x602L) != 0) {
                    // read viewModel != null ? viewModel.AccountsHeaderLiveData : null
                    viewModelAccountsHeaderLiveData = ((viewModel) != null) ? viewModel.getAccountsHeaderLiveData() : null;

                    // Moves registration slot 1 to the current LiveData. Any previous one stops
                    // being watched. With null, nothing is watched in that slot.
                    updateLiveDataRegistration(1, viewModelAccountsHeaderLiveData);


                    // A missing view model or LiveData leaves the title null, and setTitle below
                    // is then called with null.
                    if (viewModelAccountsHeaderLiveData != null) {
                        // read viewModel.AccountsHeaderLiveData.getValue()
                        viewModelAccountsHeaderLiveDataGetValue = viewModelAccountsHeaderLiveData.getValue();
                    }
            }
            // 0x60c means invalidate, view model, email LiveData (0x4) or email delegate (0x8).
            if ((dirtyFlags & 0x60cL) != 0) {


                    // read viewModel != null ? viewModel.EmailDelegateLiveData : null
                    viewModelEmailDelegateLiveData = ((viewModel) != null) ? viewModel.getEmailDelegateLiveData() : null;

                    updateLiveDataRegistration(2, viewModelEmailDelegateLiveData);


                    if (viewModelEmailDelegateLiveData != null) {
                        // read viewModel.EmailDelegateLiveData.getValue()
                        viewModelEmailDelegateLiveDataGetValue = viewModelEmailDelegateLiveData.getValue();
                    }


                    // Watches the delegate itself as well. A new delegate posted to the LiveData
                    // sets 0x4; a change inside the current delegate sets 0x8. Both lead back
                    // here.
                    updateRegistration(3, viewModelEmailDelegateLiveDataGetValue);
            }
            // 0x720 means invalidate, view model, receivers LiveData (0x20) or receivers delegate
            // (0x100).
            if ((dirtyFlags & 0x720L) != 0) {


                    // read viewModel != null ? viewModel.ReceiversDelegateLiveData : null
                    viewModelReceiversDelegateLiveData = ((viewModel) != null) ? viewModel.getReceiversDelegateLiveData() : null;

                    updateLiveDataRegistration(5, viewModelReceiversDelegateLiveData);


                    if (viewModelReceiversDelegateLiveData != null) {
                        // read viewModel.ReceiversDelegateLiveData.getValue()
                        viewModelReceiversDelegateLiveDataGetValue = viewModelReceiversDelegateLiveData.getValue();
                    }


                    updateRegistration(8, viewModelReceiversDelegateLiveDataGetValue);
            }
            // 0x641 means invalidate, view model, accounts LiveData (0x40) or accounts delegate
            // (0x1).
            if ((dirtyFlags & 0x641L) != 0) {


                    // read viewModel != null ? viewModel.AccountsDelegateLiveData : null
                    viewModelAccountsDelegateLiveData = ((viewModel) != null) ? viewModel.getAccountsDelegateLiveData() : null;

                    updateLiveDataRegistration(6, viewModelAccountsDelegateLiveData);


                    if (viewModelAccountsDelegateLiveData != null) {
                        // read viewModel.AccountsDelegateLiveData.getValue()
                        viewModelAccountsDelegateLiveDataGetValue = viewModelAccountsDelegateLiveData.getValue();
                    }


                    // Example: the accounts LiveData posts a new delegate, so onFieldChange(6)
                    // sets 0x40. Then 0x40 & 0x641 is non-zero, so this block runs again. Slot 0
                    // moves to the new delegate, which is handed to mboundView18 below.
                    updateRegistration(0, viewModelAccountsDelegateLiveDataGetValue);
            }
            // 0x690 means invalidate, view model, network LiveData (0x80) or network delegate
            // (0x10).
            if ((dirtyFlags & 0x690L) != 0) {


                    // read viewModel != null ? viewModel.NetworkDelegateLiveData : null
                    viewModelNetworkDelegateLiveData = ((viewModel) != null) ? viewModel.getNetworkDelegateLiveData() : null;

                    updateLiveDataRegistration(7, viewModelNetworkDelegateLiveData);


                    if (viewModelNetworkDelegateLiveData != null) {
                        // read viewModel.NetworkDelegateLiveData.getValue()
                        viewModelNetworkDelegateLiveDataGetValue = viewModelNetworkDelegateLiveData.getValue();
                    }


                    updateRegistration(4, viewModelNetworkDelegateLiveDataGetValue);
            }
        }
        // The three fixed header titles are looked up through TranslationManager only on a full
        // invalidate. A new view model does not look them up again.
        if ((dirtyFlags & 0x400L) != 0) {

            this.mboundView11.setTitle(TranslationManager.getString(R.string.module_configuration));
            this.mboundView13.setTitle(TranslationManager.getString(R.string.receivers));
            this.mboundView15.setTitle(TranslationManager.getString(R.string.email_configuration));
        }
        // Each setter block uses the same mask as its read block above, so a delegate is only
        // pushed in a pass where it was just read.
        if ((dirtyFlags & 0x690L) != 0) {

            this.mboundView12.setDelegate(viewModelNetworkDelegateLiveDataGetValue);
        }
        if ((dirtyFlags & 0x720L) != 0) {

            this.mboundView14.setDelegate(viewModelReceiversDelegateLiveDataGetValue);
        }
        if ((dirtyFlags & 0x60cL) != 0) {

            this.mboundView16.setDelegate(viewModelEmailDelegateLiveDataGetValue);
        }
        if ((dirtyFlags & 0x602L) != 0) {

            // The fourth header binding takes its title from the view model, unlike the other
            // three.
            this.mboundView17.setTitle(viewModelAccountsHeaderLiveDataGetValue);
        }
        if ((dirtyFlags & 0x641L) != 0) {

            this.mboundView18.setDelegate(viewModelAccountsDelegateLiveDataGetValue);
        }
        // Runs the included bindings last, so they apply the titles and delegates set earlier in
        // this same pass.
        executeBindingsOn(mboundView11);
        executeBindingsOn(mboundView12);
        executeBindingsOn(mboundView13);
        executeBindingsOn(mboundView14);
        executeBindingsOn(mboundView15);
        executeBindingsOn(mboundView16);
        executeBindingsOn(mboundView17);
        executeBindingsOn(mboundView18);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.AccountsDelegateLiveData.getValue()
        flag 1 (0x2L): viewModel.AccountsHeaderLiveData
        flag 2 (0x4L): viewModel.EmailDelegateLiveData
        flag 3 (0x8L): viewModel.EmailDelegateLiveData.getValue()
        flag 4 (0x10L): viewModel.NetworkDelegateLiveData.getValue()
        flag 5 (0x20L): viewModel.ReceiversDelegateLiveData
        flag 6 (0x40L): viewModel.AccountsDelegateLiveData
        flag 7 (0x80L): viewModel.NetworkDelegateLiveData
        flag 8 (0x100L): viewModel.ReceiversDelegateLiveData.getValue()
        flag 9 (0x200L): viewModel
        flag 10 (0x400L): null
    flag mapping end*/
}
