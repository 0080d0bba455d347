/*
 * Declares a receiver-item view binding that exposes one switch and holds a bindable delegate for
 * a concrete subclass to apply. The static inflate and bind methods all pass the same item layout
 * resource to the base class helpers. The overloads without a component use the default component
 * from DataBindingUtil. Callers must set a delegate through the abstract setter before the switch
 * shows delegate data.
 */
package com.renvotra.gold.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.renvotra.gold.R;

/**
 * Abstract: the subclass that binds the delegate's values to the switch is created by the inflate
 * or bind helpers of the base class.
 */
public abstract class ViewInstallerAccessModuleConfigurationReceiverItemBinding extends ViewDataBinding {

    @NonNull
    public final androidx.appcompat.widget.SwitchCompat switchBtn;
    /**
     * Marked bindable so that changes to the delegate can be reported as a property of this
     * binding. The subclass's setDelegate assigns it.
     */
    @Bindable
    protected com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationReceiverItemDelegate mDelegate;

    /**
     * The constructor only stores the switch, which the caller has already found in the inflated
     * layout.
     */
    protected ViewInstallerAccessModuleConfigurationReceiverItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.appcompat.widget.SwitchCompat switchBtn
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.switchBtn = switchBtn;
    }
    /**
     * The implementation decides how the delegate is observed and when the switch refreshes.
     */
    public abstract void setDelegate(@Nullable com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationReceiverItemDelegate Delegate);
    @Nullable
    public com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationReceiverItemDelegate getDelegate() {
        return mDelegate;
    }
    @NonNull
    public static ViewInstallerAccessModuleConfigurationReceiverItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ViewInstallerAccessModuleConfigurationReceiverItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates the item layout, attaching it to root only when attachToRoot is true, and
        // returns its binding object.
        return androidx.databinding.ViewDataBinding.<ViewInstallerAccessModuleConfigurationReceiverItemBinding>inflateInternal(inflater, R.layout.view_installer_access_module_configuration_receiver_item, root, attachToRoot, component);
    }
    @NonNull
    public static ViewInstallerAccessModuleConfigurationReceiverItemBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ViewInstallerAccessModuleConfigurationReceiverItemBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and no attaching, so layout params from a parent are not
        // applied.
        return androidx.databinding.ViewDataBinding.<ViewInstallerAccessModuleConfigurationReceiverItemBinding>inflateInternal(inflater, R.layout.view_installer_access_module_configuration_receiver_item, null, false, component);
    }
    public static ViewInstallerAccessModuleConfigurationReceiverItemBinding bind(@NonNull android.view.View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ViewInstallerAccessModuleConfigurationReceiverItemBinding bind(@NonNull android.view.View view, @Nullable Object component) {
        // Looks up or creates the binding for an existing view of this layout, and casts the
        // result to this type.
        return (ViewInstallerAccessModuleConfigurationReceiverItemBinding)bind(component, view, R.layout.view_installer_access_module_configuration_receiver_item);
    }
}
