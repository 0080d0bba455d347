/*
 * Declares the base binding for a network settings layout, exposing the disable-polling checkbox
 * as a public view field and holding a bindable InstallerAccessModuleConfigurationNetworkDelegate.
 * Subclasses supply setDelegate, and getDelegate returns whatever was stored. The static inflate
 * and bind methods all pass the same layout resource to inflateInternal or bind, differing in
 * parent, attachment and binding component.
 */
package com.renvotra.gold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renvotra.gold.R;
import com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationNetworkDelegate;

public abstract class ViewInstallerAccessModuleConfigurationNetworkBinding extends ViewDataBinding {
    /**
     * Set once by the constructor and public, so callers reach the checkbox without a view lookup.
     */
    @NonNull
    public final CheckBox disablePollingBtn;

    @Bindable
    protected InstallerAccessModuleConfigurationNetworkDelegate mDelegate;

    /**
     * The checkbox argument is stored in the final disablePollingBtn field; the other arguments go
     * straight to ViewDataBinding.
     */
    protected ViewInstallerAccessModuleConfigurationNetworkBinding(Object _bindingComponent, View _root, int _localFieldCount
        , CheckBox disablePollingBtn) {
        super(_bindingComponent, _root, _localFieldCount);
        this.disablePollingBtn = disablePollingBtn;
    }
    public abstract void setDelegate(@Nullable InstallerAccessModuleConfigurationNetworkDelegate Delegate);
    @Nullable
    public InstallerAccessModuleConfigurationNetworkDelegate getDelegate() {
        return mDelegate;
    }
    @NonNull
    public static ViewInstallerAccessModuleConfigurationNetworkBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ViewInstallerAccessModuleConfigurationNetworkBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Uses the given component and casts the inflated binding to this type; the parent only
        // supplies layout parameters unless attachToRoot is true.
        return (ViewInstallerAccessModuleConfigurationNetworkBinding)inflateInternal(inflater, R.layout.view_installer_access_module_configuration_network, root, attachToRoot, component);
    }
    @NonNull
    public static ViewInstallerAccessModuleConfigurationNetworkBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ViewInstallerAccessModuleConfigurationNetworkBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and without attaching, leaving it to the caller to add the root
        // view.
        return (ViewInstallerAccessModuleConfigurationNetworkBinding)inflateInternal(inflater, R.layout.view_installer_access_module_configuration_network, null, false, component);
    }
    public static ViewInstallerAccessModuleConfigurationNetworkBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ViewInstallerAccessModuleConfigurationNetworkBinding bind(@NonNull View view, @Nullable Object component) {
        // The view must be the root of the network layout for the cast to this type to hold.
        return (ViewInstallerAccessModuleConfigurationNetworkBinding)bind(component, view, R.layout.view_installer_access_module_configuration_network);
    }
}
