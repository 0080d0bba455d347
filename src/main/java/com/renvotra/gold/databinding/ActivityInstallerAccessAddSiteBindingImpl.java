/*
 * Keeps an add-site form and an InstallerAccessAddSiteViewModel in step in both directions. Every
 * change is recorded as a bit in mDirtyFlags. Bits are set by invalidateAll, by setViewModel, and
 * by onFieldChange when the view model or one of its four error LiveData objects reports a change.
 * After each rebind request, executeBindings takes and clears those bits, reads only the affected
 * view-model values, and writes them into the text fields, error states, switch and container
 * visibility. In the other direction, the InverseBindingListener fields copy typed text or the
 * switch state back through the view model's setters, and mCallback4 forwards a submit click to
 * onSubmitClick.
 */
package com.renvotra.gold.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvotra.gold.R;

/**
 * Implementing the callback Listener interface lets the OnClickListener created with id 1 in the
 * constructor call back into _internalCallbackOnClick.
 */
public class ActivityInstallerAccessAddSiteBindingImpl extends ActivityInstallerAccessAddSiteBinding implements com.renvotra.gold.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The label has an id but no binding expression, so it is listed here to give it a fixed
        // slot (12) in the bindings array that mapBindings fills; the constructor later casts that
        // slot to a TextView.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.staticIpSwitchLabel, 12);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallback4;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener accountLabelandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // pushes the typed text back into viewModel.accountLabel
            java.lang.String value = com.renvotra.gold.customs.TextInputEditText.getText(accountLabel);
            com.renvotra.gold.installerAccess.addSite.InstallerAccessAddSiteViewModel viewModel = mViewModel;
            // Until setViewModel has been called with a non-null value, edits are not stored
            // anywhere and are lost.
            if (viewModel != null) {
                viewModel.setAccountLabel(value);
            }
        }
    };
    /**
     * Same pattern as the accountLabel listener. If the view model then reports localIp (id 22),
     * bit 0x100 is set and executeBindings writes the value back into the field.
     */
    private androidx.databinding.InverseBindingListener localIpandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // pushes the typed text back into viewModel.localIp
            java.lang.String value = com.renvotra.gold.customs.TextInputEditText.getText(localIp);
            com.renvotra.gold.installerAccess.addSite.InstallerAccessAddSiteViewModel viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.setLocalIp(value);
            }
        }
    };
    /**
     * Same pattern, for localPort; a matching notification sets bit 0x200.
     */
    private androidx.databinding.InverseBindingListener localPortandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // pushes the typed text back into viewModel.localPort
            java.lang.String value = com.renvotra.gold.customs.TextInputEditText.getText(localPort);
            com.renvotra.gold.installerAccess.addSite.InstallerAccessAddSiteViewModel viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.setLocalPort(value);
            }
        }
    };
    /**
     * Same pattern, for panelSerial; a matching notification sets bit 0x40.
     */
    private androidx.databinding.InverseBindingListener panelSerialandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // pushes the typed text back into viewModel.panelSerial
            java.lang.String value = com.renvotra.gold.customs.TextInputEditText.getText(panelSerial);
            com.renvotra.gold.installerAccess.addSite.InstallerAccessAddSiteViewModel viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.setPanelSerial(value);
            }
        }
    };
    /**
     * Same pattern, for publicIp; a matching notification sets bit 0x400.
     */
    private androidx.databinding.InverseBindingListener publicIpandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // pushes the typed text back into viewModel.publicIp
            java.lang.String value = com.renvotra.gold.customs.TextInputEditText.getText(publicIp);
            com.renvotra.gold.installerAccess.addSite.InstallerAccessAddSiteViewModel viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.setPublicIp(value);
            }
        }
    };
    /**
     * Same pattern, for publicPort; a matching notification sets bit 0x800.
     */
    private androidx.databinding.InverseBindingListener publicPortandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // pushes the typed text back into viewModel.publicPort
            java.lang.String value = com.renvotra.gold.customs.TextInputEditText.getText(publicPort);
            com.renvotra.gold.installerAccess.addSite.InstallerAccessAddSiteViewModel viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.setPublicPort(value);
            }
        }
    };
    /**
     * staticIpContainer's visibility is not changed here. It follows the switch only after the
     * view model reports staticIpEnabled (id 34), which sets bit 0x80 and lets executeBindings
     * recompute VISIBLE or GONE.
     */
    private androidx.databinding.InverseBindingListener staticIpSwitchandroidCheckedAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // pushes the switch state back into viewModel.staticIpEnabled
            boolean checked = staticIpSwitch.isChecked();
            com.renvotra.gold.installerAccess.addSite.InstallerAccessAddSiteViewModel viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.setStaticIpEnabled(checked);
            }
        }
    };

    public ActivityInstallerAccessAddSiteBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree and fills a 13-element array, slots 0 to 12, with
        // the bound views. Slot 12 is located through sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private ActivityInstallerAccessAddSiteBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 5 as the local field count, matching the five observer slots used in
        // onFieldChange: ids 0 to 3 are the error LiveData objects and id 4 is the view model.
        // Slot 0 (the root ConstraintLayout) is not passed to the base class and is kept as
        // mboundView0.
        super(bindingComponent, root, 5
            , (com.renvotra.gold.customs.TextInputEditText) bindings[1]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[8]
            , (com.renvotra.gold.customs.TextInputEditText) bindings[6]
            , (com.renvotra.gold.customs.TextInputEditText) bindings[7]
            , (com.renvotra.gold.customs.TextInputEditText) bindings[2]
            , (com.renvotra.gold.customs.TextInputEditText) bindings[9]
            , (com.renvotra.gold.customs.TextInputEditText) bindings[10]
            , (android.widget.LinearLayout) bindings[4]
            , (androidx.appcompat.widget.SwitchCompat) bindings[3]
            , (android.widget.TextView) bindings[12]
            , (com.renvotra.gold.customs.UpdateSubmitButton) bindings[11]
            );
        // Each bound view's tag is cleared once the view has been placed in the array, before
        // setRootTag records this binding on the root view.
        this.accountLabel.setTag(null);
        this.ip150LocalIpTitle.setTag(null);
        this.ip150PublicIpTitle.setTag(null);
        this.localIp.setTag(null);
        this.localPort.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.panelSerial.setTag(null);
        this.publicIp.setTag(null);
        this.publicPort.setTag(null);
        this.staticIpContainer.setTag(null);
        this.staticIpSwitch.setTag(null);
        this.submitBtn.setTag(null);
        setRootTag(root);
        // listeners
        mCallback4 = new com.renvotra.gold.generated.callback.OnClickListener(this, 1);
        // The view model is still null at this point, so the first executeBindings pass attaches
        // hints and listeners and writes empty values.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // This assigns rather than ORs, because 0x1000 is part of every branch mask in
        // executeBindings and so already forces every view to be refreshed.
        synchronized(this) {
                mDirtyFlags = 0x1000L;
        }
        requestRebind();
    }

    /**
     * Returns true from construction or any recorded change until executeBindings takes the flags
     * and resets them to 0.
     */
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
        // Any variable id other than 39 returns false, so a caller can tell the variable does not
        // belong to this layout.
        boolean variableSet = true;
        // 39: viewModel
        if (39 == variableId) {
            // The cast throws ClassCastException if the object is not an
            // InstallerAccessAddSiteViewModel.
            setViewModel((com.renvotra.gold.installerAccess.addSite.InstallerAccessAddSiteViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.renvotra.gold.installerAccess.addSite.InstallerAccessAddSiteViewModel ViewModel) {
        // Moves the observer at local field 4 onto the new view model so its property
        // notifications reach onChangeViewModel. Passing null leaves nothing observed in that
        // slot.
        updateRegistration(4, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x10 appears in every per-value mask in executeBindings, so a new view model
            // refreshes all values and re-registers the four LiveData observers. Hints and
            // listeners are not attached again, because that needs 0x1000.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(39);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Dispatches on the local field id given to updateRegistration or
        // updateLiveDataRegistration. Returning true reports that a dirty bit was set so the base
        // class can schedule a rebind; unknown ids return false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelPublicIpErrorLiveData((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelPublicPortErrorLiveData((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeViewModelLocalPortErrorLiveData((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeViewModelLocalIpErrorLiveData((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 4 :
                return onChangeViewModel((com.renvotra.gold.installerAccess.addSite.InstallerAccessAddSiteViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * A LiveData change is delivered with fieldId 0, and that is the only id acted on here. It
     * sets bit 0x1, which matches mask 0x1011 in executeBindings, so only publicIp's error state
     * is re-read and rewritten.
     */
    private boolean onChangeViewModelPublicIpErrorLiveData(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelPublicIpErrorLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x2 drives only publicPort's error state, through mask 0x1012.
     */
    private boolean onChangeViewModelPublicPortErrorLiveData(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelPublicPortErrorLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x4 drives only localPort's error state, through mask 0x1014.
     */
    private boolean onChangeViewModelLocalPortErrorLiveData(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelLocalPortErrorLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x8 drives only localIp's error state, through mask 0x1018.
     */
    private boolean onChangeViewModelLocalIpErrorLiveData(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelLocalIpErrorLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModel(com.renvotra.gold.installerAccess.addSite.InstallerAccessAddSiteViewModel ViewModel, int fieldId) {
        // fieldId 0 means the whole object changed, so it sets 0x10, which refreshes every value.
        // The other ids each set one bit for a single property, and any id not listed returns
        // false without a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // accountLabel
        else if (fieldId == 1) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // panelSerial
        else if (fieldId == 26) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        // staticIpEnabled
        else if (fieldId == 34) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        // localIp
        else if (fieldId == 22) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        // localPort
        else if (fieldId == 23) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        // publicIp
        else if (fieldId == 31) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        // publicPort
        else if (fieldId == 32) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking the flags and clearing them under the same lock means a change arriving while
        // views are being written sets fresh bits and leads to another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults are what the views receive while viewModel is null: text becomes null,
        // every error flag is false, the switch is unchecked, and the container gets 0
        // (View.VISIBLE). Once a null viewModel's own block runs, the container is set to GONE
        // instead.
        java.lang.String viewModelPublicIp = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelLocalPortErrorLiveData = null;
        boolean viewModelStaticIpEnabled = false;
        java.lang.String viewModelPublicPort = null;
        java.lang.String viewModelLocalPort = null;
        java.lang.Boolean viewModelLocalIpErrorLiveData1 = null;
        java.lang.String viewModelAccountLabel = null;
        java.lang.String viewModelLocalIp = null;
        boolean publicIpError = false;
        java.lang.String viewModelPanelSerial = null;
        boolean localPortError = false;
        com.renvotra.gold.installerAccess.addSite.InstallerAccessAddSiteViewModel viewModel = mViewModel;
        int viewModelStaticIpEnabledViewVISIBLEViewGONE = 0;
        java.lang.Boolean viewModelPublicIpErrorLiveData1 = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelPublicPortErrorLiveData = null;
        boolean publicPortError = false;
        java.lang.Boolean viewModelPublicPortErrorLiveData1 = null;
        boolean localIpError = false;
        java.lang.Boolean viewModelLocalPortErrorLiveData1 = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelLocalIpErrorLiveData = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelPublicIpErrorLiveData = null;

        // 0x1fff covers bits 0 through 12, so any recorded change enters this block.
        if ((dirtyFlags & 0x1fffL) != 0) {


            // 0x1011 combines the publicIp-error bit 0x1, the view-model bit 0x10 and the
            // full-pass bit 0x1000. For example, dirtyFlags 0x20 (accountLabel only) gives 0x20 &
            // 0x1011 = 0, so this block is skipped.
            if ((dirtyFlags & 0x1011L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.publicIpErrorLiveData
                        viewModelPublicIpErrorLiveData = viewModel.getPublicIpErrorLiveData();
                    }
                    // Points observer slot 0 at whatever LiveData the current view model returns.
                    // Passing null unregisters it, so a replaced view model's old LiveData stops
                    // triggering rebinds.
                    updateLiveDataRegistration(0, viewModelPublicIpErrorLiveData);


                    // A missing LiveData or a null value leaves the Boolean null, and safeUnbox
                    // turns that null into false, so no error is shown.
                    if (viewModelPublicIpErrorLiveData != null) {
                        // read viewModel.publicIpErrorLiveData.getValue()
                        viewModelPublicIpErrorLiveData1 = viewModelPublicIpErrorLiveData.getValue();
                    }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.publicIpErrorLiveData.getValue())
                    publicIpError = androidx.databinding.ViewDataBinding.safeUnbox(viewModelPublicIpErrorLiveData1);
            }
            // 0x1030 is accountLabel's bit 0x20 plus the view-model and full-pass bits.
            if ((dirtyFlags & 0x1030L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.accountLabel
                        viewModelAccountLabel = viewModel.getAccountLabel();
                    }
            }
            // Same read-register-unbox sequence as for publicIp, on observer slot 1.
            if ((dirtyFlags & 0x1012L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.publicPortErrorLiveData
                        viewModelPublicPortErrorLiveData = viewModel.getPublicPortErrorLiveData();
                    }
                    updateLiveDataRegistration(1, viewModelPublicPortErrorLiveData);


                    if (viewModelPublicPortErrorLiveData != null) {
                        // read viewModel.publicPortErrorLiveData.getValue()
                        viewModelPublicPortErrorLiveData1 = viewModelPublicPortErrorLiveData.getValue();
                    }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.publicPortErrorLiveData.getValue())
                    publicPortError = androidx.databinding.ViewDataBinding.safeUnbox(viewModelPublicPortErrorLiveData1);
            }
            // Same sequence on observer slot 2.
            if ((dirtyFlags & 0x1014L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.localPortErrorLiveData
                        viewModelLocalPortErrorLiveData = viewModel.getLocalPortErrorLiveData();
                    }
                    updateLiveDataRegistration(2, viewModelLocalPortErrorLiveData);


                    if (viewModelLocalPortErrorLiveData != null) {
                        // read viewModel.localPortErrorLiveData.getValue()
                        viewModelLocalPortErrorLiveData1 = viewModelLocalPortErrorLiveData.getValue();
                    }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.localPortErrorLiveData.getValue())
                    localPortError = androidx.databinding.ViewDataBinding.safeUnbox(viewModelLocalPortErrorLiveData1);
            }
            // Same sequence on observer slot 3.
            if ((dirtyFlags & 0x1018L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.localIpErrorLiveData
                        viewModelLocalIpErrorLiveData = viewModel.getLocalIpErrorLiveData();
                    }
                    updateLiveDataRegistration(3, viewModelLocalIpErrorLiveData);


                    if (viewModelLocalIpErrorLiveData != null) {
                        // read viewModel.localIpErrorLiveData.getValue()
                        viewModelLocalIpErrorLiveData1 = viewModelLocalIpErrorLiveData.getValue();
                    }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.localIpErrorLiveData.getValue())
                    localIpError = androidx.databinding.ViewDataBinding.safeUnbox(viewModelLocalIpErrorLiveData1);
            }
            if ((dirtyFlags & 0x1110L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.localIp
                        viewModelLocalIp = viewModel.getLocalIp();
                    }
            }
            if ((dirtyFlags & 0x1210L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.localPort
                        viewModelLocalPort = viewModel.getLocalPort();
                    }
            }
            if ((dirtyFlags & 0x1050L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.panelSerial
                        viewModelPanelSerial = viewModel.getPanelSerial();
                    }
            }
            if ((dirtyFlags & 0x1410L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.publicIp
                        viewModelPublicIp = viewModel.getPublicIp();
                    }
            }
            if ((dirtyFlags & 0x1810L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.publicPort
                        viewModelPublicPort = viewModel.getPublicPort();
                    }
            }
            // 0x1090 is staticIpEnabled's bit 0x80 plus 0x10 and 0x1000. The boolean read here
            // feeds both the switch and the container visibility.
            if ((dirtyFlags & 0x1090L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.staticIpEnabled
                        viewModelStaticIpEnabled = viewModel.getStaticIpEnabled();
                    }
                if((dirtyFlags & 0x1090L) != 0) {
                    if(viewModelStaticIpEnabled) {
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                    }
                }
                    // read viewModel.staticIpEnabled ? View.VISIBLE : View.GONE
                    viewModelStaticIpEnabledViewVISIBLEViewGONE = ((viewModelStaticIpEnabled) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }
        // batch finished
        if ((dirtyFlags & 0x1000L) != 0) {

            // The translated hints and titles are read only on a full pass, so they change only
            // when 0x1000 is set again, for example by invalidateAll.
            this.accountLabel.setHint(com.renvotra.gold.Managers.TranslationManager.getString(com.renvotra.gold.R.string.account_label_optional));
            // Attaching the text-change listeners in the same full-pass block means each listener
            // is attached once and not again on every value change.
            com.renvotra.gold.customs.TextInputEditText.setTextAttrChanged(this.accountLabel, accountLabelandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.ip150LocalIpTitle, com.renvotra.gold.Managers.TranslationManager.getString(com.renvotra.gold.R.string.local_ip));
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.ip150PublicIpTitle, com.renvotra.gold.Managers.TranslationManager.getString(com.renvotra.gold.R.string.public_ip));
            this.localIp.setHint(com.renvotra.gold.Managers.TranslationManager.getString(com.renvotra.gold.R.string.ip_address));
            com.renvotra.gold.customs.TextInputEditText.setTextAttrChanged(this.localIp, localIpandroidTextAttrChanged);
            this.localPort.setHint(com.renvotra.gold.Managers.TranslationManager.getString(com.renvotra.gold.R.string.layout_static_port));
            com.renvotra.gold.customs.TextInputEditText.setTextAttrChanged(this.localPort, localPortandroidTextAttrChanged);
            this.panelSerial.setHint(com.renvotra.gold.Managers.TranslationManager.getString(com.renvotra.gold.R.string.panel_sn));
            com.renvotra.gold.customs.TextInputEditText.setTextAttrChanged(this.panelSerial, panelSerialandroidTextAttrChanged);
            this.publicIp.setHint(com.renvotra.gold.Managers.TranslationManager.getString(com.renvotra.gold.R.string.ip_address));
            com.renvotra.gold.customs.TextInputEditText.setTextAttrChanged(this.publicIp, publicIpandroidTextAttrChanged);
            this.publicPort.setHint(com.renvotra.gold.Managers.TranslationManager.getString(com.renvotra.gold.R.string.layout_static_port));
            com.renvotra.gold.customs.TextInputEditText.setTextAttrChanged(this.publicPort, publicPortandroidTextAttrChanged);
            // A null OnCheckedChangeListener is passed, so the only reaction to the switch is the
            // inverse listener that writes to the view model.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.staticIpSwitch, (android.widget.CompoundButton.OnCheckedChangeListener)null, staticIpSwitchandroidCheckedAttrChanged);
            this.submitBtn.setOnClickListener(mCallback4);
        }
        // Each view write uses the same mask as its matching read above, so a view is written only
        // when its value was just read. For example, flags 0x20 match only 0x1030, so
        // accountLabel's text is the only view updated.
        if ((dirtyFlags & 0x1030L) != 0) {

            com.renvotra.gold.customs.TextInputEditText.setText(this.accountLabel, viewModelAccountLabel);
        }
        if ((dirtyFlags & 0x1110L) != 0) {

            com.renvotra.gold.customs.TextInputEditText.setText(this.localIp, viewModelLocalIp);
        }
        if ((dirtyFlags & 0x1018L) != 0) {

            // Error state is written separately from the text through mask 0x1018, so a validation
            // change does not overwrite what the user typed.
            com.renvotra.gold.customs.TextInputEditText.setError(this.localIp, localIpError);
        }
        if ((dirtyFlags & 0x1210L) != 0) {

            com.renvotra.gold.customs.TextInputEditText.setText(this.localPort, viewModelLocalPort);
        }
        if ((dirtyFlags & 0x1014L) != 0) {

            com.renvotra.gold.customs.TextInputEditText.setError(this.localPort, localPortError);
        }
        if ((dirtyFlags & 0x1050L) != 0) {

            com.renvotra.gold.customs.TextInputEditText.setText(this.panelSerial, viewModelPanelSerial);
        }
        if ((dirtyFlags & 0x1410L) != 0) {

            com.renvotra.gold.customs.TextInputEditText.setText(this.publicIp, viewModelPublicIp);
        }
        if ((dirtyFlags & 0x1011L) != 0) {

            com.renvotra.gold.customs.TextInputEditText.setError(this.publicIp, publicIpError);
        }
        if ((dirtyFlags & 0x1810L) != 0) {

            com.renvotra.gold.customs.TextInputEditText.setText(this.publicPort, viewModelPublicPort);
        }
        if ((dirtyFlags & 0x1012L) != 0) {

            com.renvotra.gold.customs.TextInputEditText.setError(this.publicPort, publicPortError);
        }
        if ((dirtyFlags & 0x1090L) != 0) {

            // Visibility and checked state share mask 0x1090. With staticIpEnabled false, the
            // container is GONE and the switch is unchecked.
            this.staticIpContainer.setVisibility(viewModelStaticIpEnabledViewVISIBLEViewGONE);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.staticIpSwitch, viewModelStaticIpEnabled);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        // localize variables for thread safety
        com.renvotra.gold.installerAccess.addSite.InstallerAccessAddSiteViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        // Neither sourceId nor the clicked view is checked, since the only callback created here
        // has id 1. A click before a view model is set does nothing.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {

            viewModel.onSubmitClick();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.publicIpErrorLiveData
        flag 1 (0x2L): viewModel.publicPortErrorLiveData
        flag 2 (0x4L): viewModel.localPortErrorLiveData
        flag 3 (0x8L): viewModel.localIpErrorLiveData
        flag 4 (0x10L): viewModel
        flag 5 (0x20L): viewModel.accountLabel
        flag 6 (0x40L): viewModel.panelSerial
        flag 7 (0x80L): viewModel.staticIpEnabled
        flag 8 (0x100L): viewModel.localIp
        flag 9 (0x200L): viewModel.localPort
        flag 10 (0x400L): viewModel.publicIp
        flag 11 (0x800L): viewModel.publicPort
        flag 12 (0x1000L): null
        flag 13 (0x2000L): viewModel.staticIpEnabled ? View.VISIBLE : View.GONE
        flag 14 (0x4000L): viewModel.staticIpEnabled ? View.VISIBLE : View.GONE
    flag mapping end*/
}
