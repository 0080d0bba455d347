/*
 * Keeps a dialog's text field in two-way sync with an InputDialogViewModel and routes its positive
 * button to onPositiveBtnClick. setViewModel registers the view model as observed object 0, so its
 * property changes arrive in onFieldChange and set bits in mDirtyFlags; executeBindings later
 * copies getInputText into the field. Typing flows back through inputViewandroidTextAttrChanged,
 * which calls setInputText. Bit 0x4 marks a full pass, and only that pass attaches the text
 * watcher and click listener, while bits 0x1 and 0x2 only refresh the text.
 */
package com.renvotra.gold.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvotra.gold.R;

public class DialogInputBindingImpl extends DialogInputBinding implements com.renvotra.gold.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the container and title are found by id; slots 0 to 2 (card root, field, button)
        // are mapped without an entry here.
        sViewsWithIds.put(R.id.questionContainer, 3);
        sViewsWithIds.put(R.id.titleView, 4);
    }
    // views
    @NonNull
    private final androidx.cardview.widget.CardView mboundView0;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback5;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener inputViewandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.inputText
            //         is viewModel.setInputText((java.lang.String) callbackArg_0)
            java.lang.String callbackArg0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(inputView);
            // localize variables for thread safety
            com.renvotra.gold.dataBinding.viewModels.InputDialogViewModel viewModel = mViewModel;
            boolean viewModelJavaLangObjectNull = false;
            // viewModel != null
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {




                viewModel.setInputText(((java.lang.String) callbackArg0));
            }
        }
    };

    // dirty flag
    private  long mDirtyFlags = -1L;

    public DialogInputBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private DialogInputBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field, the view model registered in setViewModel.
        super(bindingComponent, root, 1
            , (android.widget.EditText) bindings[1]
            , (android.widget.Button) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        this.inputView.setTag(null);
        this.mboundView0 = (androidx.cardview.widget.CardView) bindings[0];
        this.mboundView0.setTag(null);
        this.positiveBtn.setTag(null);
        setRootTag(root);
        // listeners
        mCallback5 = new com.renvotra.gold.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 also falls inside the 0x7 mask, so a full pass both sets the text and
                // attaches the listeners.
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
        // 39 is the id of the viewModel variable
        if (39 == variableId) {
            setViewModel((com.renvotra.gold.dataBinding.viewModels.InputDialogViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.renvotra.gold.dataBinding.viewModels.InputDialogViewModel ViewModel) {
        // Registering before assigning moves observation from the old view model to the new one;
        // passing null stops it.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(39);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Returning true tells the base class the change needs a rebind.
                return onChangeViewModel((com.renvotra.gold.dataBinding.viewModels.InputDialogViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(com.renvotra.gold.dataBinding.viewModels.InputDialogViewModel ViewModel, int fieldId) {
        // Both recognized ids lead to the same text refresh, since executeBindings tests every bit
        // with the 0x7 mask. Any other id returns false and requests no rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 11) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelInputText = null;
        com.renvotra.gold.dataBinding.viewModels.InputDialogViewModel viewModel = mViewModel;

        // For example, after a fieldId 11 change dirtyFlags is 0x2: 0x2 & 0x7 is nonzero, so the
        // text is re-read and set, while 0x2 & 0x4 is 0, so the listeners are not attached again.
        if ((dirtyFlags & 0x7L) != 0) {


                if (viewModel != null) {
                    // read viewModel.inputText
                    viewModelInputText = viewModel.getInputText();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // With no view model the value stays null and null is passed on. The adapter skips the
            // update when the text already matches, which stops the watcher from echoing the same
            // value back.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.inputView, viewModelInputText);
        }
        if ((dirtyFlags & 0x4L) != 0) {

            // The three per-phase callbacks are null, so only the inverse listener is installed.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.inputView, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, inputViewandroidTextAttrChanged);
            this.positiveBtn.setOnClickListener(mCallback5);
        }
    }

    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {

        com.renvotra.gold.dataBinding.viewModels.InputDialogViewModel ViewModel = mViewModel;
        // viewModel != null
        boolean ViewModelJavaLangObjectNull = false;



        ViewModelJavaLangObjectNull = (ViewModel) != (null);
        if (ViewModelJavaLangObjectNull) {


            // sourceId is ignored, and with no view model the click is dropped.
            ViewModel.onPositiveBtnClick();
        }
    }
}
