/*
 * Keeps a network-settings form and a delegate object in step in both directions: delegate
 * properties fill the text fields, radio buttons, checkbox and visibility, and user edits are
 * written back to the delegate through inverse listeners. Work is tracked as bits in mDirtyFlags,
 * where each delegate property has its own bit, 0x1 means the delegate as a whole and 0x400 means
 * everything. setDelegate and onChangeDelegate only set bits and ask for a rebind. executeBindings
 * later takes and clears the bits and refreshes only the views whose masks match. A click on the
 * polling row is routed through mCallback1 to _internalCallbackOnClick, which calls the delegate.
 */
package com.renvotra.gold.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;

import com.renvotra.gold.R;

/**
 * Binds one delegate to the network form. It also acts as the click target for the callback object
 * built in the constructor, which calls back into _internalCallbackOnClick.
 */
public class ViewInstallerAccessModuleConfigurationNetworkBindingImpl extends ViewInstallerAccessModuleConfigurationNetworkBinding implements com.renvotra.gold.generated.callback.OnClickListener.Listener {

    /**
     * Both are null, so mapBindings looks for no included layouts and no views by id. Views are
     * found only through their binding positions 0 to 20.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout swanSiteLayout;
    @NonNull
    private final android.widget.EditText ipAddressEdit;
    @NonNull
    private final com.google.android.material.textfield.TextInputLayout subnetMaskLayout;
    @NonNull
    private final android.widget.EditText subnetMaskEdit;
    @NonNull
    private final com.google.android.material.textfield.TextInputLayout gatewayLayout;
    @NonNull
    private final android.widget.EditText gatewayEdit;
    @NonNull
    private final com.google.android.material.textfield.TextInputLayout primaryDnsLayout;
    @NonNull
    private final android.widget.EditText primaryDnsEdit;
    @NonNull
    private final com.google.android.material.textfield.TextInputLayout secondaryDnsLayout;
    @NonNull
    private final android.widget.EditText secondaryDnsEdit;
    @NonNull
    private final com.google.android.material.textfield.TextInputLayout portLayout;
    @NonNull
    private final android.widget.EditText portEdit;
    @NonNull
    private final android.widget.LinearLayout disablePollingLayout;
    @NonNull
    private final android.widget.TextView disablePollingLabel;
    @NonNull
    private final android.widget.TextView closedNetworkLabel;
    @NonNull
    private final android.view.View swanSiteDivider;
    @NonNull
    private final android.widget.RadioButton dhcpRadio;
    @NonNull
    private final android.widget.RadioButton staticRadio;
    @NonNull
    private final com.google.android.material.textfield.TextInputLayout ipAddressLayout;
    /**
     * Click listener for disablePollingLayout, created with source id 1 and attached only in the
     * full-refresh branch of executeBindings.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    // listeners
    private InverseBindingListener disablePollingBtnCheckedAttrChanged = new InverseBindingListener() {
        // Runs when the user toggles the checkbox and copies its checked state into the delegate.
        // With no delegate set, the toggle is not stored anywhere, and the next rebind puts back
        // the delegate's value or the default of false.
        @Override
        public void onChange() {
            // Inverse of delegate.disablePolling
            //         is delegate.setDisablePolling((boolean) callbackArg_0)
            boolean callbackArg_0 = disablePollingBtn.isChecked();
            // localize variables for thread safety
            // delegate
            com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationNetworkDelegate delegate = mDelegate;
            // delegate != null
            boolean delegateJavaLangObjectNull = false;
            // mDelegate is read once into a local so that a concurrent setDelegate cannot swap it
            // between the null check and the call.
            delegateJavaLangObjectNull = (delegate) != (null);
            if (delegateJavaLangObjectNull) {
                delegate.setDisablePolling(((boolean) (callbackArg_0)));
            }
        }
    };
    /**
     * Called by the text watcher on every text change, so the delegate receives the whole current
     * string after each keystroke, not only when editing ends.
     */
    private InverseBindingListener ipAddressEditTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of delegate.ipAddress
            //         is delegate.setIpAddress((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(ipAddressEdit);
            // localize variables for thread safety
            // delegate
            com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationNetworkDelegate delegate = mDelegate;
            // delegate != null
            boolean delegateJavaLangObjectNull = false;
            delegateJavaLangObjectNull = (delegate) != (null);
            if (delegateJavaLangObjectNull) {
                delegate.setIpAddress(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Same pattern as the IP address listener, writing the subnet field's text into the delegate.
     */
    private InverseBindingListener subnetMaskEditTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of delegate.subnetMask
            //         is delegate.setSubnetMask((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(subnetMaskEdit);
            // localize variables for thread safety
            // delegate
            com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationNetworkDelegate delegate = mDelegate;
            // delegate != null
            boolean delegateJavaLangObjectNull = false;
            delegateJavaLangObjectNull = (delegate) != (null);
            if (delegateJavaLangObjectNull) {
                delegate.setSubnetMask(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Same pattern, writing the gateway field's text into the delegate.
     */
    private InverseBindingListener gatewayEditTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of delegate.gateway
            //         is delegate.setGateway((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(gatewayEdit);
            // localize variables for thread safety
            // delegate
            com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationNetworkDelegate delegate = mDelegate;
            // delegate != null
            boolean delegateJavaLangObjectNull = false;
            delegateJavaLangObjectNull = (delegate) != (null);
            if (delegateJavaLangObjectNull) {
                delegate.setGateway(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Same pattern, writing the primary DNS field's text into the delegate.
     */
    private InverseBindingListener primaryDnsEditTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of delegate.primaryDns
            //         is delegate.setPrimaryDns((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(primaryDnsEdit);
            // localize variables for thread safety
            // delegate
            com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationNetworkDelegate delegate = mDelegate;
            // delegate != null
            boolean delegateJavaLangObjectNull = false;
            delegateJavaLangObjectNull = (delegate) != (null);
            if (delegateJavaLangObjectNull) {
                delegate.setPrimaryDns(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Same pattern, writing the secondary DNS field's text into the delegate.
     */
    private InverseBindingListener secondaryDnsEditTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of delegate.secondaryDns
            //         is delegate.setSecondaryDns((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(secondaryDnsEdit);
            // localize variables for thread safety
            // delegate
            com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationNetworkDelegate delegate = mDelegate;
            // delegate != null
            boolean delegateJavaLangObjectNull = false;
            delegateJavaLangObjectNull = (delegate) != (null);
            if (delegateJavaLangObjectNull) {
                delegate.setSecondaryDns(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Same pattern, writing the port field's text as a String. No number parsing or range check
     * happens here.
     */
    private InverseBindingListener portEditTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of delegate.port
            //         is delegate.setPort((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(portEdit);
            // localize variables for thread safety
            // delegate
            com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationNetworkDelegate delegate = mDelegate;
            // delegate != null
            boolean delegateJavaLangObjectNull = false;
            delegateJavaLangObjectNull = (delegate) != (null);
            if (delegateJavaLangObjectNull) {
                delegate.setPort(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * The DHCP radio writes its checked state straight into isDHCP.
     */
    private InverseBindingListener dhcpRadioCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of delegate.isDHCP
            //         is delegate.setIsDHCP((boolean) callbackArg_0)
            boolean callbackArg_0 = dhcpRadio.isChecked();
            // localize variables for thread safety
            // delegate
            com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationNetworkDelegate delegate = mDelegate;
            // delegate != null
            boolean delegateJavaLangObjectNull = false;
            delegateJavaLangObjectNull = (delegate) != (null);
            if (delegateJavaLangObjectNull) {
                delegate.setIsDHCP(((boolean) (callbackArg_0)));
            }
        }
    };
    /**
     * The static radio maps to the same property inverted. Checking static sets isDHCP to false,
     * and if the radio is unchecked it writes true.
     */
    private InverseBindingListener staticRadioCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of !delegate.isDHCP
            //         is delegate.setIsDHCP(!staticRadio.isChecked())
            boolean callbackArg_0 = !staticRadio.isChecked();
            // localize variables for thread safety
            // delegate
            com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationNetworkDelegate delegate = mDelegate;
            // delegate != null
            boolean delegateJavaLangObjectNull = false;
            delegateJavaLangObjectNull = (delegate) != (null);
            if (delegateJavaLangObjectNull) {
                delegate.setIsDHCP(((boolean) (callbackArg_0)));
            }
        }
    };
    /**
     * Starts with all bits set, but the constructor's invalidateAll replaces this with 0x400
     * before any bind runs.
     */
    private long mDirtyFlags = -1L;

    /**
     * mapBindings walks the inflated tree and collects the 21 tagged views into an array indexed
     * by binding position, which the private constructor then unpacks.
     */
    public ViewInstallerAccessModuleConfigurationNetworkBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    private ViewInstallerAccessModuleConfigurationNetworkBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields, which is only the delegate, registered as
        // id 0 in setDelegate. Position 2 is the checkbox, which the base class keeps as
        // disablePollingBtn.
        super(bindingComponent, root, 1
            , (android.widget.CheckBox) bindings[2]
            );
        // Each mapped view has its tag cleared after it is found, so the tag used to locate it no
        // longer remains on the view.
        this.disablePollingBtn.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.swanSiteLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.swanSiteLayout.setTag(null);
        this.ipAddressEdit = (android.widget.EditText) bindings[10];
        this.ipAddressEdit.setTag(null);
        this.subnetMaskLayout = (com.google.android.material.textfield.TextInputLayout) bindings[11];
        this.subnetMaskLayout.setTag(null);
        this.subnetMaskEdit = (android.widget.EditText) bindings[12];
        this.subnetMaskEdit.setTag(null);
        this.gatewayLayout = (com.google.android.material.textfield.TextInputLayout) bindings[13];
        this.gatewayLayout.setTag(null);
        this.gatewayEdit = (android.widget.EditText) bindings[14];
        this.gatewayEdit.setTag(null);
        this.primaryDnsLayout = (com.google.android.material.textfield.TextInputLayout) bindings[15];
        this.primaryDnsLayout.setTag(null);
        this.primaryDnsEdit = (android.widget.EditText) bindings[16];
        this.primaryDnsEdit.setTag(null);
        this.secondaryDnsLayout = (com.google.android.material.textfield.TextInputLayout) bindings[17];
        this.secondaryDnsLayout.setTag(null);
        this.secondaryDnsEdit = (android.widget.EditText) bindings[18];
        this.secondaryDnsEdit.setTag(null);
        this.portLayout = (com.google.android.material.textfield.TextInputLayout) bindings[19];
        this.portLayout.setTag(null);
        this.portEdit = (android.widget.EditText) bindings[20];
        this.portEdit.setTag(null);
        this.disablePollingLayout = (android.widget.LinearLayout) bindings[3];
        this.disablePollingLayout.setTag(null);
        this.disablePollingLabel = (android.widget.TextView) bindings[4];
        this.disablePollingLabel.setTag(null);
        this.closedNetworkLabel = (android.widget.TextView) bindings[5];
        this.closedNetworkLabel.setTag(null);
        this.swanSiteDivider = (android.view.View) bindings[6];
        this.swanSiteDivider.setTag(null);
        this.dhcpRadio = (android.widget.RadioButton) bindings[7];
        this.dhcpRadio.setTag(null);
        this.staticRadio = (android.widget.RadioButton) bindings[8];
        this.staticRadio.setTag(null);
        this.ipAddressLayout = (com.google.android.material.textfield.TextInputLayout) bindings[9];
        this.ipAddressLayout.setTag(null);
        // Stores this binding on the root view so the view can be looked up again for this
        // binding.
        setRootTag(root);
        // listeners
        mCallback1 = new com.renvotra.gold.generated.callback.OnClickListener(this, 1);
        // Schedules the first full bind. Until it runs, the fields have no listeners, hints or
        // delegate values.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assignment replaces the flags rather than adding to them. That is enough,
                // because 0x400 is part of every mask in executeBindings, so every view section
                // runs on the next pass.
                mDirtyFlags = 0x400L;
        }
        // Only asks for a rebind. The views change later, when executeBindings runs.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any remaining bit, including 0x800 or above, counts as pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only variable id 6, the delegate, is accepted. Any other id returns false and leaves the
        // binding unchanged.
        boolean variableSet = true;
        // delegate
        if (6 == variableId) {
            setDelegate((com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationNetworkDelegate) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Passing null is allowed. All getters are then skipped, so the fields are set to null text,
     * the boxes are unchecked and the SWAN section is visible.
     */
    public void setDelegate(@Nullable com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationNetworkDelegate Delegate) {
        // Registering under local field 0 makes the delegate's property change notifications
        // arrive in onFieldChange with localFieldId 0. This also drops the listener on the
        // delegate it replaces.
        updateRegistration(0, Delegate);
        this.mDelegate = Delegate;
        synchronized(this) {
            // Bit 0x1 is part of every getter mask, so a new delegate reloads every value but does
            // not redo the one-time hints and listeners that depend on 0x400.
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of this binding's own delegate property, so outer bindings that read
        // it can update.
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The only observed local field is 0, the delegate. Other ids return false, and no rebind
        // is scheduled.
        switch (localFieldId) {
            case 0 :
                return onChangeDelegate((com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationNetworkDelegate) object, fieldId);
        }
        return false;
    }
    /**
     * Maps a changed property id to its own dirty bit so only the matching views refresh. Id 0
     * means all properties and sets 0x1, which triggers every getter. Returning true tells the
     * base class to schedule a rebind.
     */
    private boolean onChangeDelegate(com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationNetworkDelegate Delegate, int fieldId) {
        // all properties
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // isSwanSite
        else if (fieldId == 16) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // disablePolling
        else if (fieldId == 7) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // isDHCP
        else if (fieldId == 14) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // ipAddress
        else if (fieldId == 13) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // subnetMask
        else if (fieldId == 35) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // gateway
        else if (fieldId == 9) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        // primaryDns
        else if (fieldId == 30) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        // secondaryDns
        else if (fieldId == 33) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        // port
        else if (fieldId == 29) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        // Property ids not listed here, for example the delegate's other properties, are ignored
        // and cause no refresh.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock, so a change that arrives while views
        // are being updated sets fresh bits and gets its own later pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults are what the views receive when the delegate is null or when a value's
        // section is not dirty. Unread values are only used in branches their mask excludes.
        boolean delegateIsSwanSite = false;
        java.lang.String delegatePort = null;
        java.lang.String delegateGateway = null;
        boolean delegateIsDHCP1 = false;
        int delegateIsSwanSiteViewGoneViewVisible = 0;
        boolean delegateDisablePolling = false;
        java.lang.String delegateSecondaryDns = null;
        java.lang.String delegateSubnetMask = null;
        java.lang.String delegatePrimaryDns = null;
        boolean delegateIsDHCPNot = false;
        java.lang.String delegateIpAddress = null;
        com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationNetworkDelegate delegate = mDelegate;

        // 0x7ff covers bits 0x1 through 0x400, so this block reads delegate values only when some
        // tracked bit is set.
        if ((dirtyFlags & 0x7ffL) != 0) {


            // Each getter mask is the property's bit plus 0x1 and 0x400. For example, if only the
            // port changed, the flags are 0x200, 0x601 & 0x200 is not 0, and only the port is
            // read, while 0x441 & 0x200 is 0, so the gateway is not read.
            if (((dirtyFlags & 0x601L) != 0) && (delegate != null)) {
                    // read delegate.port
                    delegatePort = delegate.getPort();
            }


            if (((dirtyFlags & 0x441L) != 0) && (delegate != null)) {
                    // read delegate.gateway
                    delegateGateway = delegate.getGateway();
            }


            // The SWAN flag is read even without a delegate, so the default false yields VISIBLE
            // rather than leaving the visibility unset.
            if ((dirtyFlags & 0x403L) != 0) {

                if (delegate != null) {
                    // read delegate.isSwanSite
                    delegateIsSwanSite = delegate.getIsSwanSite();
                }
                if((dirtyFlags & 0x403L) != 0) {
                    if(delegateIsSwanSite) {
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                    }
                }


                    // read delegate.isSwanSite ? View.GONE : View.VISIBLE
                    delegateIsSwanSiteViewGoneViewVisible = delegateIsSwanSite ? android.view.View.GONE : android.view.View.VISIBLE;
            }


            if (((dirtyFlags & 0x405L) != 0) && (delegate != null)) {
                    // read delegate.disablePolling
                    delegateDisablePolling = delegate.getDisablePolling();
            }


            if (((dirtyFlags & 0x501L) != 0) && (delegate != null)) {
                    // read delegate.secondaryDns
                    delegateSecondaryDns = delegate.getSecondaryDns();
            }


            if (((dirtyFlags & 0x421L) != 0) && (delegate != null)) {
                    // read delegate.subnetMask
                    delegateSubnetMask = delegate.getSubnetMask();
            }


            if (((dirtyFlags & 0x481L) != 0) && (delegate != null)) {
                    // read delegate.primaryDns
                    delegatePrimaryDns = delegate.getPrimaryDns();
            }


            // The negation is worked out once here. It enables the static fields and checks the
            // static radio, so both radios always come from one value.
            if ((dirtyFlags & 0x409L) != 0) {

                if (delegate != null) {
                    // read delegate.isDHCP
                    delegateIsDHCP1 = delegate.getIsDHCP();
                }

                    // read !delegate.isDHCP
                    delegateIsDHCPNot = !delegateIsDHCP1;
            }


            if (((dirtyFlags & 0x411L) != 0) && (delegate != null)) {
                    // read delegate.ipAddress
                    delegateIpAddress = delegate.getIpAddress();
            }
        }
        // The checkbox changes only on polling, delegate or full refreshes. Its inverse listener
        // then writes the same value back to the delegate.
        if ((dirtyFlags & 0x405L) != 0) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.disablePollingBtn, delegateDisablePolling);
        }
        // Listeners, hints and fixed labels are set only on a full refresh (0x400). setDelegate
        // alone does not reload the translated strings, so they pick up new translations only
        // after invalidateAll.
        if ((dirtyFlags & 0x400L) != 0) {
            // No plain change listener is passed. Only the inverse listener is attached, and it
            // feeds the checked state back to the delegate.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.disablePollingBtn, (android.widget.CompoundButton.OnCheckedChangeListener)null, disablePollingBtnCheckedAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.ipAddressEdit, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, ipAddressEditTextAttrChanged);
            this.subnetMaskLayout.setHint(com.renvotra.gold.Managers.TranslationManager.getString(R.string.subnet_mask));
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.subnetMaskEdit, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, subnetMaskEditTextAttrChanged);
            this.gatewayLayout.setHint(com.renvotra.gold.Managers.TranslationManager.getString(R.string.gateway));
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.gatewayEdit, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, gatewayEditTextAttrChanged);
            this.primaryDnsLayout.setHint(com.renvotra.gold.Managers.TranslationManager.getString(R.string.primary_dns_optional));
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.primaryDnsEdit, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, primaryDnsEditTextAttrChanged);
            this.secondaryDnsLayout.setHint(com.renvotra.gold.Managers.TranslationManager.getString(R.string.secondary_dns_optional));
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.secondaryDnsEdit, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, secondaryDnsEditTextAttrChanged);
            this.portLayout.setHint(com.renvotra.gold.Managers.TranslationManager.getString(R.string.software_port));
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.portEdit, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, portEditTextAttrChanged);
            // Clicks anywhere on the polling row go through mCallback1 to _internalCallbackOnClick
            // rather than toggling the checkbox directly.
            this.disablePollingLayout.setOnClickListener(mCallback1);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.disablePollingLabel, com.renvotra.gold.Managers.TranslationManager.getString(R.string.disable_swan_polling));
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.closedNetworkLabel, com.renvotra.gold.Managers.TranslationManager.getString(R.string.closed_network_only));
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dhcpRadio, com.renvotra.gold.Managers.TranslationManager.getString(R.string.DHCP));
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.dhcpRadio, (android.widget.CompoundButton.OnCheckedChangeListener)null, dhcpRadioCheckedAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.staticRadio, com.renvotra.gold.Managers.TranslationManager.getString(R.string.Static));
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.staticRadio, (android.widget.CompoundButton.OnCheckedChangeListener)null, staticRadioCheckedAttrChanged);
            this.ipAddressLayout.setHint(com.renvotra.gold.Managers.TranslationManager.getString(R.string.ip_address));
        }
        // The SWAN layout and its divider always share one visibility value, so they appear and
        // disappear together.
        if ((dirtyFlags & 0x403L) != 0) {
            this.swanSiteLayout.setVisibility(delegateIsSwanSiteViewGoneViewVisible);
            this.swanSiteDivider.setVisibility(delegateIsSwanSiteViewGoneViewVisible);
        }
        // The text setter skips the update when the text already matches. This stops a value that
        // came from the field's own watcher from being written back and moving the cursor.
        if ((dirtyFlags & 0x411L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.ipAddressEdit, delegateIpAddress);
        }
        // When DHCP is on, the address, mask, gateway and both DNS fields are disabled. The port
        // field is not part of this group and stays editable in both modes.
        if ((dirtyFlags & 0x409L) != 0) {
            this.ipAddressEdit.setEnabled(delegateIsDHCPNot);
            this.subnetMaskEdit.setEnabled(delegateIsDHCPNot);
            this.gatewayEdit.setEnabled(delegateIsDHCPNot);
            this.primaryDnsEdit.setEnabled(delegateIsDHCPNot);
            this.secondaryDnsEdit.setEnabled(delegateIsDHCPNot);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.dhcpRadio, delegateIsDHCP1);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.staticRadio, delegateIsDHCPNot);
        }
        if ((dirtyFlags & 0x421L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subnetMaskEdit, delegateSubnetMask);
        }
        if ((dirtyFlags & 0x441L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.gatewayEdit, delegateGateway);
        }
        if ((dirtyFlags & 0x481L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.primaryDnsEdit, delegatePrimaryDns);
        }
        if ((dirtyFlags & 0x501L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.secondaryDnsEdit, delegateSecondaryDns);
        }
        // The port is shown as the delegate's String, unchanged, so an empty or non-numeric value
        // appears exactly as stored.
        if ((dirtyFlags & 0x601L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.portEdit, delegatePort);
        }
    }
    // Listener Stub Implementations
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // delegate
        com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationNetworkDelegate delegate = mDelegate;
        // delegate != null
        boolean delegateJavaLangObjectNull = false;



        // sourceId is not checked, since mCallback1 is the only callback created. Any click that
        // arrives here calls the delegate's handler.
        delegateJavaLangObjectNull = (delegate) != (null);
        if (delegateJavaLangObjectNull) {


            // Without a delegate the click is ignored. The checkbox state changes only if the
            // delegate's handler changes disablePolling, which the next rebind then shows.
            delegate.onDisablePollingLabelClick();
        }
    }
}
