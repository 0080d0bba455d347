/*
 * Keeps one receiver item row in step with an
 * InstallerAccessModuleConfigurationReceiverItemDelegate in both directions. Values read from the
 * delegate (title, checked, wan1 and wan2) go into a TextView, the switch, two EditTexts and the
 * visibility of the inner LinearLayout. Listeners on the EditTexts and the switch write user edits
 * back through the delegate's setters. Changes are tracked as bits in mDirtyFlags: setDelegate,
 * onFieldChange and invalidateAll set bits and request a rebind, and executeBindings later takes
 * the bits and refreshes only the views whose masks match. Every read or write of mDirtyFlags
 * happens under the instance lock.
 */
package com.renvotra.gold.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.renvotra.gold.R;

public class ViewInstallerAccessModuleConfigurationReceiverItemBindingImpl extends ViewInstallerAccessModuleConfigurationReceiverItemBinding  {

    /**
     * Both are null, so mapBindings is given no included layouts and no extra id-mapped views for
     * this row.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;
    /**
     * Holds the two WAN input fields. It is VISIBLE only while delegate.checked is true and GONE
     * otherwise.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView3;
    @NonNull
    private final com.google.android.material.textfield.TextInputLayout mboundView4;
    @NonNull
    private final android.widget.EditText mboundView5;
    @NonNull
    private final com.google.android.material.textfield.TextInputLayout mboundView6;
    @NonNull
    private final android.widget.EditText mboundView7;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener mboundView5androidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Runs when the first EditText's text changes and copies the current text into
        // delegate.wan1. While no delegate is bound, the edit stays in the view only.
        @Override
        public void onChange() {
            // Inverse of delegate.wan1
            // delegate
            com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationReceiverItemDelegate delegate = mDelegate;
            // mboundView5.getText()
            java.lang.String mboundView5getText = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView5);
            // delegate != null
            boolean delegateJavaLangObjectNull = false;



            delegateJavaLangObjectNull = (delegate) != (null);
            if (delegateJavaLangObjectNull) {



                delegate.setWan1(((java.lang.String) (mboundView5getText)));
            }
        }
    };
    /**
     * Does the same write-back as the listener above, for the second EditText and delegate.wan2.
     */
    private androidx.databinding.InverseBindingListener mboundView7androidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of delegate.wan2
            // delegate
            com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationReceiverItemDelegate delegate = mDelegate;
            // mboundView7.getText()
            java.lang.String mboundView7getText = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView7);
            // delegate != null
            boolean delegateJavaLangObjectNull = false;



            delegateJavaLangObjectNull = (delegate) != (null);
            if (delegateJavaLangObjectNull) {



                delegate.setWan2(((java.lang.String) (mboundView7getText)));
            }
        }
    };
    /**
     * Pushes the switch's checked state into delegate.checked whenever it changes. With no
     * delegate bound, the toggle changes only the view.
     */
    private androidx.databinding.InverseBindingListener switchBtnandroidCheckedAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of delegate.checked
            boolean delegateChecked = false;
            // delegate
            com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationReceiverItemDelegate delegate = mDelegate;
            // delegate != null
            boolean delegateJavaLangObjectNull = false;


            delegateChecked = switchBtn.isChecked();

            delegateJavaLangObjectNull = (delegate) != (null);
            if (delegateJavaLangObjectNull) {




                delegate.setChecked(delegateChecked);
            }
        }
    };

    /**
     * mapBindings resolves the 8 tagged views of the root into an array whose indices match the
     * mboundView numbers, with index 2 holding the switch.
     */
    public ViewInstallerAccessModuleConfigurationReceiverItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ViewInstallerAccessModuleConfigurationReceiverItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field slot is reserved, so the delegate can be observed as local id 0.
        // bindings[2] becomes the inherited switchBtn.
        super(bindingComponent, root, 1
            , (androidx.appcompat.widget.SwitchCompat) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView3 = (android.widget.LinearLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (com.google.android.material.textfield.TextInputLayout) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.EditText) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (com.google.android.material.textfield.TextInputLayout) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (android.widget.EditText) bindings[7];
        this.mboundView7.setTag(null);
        this.switchBtn.setTag(null);
        setRootTag(root);
        // Leaves only bit 0x20 set. Every refresh mask includes that bit, so the first
        // executeBindings fills every view and attaches the listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The bits are assigned rather than OR-ed, which drops any finer bits; this is fine
        // because 0x20 already forces every branch in executeBindings.
        synchronized(this) {
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a refresh is still owed. This binding has no child bindings to
            // consult.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 6 is accepted, and it is taken as the delegate. Any other id leaves
        // state untouched and returns false, so the caller knows the value was not used.
        if (6 == variableId) {
            setDelegate((com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationReceiverItemDelegate) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setDelegate(@Nullable com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationReceiverItemDelegate Delegate) {
        // Observation moves to the new delegate first, so its later property changes arrive
        // through onFieldChange as local id 0.
        updateRegistration(0, Delegate);
        this.mDelegate = Delegate;
        synchronized(this) {
            // Bit 0x1 is part of every data mask (0x23, 0x25, 0x29, 0x31). A new delegate
            // therefore refreshes the title, the switch, the visibility and both fields, but not
            // the hints or listeners, which need 0x20.
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that variable 6 changed, then schedules the rebind.
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local id 0, the delegate, is observed. A change reported under any other local id
        // is treated as not handled.
        switch (localFieldId) {
            case 0 :
                return onChangeDelegate((com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationReceiverItemDelegate) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDelegate(com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationReceiverItemDelegate Delegate, int fieldId) {
        // Field id 0 is handled like a new delegate: it sets bit 0x1, so every delegate-derived
        // view refreshes.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 36) {
            // Per the flag mapping, id 36 is delegate.title. Bit 0x2 matches only the 0x23 mask,
            // so just the title TextView is reset.
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 5) {
            // Id 5 is delegate.checked. Bit 0x4 hits only the 0x25 mask, which updates both the
            // switch and the visibility of the input block.
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 41) {
            // Id 41 is delegate.wan1. Bit 0x8 refreshes only the first EditText, through mask
            // 0x29.
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 42) {
            // Id 42 is delegate.wan2. Bit 0x10 refreshes only the second EditText, through mask
            // 0x31.
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // Unknown ids return false, so no rebind is requested for them.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The bits are copied and cleared under the lock. Changes that arrive while views are
        // being set land in mDirtyFlags for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String delegateWan2 = null;
        boolean delegateChecked = false;
        int MboundView3AndroidVisibilityDelegateCheckedViewVISIBLEViewGONE = 0;
        java.lang.String delegateTitle = null;
        // The delegate is read once, and each getter below is guarded against null. With no
        // delegate, the views receive null text, an unchecked switch and a GONE input block.
        com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationReceiverItemDelegate delegate = mDelegate;
        java.lang.String delegateWan1 = null;

        // 0x3f covers bits 0 to 5. If none of them is set, no delegate value is read at all.
        if ((dirtyFlags & 0x3fL) != 0) {


            if ((dirtyFlags & 0x31L) != 0) {

                    // read delegate.wan2
                    delegateWan2 = ((delegate != null) ? delegate.getWan2() : null);
            }
            if ((dirtyFlags & 0x23L) != 0) {

                    // read delegate.title
                    delegateTitle = ((delegate != null) ? delegate.getTitle() : null);
            }
            // Example: after a checked change only bit 0x4 is set, and 0x4 & 0x25 is nonzero. So
            // checked is read, and the visibility becomes View.VISIBLE if it is true or View.GONE
            // if it is false.
            if ((dirtyFlags & 0x25L) != 0) {

                    if (delegate != null) {
                        // read delegate.checked
                        delegateChecked = delegate.getChecked();
                    }
                if((dirtyFlags & 0x25L) != 0) {
                    if(delegateChecked) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }

                    // read delegate.checked ? View.VISIBLE : View.GONE
                    MboundView3AndroidVisibilityDelegateCheckedViewVISIBLEViewGONE = ((delegateChecked) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            if ((dirtyFlags & 0x29L) != 0) {

                    // read delegate.wan1
                    delegateWan1 = ((delegate != null) ? delegate.getWan1() : null);
            }
        }
        if ((dirtyFlags & 0x23L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, delegateTitle);
        }
        // The switch state and the visibility of the input block share one mask, so they are
        // always applied together.
        if ((dirtyFlags & 0x25L) != 0) {

            this.mboundView3.setVisibility(MboundView3AndroidVisibilityDelegateCheckedViewVISIBLEViewGONE);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.switchBtn, delegateChecked);
        }
        // Runs only after invalidateAll. It sets the translated hints and attaches the text
        // watchers and the checked listener, which is what lets user edits flow back through the
        // inverse listeners above.
        if ((dirtyFlags & 0x20L) != 0) {

            this.mboundView4.setHint(com.renvotra.gold.Managers.TranslationManager.getString(R.string.wan1_ip_or_host_name));
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView5, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView5androidTextAttrChanged);
            this.mboundView6.setHint(com.renvotra.gold.Managers.TranslationManager.getString(R.string.wan2_ip_or_host_name_optional));
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView7, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView7androidTextAttrChanged);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.switchBtn, (android.widget.CompoundButton.OnCheckedChangeListener)null, switchBtnandroidCheckedAttrChanged);
        }
        // With a null delegate, delegateWan1 stays null here, so the field receives that null
        // value.
        if ((dirtyFlags & 0x29L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView5, delegateWan1);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView7, delegateWan2);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): delegate
        flag 1 (0x2L): delegate.title
        flag 2 (0x4L): delegate.checked
        flag 3 (0x8L): delegate.wan1
        flag 4 (0x10L): delegate.wan2
        flag 5 (0x20L): null
        flag 6 (0x40L): delegate.checked is false
        flag 7 (0x80L): delegate.checked is true
    flag mapping end*/
}
