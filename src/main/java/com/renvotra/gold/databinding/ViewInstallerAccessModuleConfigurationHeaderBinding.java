/*
 * Declares the base for a header layout binding that holds one bindable title string and offers
 * factory methods to inflate the layout or bind an existing view. Subclasses implement setTitle to
 * store the value and schedule a rebind. The factory methods all pass the same layout resource to
 * inflateInternal or bind, differing only in parent, attachment and binding component.
 */
package com.renvotra.gold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renvotra.gold.R;

public abstract class ViewInstallerAccessModuleConfigurationHeaderBinding extends ViewDataBinding {

    /**
     * Written by setTitle implementations and returned by getTitle; may be null.
     */
    @Bindable
    protected String mTitle;

    protected ViewInstallerAccessModuleConfigurationHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount
        ) {
        super(_bindingComponent, _root, _localFieldCount);
    }
    public abstract void setTitle(@Nullable String Title);
    @Nullable
    public String getTitle() {
        return mTitle;
    }
    @NonNull
    public static ViewInstallerAccessModuleConfigurationHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ViewInstallerAccessModuleConfigurationHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (ViewInstallerAccessModuleConfigurationHeaderBinding)inflateInternal(inflater, R.layout.view_installer_access_module_configuration_header, root, attachToRoot, component);
    }
    @NonNull
    public static ViewInstallerAccessModuleConfigurationHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ViewInstallerAccessModuleConfigurationHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (ViewInstallerAccessModuleConfigurationHeaderBinding)inflateInternal(inflater, R.layout.view_installer_access_module_configuration_header, null, false, component);
    }
    /**
     * The view must be the root of this same layout, since the result is cast to this binding
     * type.
     */
    public static ViewInstallerAccessModuleConfigurationHeaderBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ViewInstallerAccessModuleConfigurationHeaderBinding bind(@NonNull View view, @Nullable Object component) {
        return (ViewInstallerAccessModuleConfigurationHeaderBinding)bind(component, view, R.layout.view_installer_access_module_configuration_header);
    }
}
