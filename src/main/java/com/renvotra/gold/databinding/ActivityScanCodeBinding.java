/*
 * Holds the views of the activity_scan_code layout, a barcode scanner view, a serial-entry button
 * and a toolbar container, together with a bindable ScanCodeViewModel. The view model is kept in
 * mViewModel and read back through getViewModel. It is assigned only through the abstract
 * setViewModel, which a concrete subclass implements. The inflate and bind overloads differ only
 * in the parent, whether the result is attached, and the binding component, and all use the
 * activity_scan_code layout id.
 */
package com.renvotra.gold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.renvotra.gold.R;
import com.renvotra.gold.dataBinding.viewModels.ScanCodeViewModel;

public abstract class ActivityScanCodeBinding extends ViewDataBinding {
    public final DecoratedBarcodeView barcodeView;
    public final Button enterSerialBtn;
    @NonNull
    public final View mainToolbarContainer;
    @Bindable
    protected ScanCodeViewModel mViewModel;

    protected ActivityScanCodeBinding(Object _bindingComponent, View _root, int _localFieldCount
        , DecoratedBarcodeView barcodeView, Button enterSerialBtn, View mainToolbarContainer) {
        super(_bindingComponent, _root, _localFieldCount);
        this.barcodeView = barcodeView;
        this.enterSerialBtn = enterSerialBtn;
        this.mainToolbarContainer = mainToolbarContainer;
    }
    /**
     * Subclasses implement this to store the model in mViewModel and schedule a rebind.
     */
    public abstract void setViewModel(@Nullable ScanCodeViewModel viewModel);
    @Nullable
    public ScanCodeViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static ActivityScanCodeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ActivityScanCodeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // When attachToRoot is true, the scan layout is added to root; otherwise root only
        // supplies layout parameters.
        return ViewDataBinding.<ActivityScanCodeBinding>inflateInternal(
                inflater, R.layout.activity_scan_code, root, attachToRoot, component);
    }
    @NonNull
    public static ActivityScanCodeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ActivityScanCodeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Inflates with no parent and without attaching, leaving the caller to place the root
        // view.
        return ViewDataBinding.<ActivityScanCodeBinding>inflateInternal(
                inflater, R.layout.activity_scan_code, null, false, component);
    }
    public static ActivityScanCodeBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ActivityScanCodeBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast relies on the view having been inflated from activity_scan_code, the layout id
        // given here.
        return (ActivityScanCodeBinding)bind(component, view, R.layout.activity_scan_code);
    }
}
