/*
 * Declares the binding type for the receiver list layout, with one
 * InstallerAccessModuleConfigurationReceiverListDelegate as its bindable variable and setDelegate
 * left to a subclass. It also offers static inflate and bind factories for
 * view_installer_access_module_configuration_receiver_list. The shorter factory overloads fill in
 * DataBindingUtil's default component and pass on to the overloads that take one.
 */
package com.renvotra.gold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

//CHECKSTYLE:OFF
public abstract class ViewInstallerAccessModuleConfigurationReceiverListBinding extends ViewDataBinding {
  // variables
  @Bindable
  protected com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationReceiverListDelegate mDelegate;

  /**
   * _localFieldCount is passed through so the subclass can reserve slots for the objects it
   * observes.
   */
  protected ViewInstallerAccessModuleConfigurationReceiverListBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
  /**
   * Implementations must store the delegate in mDelegate and schedule a rebind; getDelegate only
   * returns the stored field.
   */
  public abstract void setDelegate(@Nullable com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationReceiverListDelegate Delegate);
  @Nullable
  public com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationReceiverListDelegate getDelegate() {
    return mDelegate;
  }
  @NonNull
  public static ViewInstallerAccessModuleConfigurationReceiverListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // root may be null. attachToRoot only matters when a parent is given, following
    // LayoutInflater's usual rules.
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  @Deprecated
  public static ViewInstallerAccessModuleConfigurationReceiverListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return androidx.databinding.ViewDataBinding.<ViewInstallerAccessModuleConfigurationReceiverListBinding>inflateInternal(inflater, com.renvotra.gold.R.layout.view_installer_access_module_configuration_receiver_list, root, attachToRoot, component);
  }
  @NonNull
  public static ViewInstallerAccessModuleConfigurationReceiverListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  @Deprecated
  public static ViewInstallerAccessModuleConfigurationReceiverListBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the returned root view
    // itself.
    return androidx.databinding.ViewDataBinding.<ViewInstallerAccessModuleConfigurationReceiverListBinding>inflateInternal(inflater, com.renvotra.gold.R.layout.view_installer_access_module_configuration_receiver_list, null, false, component);
  }
  public static ViewInstallerAccessModuleConfigurationReceiverListBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }
  @Deprecated
  public static ViewInstallerAccessModuleConfigurationReceiverListBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view that is already inflated. The cast assumes the view came from
    // view_installer_access_module_configuration_receiver_list.
    return (ViewInstallerAccessModuleConfigurationReceiverListBinding)bind(component, view, com.renvotra.gold.R.layout.view_installer_access_module_configuration_receiver_list);
  }
}
//CHECKSTYLE:ON
