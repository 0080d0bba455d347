/*
 * Binds the installer-access login layout to an InstallerAccessLoginViewModel. Email and password
 * text flow both ways, two Boolean LiveData values drive the error state of those fields, and
 * three buttons forward clicks to the view model. setViewModel, onFieldChange and the LiveData
 * observers only set bits in mDirtyFlags and ask for a rebind. executeBindings later takes and
 * clears those bits under the object lock and updates just the views whose bits are set. Hints,
 * labels, click listeners and text-change listeners are applied only when the invalidate-all bit
 * that invalidateAll sets is present.
 */
package com.renvotra.gold.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvotra.gold.R;
import com.renvotra.gold.installerAccess.login.InstallerAccessLoginViewModel;

public class FragmentInstallerAccessLoginBindingImpl extends FragmentInstallerAccessLoginBinding implements com.renvotra.gold.generated.callback.OnClickListener.Listener {

    /**
     * No included layouts, so nothing is passed for includes when mapping views.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Views that have no bound expression are found by id instead of by binding tag and given a
     * slot in the bindings array.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // formContainer is stored at index 7, after the seven tagged views at indexes 0 to 6.
        sViewsWithIds.put(R.id.formContainer, 7);
    }
    // views
    @NonNull
    private final androidx.core.widget.NestedScrollView mboundView0;
    // listeners
    private final android.view.View.OnClickListener mCallback8;
    /**
     * Each click listener wraps this object with a source id that _internalCallbackOnClick
     * switches on: mCallback7 uses 1 (recover password), mCallback8 uses 2 (submit) and mCallback9
     * uses 3 (register).
     */
    private final android.view.View.OnClickListener mCallback9;
    private final android.view.View.OnClickListener mCallback7;

    public FragmentInstallerAccessLoginBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root view and fills an array of 8 views, indexed as the private
        // constructor reads them.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private FragmentInstallerAccessLoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 is the number of observable slots: email error LiveData (0), password error
        // LiveData (1) and the view model (2), matching the cases in onFieldChange.
        super(bindingComponent, root, 3
            , (com.renvotra.gold.customs.TextInputEditText) bindings[1]
            , (android.widget.LinearLayout) bindings[7]
            , (com.renvotra.gold.customs.TextInputEditText) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (com.renvotra.gold.customs.UpdateSubmitButton) bindings[4]
            );
        // Clears the tag each bound view carried for lookup; setRootTag then marks the root with
        // this binding.
        this.email.setTag(null);
        this.mboundView0 = (androidx.core.widget.NestedScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.password.setTag(null);
        this.recoverPasswordBtn.setTag(null);
        this.registerBtn.setTag(null);
        this.registerMessage.setTag(null);
        this.submitBtn.setTag(null);
        setRootTag(root);
        // listeners
        mCallback8 = new com.renvotra.gold.generated.callback.OnClickListener(this, 2);
        mCallback9 = new com.renvotra.gold.generated.callback.OnClickListener(this, 3);
        mCallback7 = new com.renvotra.gold.generated.callback.OnClickListener(this, 1);
        // Runs last, after the callbacks exist, so the first pass can attach them along with every
        // text and hint.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, since 0x20 is part of every mask in executeBindings and
                // so already forces every view to refresh.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts, including the invalidate-all bit left by the constructor until
            // the first executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 39 is the view model's variable id, the same one passed to notifyPropertyChanged; any
        // other id returns false and leaves this binding unchanged.
        if (39 == variableId) {
            setViewModel((InstallerAccessLoginViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable InstallerAccessLoginViewModel ViewModel) {
        // Slot 2 observes the view model itself, so property changes on it reach
        // onChangeViewModel.
        updateRegistration(2, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x4 is in every read mask, so a new view model makes the next pass re-read all four
            // values and re-register both LiveData observers.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(39);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the registration slot that fired; returning true tells the caller a
        // rebind is needed, while unknown slots return false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelEmailErrorLiveData((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelPasswordErrorLiveData((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeViewModel((InstallerAccessLoginViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelEmailErrorLiveData(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelEmailErrorLiveData, int fieldId) {
        // fieldId 0 means the whole observed value changed, so the email error bit 0x1 is marked.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPasswordErrorLiveData(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelPasswordErrorLiveData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModel(InstallerAccessLoginViewModel ViewModel, int fieldId) {
        // Property 0 marks the whole view model (0x4), property 8 only the email text (0x8) and
        // property 27 only the password text (0x10); any other property returns false and causes
        // no rebind.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 8) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 27) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock, so a change arriving while views
            // are being updated sets fresh bits for another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelEmailErrorLiveData = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelPasswordErrorLiveData = null;
        java.lang.String viewModelEmail = null;
        java.lang.Boolean viewModelEmailErrorLiveDataGetValue = null;
        java.lang.String viewModelPassword = null;
        java.lang.Boolean viewModelPasswordErrorLiveDataGetValue = null;
        boolean viewModelEmailErrorLiveDataSafeUnbox = false;
        boolean viewModelPasswordErrorLiveDataSafeUnbox = false;
        InstallerAccessLoginViewModel viewModel = mViewModel;

        // 0x3f covers all six bits; with none set, no view model values are read.
        if ((dirtyFlags & 0x3fL) != 0) {


                // 0x25 combines email error 0x1, view model 0x4 and invalidate-all 0x20. For
                // example, when only the email error LiveData changes, the flags are 0x1, so only
                // this read and the email setError step run.
                if ((dirtyFlags & 0x25L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.emailErrorLiveData
                            viewModelEmailErrorLiveData = viewModel.getEmailErrorLiveData();
                        }
                        // Registers slot 0 on whatever LiveData is current, including null, so the
                        // observer follows a replaced or missing instance.
                        updateLiveDataRegistration(0, viewModelEmailErrorLiveData);

                        // A missing view model, a missing LiveData or a null value all end as
                        // false through safeUnbox, so the field shows no error.
                        if (viewModelEmailErrorLiveData != null) {
                            // read viewModel.emailErrorLiveData.getValue()
                            viewModelEmailErrorLiveDataGetValue = viewModelEmailErrorLiveData.getValue();
                        }

                        // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.emailErrorLiveData.getValue())
                        viewModelEmailErrorLiveDataSafeUnbox = androidx.databinding.ViewDataBinding.safeUnbox(viewModelEmailErrorLiveDataGetValue);
                }


                // 0x26 combines password error 0x2, view model 0x4 and invalidate-all 0x20,
                // mirroring the email error block on slot 1.
                if ((dirtyFlags & 0x26L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.passwordErrorLiveData
                            viewModelPasswordErrorLiveData = viewModel.getPasswordErrorLiveData();
                        }
                        updateLiveDataRegistration(1, viewModelPasswordErrorLiveData);

                        if (viewModelPasswordErrorLiveData != null) {
                            // read viewModel.passwordErrorLiveData.getValue()
                            viewModelPasswordErrorLiveDataGetValue = viewModelPasswordErrorLiveData.getValue();
                        }

                        // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.passwordErrorLiveData.getValue())
                        viewModelPasswordErrorLiveDataSafeUnbox = androidx.databinding.ViewDataBinding.safeUnbox(viewModelPasswordErrorLiveDataGetValue);
                }


                // 0x2c combines email 0x8, view model 0x4 and invalidate-all 0x20. For example,
                // typing calls setEmail; if the view model then reports property 8, only this read
                // and the email setText step run.
                if ((dirtyFlags & 0x2cL) != 0) {

                        if (viewModel != null) {
                            // read viewModel.email
                            viewModelEmail = viewModel.getEmail();
                        }
                }


                // 0x34 combines password 0x10, view model 0x4 and invalidate-all 0x20.
                if ((dirtyFlags & 0x34L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.password
                            viewModelPassword = viewModel.getPassword();
                        }
                }
        }
        // With no view model, viewModelEmail stays null and that null is what gets passed to
        // setText.
        if ((dirtyFlags & 0x2cL) != 0) {

            com.renvotra.gold.customs.TextInputEditText.setText(this.email, viewModelEmail);
        }
        // Only a full invalidation reaches this block, so the translated strings are fetched once
        // and stay until invalidateAll runs again.
        if ((dirtyFlags & 0x20L) != 0) {

            // The inverse listeners are attached here, so edits are written back to the view model
            // only after the first full pass.
            com.renvotra.gold.customs.TextInputEditText.setTextAttrChanged(this.email, emailandroidTextAttrChanged);
            this.email.setHint(com.renvotra.gold.Managers.TranslationManager.getString(com.renvotra.gold.R.string.email));
            com.renvotra.gold.customs.TextInputEditText.setTextAttrChanged(this.password, passwordandroidTextAttrChanged);
            this.password.setHint(com.renvotra.gold.Managers.TranslationManager.getString(com.renvotra.gold.R.string.layout_password));
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.recoverPasswordBtn, com.renvotra.gold.Managers.TranslationManager.getString(com.renvotra.gold.R.string.forgot_password));
            this.recoverPasswordBtn.setOnClickListener(mCallback7);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.registerBtn, com.renvotra.gold.Managers.TranslationManager.getString(com.renvotra.gold.R.string.register));
            this.registerBtn.setOnClickListener(mCallback9);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.registerMessage, com.renvotra.gold.Managers.TranslationManager.getString(com.renvotra.gold.R.string.installer_access_register_message));
            this.submitBtn.setText(com.renvotra.gold.Managers.TranslationManager.getString(com.renvotra.gold.R.string.installer_access_connect));
            this.submitBtn.setOnClickListener(mCallback8);
        }
        if ((dirtyFlags & 0x25L) != 0) {

            com.renvotra.gold.customs.TextInputEditText.setError(this.email, viewModelEmailErrorLiveDataSafeUnbox);
        }
        if ((dirtyFlags & 0x34L) != 0) {

            com.renvotra.gold.customs.TextInputEditText.setText(this.password, viewModelPassword);
        }
        if ((dirtyFlags & 0x26L) != 0) {

            com.renvotra.gold.customs.TextInputEditText.setError(this.password, viewModelPasswordErrorLiveDataSafeUnbox);
        }
    }
    // Listener Impl
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // sourceId is the id each listener was built with in the constructor.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // viewModel
                InstallerAccessLoginViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                // mViewModel is read once into a local, so the null check and the call use the
                // same object even if setViewModel runs meanwhile; with no view model the click is
                // ignored.
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.onRecoverPasswordBtnClick();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // viewModel
                InstallerAccessLoginViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.onSubmitBtnClick();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // viewModel
                InstallerAccessLoginViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.onRegisterBtnClick();
                }
                break;
            }
        }
    }
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener emailandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Reads the current email text from the view and writes it to the view model through
        // setEmail; with no view model the edit is dropped.
        @Override
        public void onChange() {
            // Inverse of viewModel.email
            //         is viewModel.setEmail((String) callbackArg_0)
            java.lang.String callbackArg_0 = com.renvotra.gold.customs.TextInputEditText.getText(email);
            // localize variables for thread safety
            // viewModel
            InstallerAccessLoginViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {




                viewModel.setEmail(((java.lang.String) callbackArg_0));
            }
        }
    };
    /**
     * Same as the email listener, but for the password view and setPassword.
     */
    private androidx.databinding.InverseBindingListener passwordandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.password
            //         is viewModel.setPassword((String) callbackArg_0)
            java.lang.String callbackArg_0 = com.renvotra.gold.customs.TextInputEditText.getText(password);
            // localize variables for thread safety
            // viewModel
            InstallerAccessLoginViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {




                viewModel.setPassword(((java.lang.String) callbackArg_0));
            }
        }
    };
    // dirty flag bits: 0x1 emailErrorLiveData, 0x2 passwordErrorLiveData, 0x4 viewModel,
    // 0x8 viewModel.email, 0x10 viewModel.password, 0x20 invalidate all
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
