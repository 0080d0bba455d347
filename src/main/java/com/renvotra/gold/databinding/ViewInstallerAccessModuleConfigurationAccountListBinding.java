/*
 * Declares the typed binding for the account-list configuration layout, which callers obtain by
 * inflating that layout or by binding a view already inflated from it. Every inflate and bind
 * overload ends in the data binding library with the same layout resource, and the shorter
 * overloads fill in the library's default binding component. After that the caller hands it a list
 * delegate through setDelegate. The delegate is held here in mDelegate, but the concrete subclass
 * decides how setting it refreshes the views.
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
import com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationAccountListDelegate;

public abstract class ViewInstallerAccessModuleConfigurationAccountListBinding extends ViewDataBinding {
  /**
   * Read by getDelegate and written by the concrete setDelegate; it stays null until a delegate is
   * set.
   */
  @Bindable
  protected InstallerAccessModuleConfigurationAccountListDelegate mDelegate;

  protected ViewInstallerAccessModuleConfigurationAccountListBinding(Object _bindingComponent,
      View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * Implementations are expected to store the delegate in mDelegate and schedule a rebind; null is
   * accepted.
   */
  public abstract void setDelegate(
      @Nullable InstallerAccessModuleConfigurationAccountListDelegate delegate);

  @Nullable
  public InstallerAccessModuleConfigurationAccountListDelegate getDelegate() {
    return mDelegate;
  }

  @NonNull
  public static ViewInstallerAccessModuleConfigurationAccountListBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component is used, so the four-argument overload does the inflation.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewInstallerAccessModuleConfigurationAccountListBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // With a non-null root and attachToRoot true, the inflated view is added to root; otherwise
    // root only supplies layout parameters or is absent.
    return ViewDataBinding.<ViewInstallerAccessModuleConfigurationAccountListBinding>inflateInternal(inflater, R.layout.view_installer_access_module_configuration_account_list, root, attachToRoot, component);
  }

  @NonNull
  public static ViewInstallerAccessModuleConfigurationAccountListBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewInstallerAccessModuleConfigurationAccountListBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent is given and nothing is attached, so the caller must place the returned root view
    // itself.
    return ViewDataBinding.<ViewInstallerAccessModuleConfigurationAccountListBinding>inflateInternal(inflater, R.layout.view_installer_access_module_configuration_account_list, null, false, component);
  }

  public static ViewInstallerAccessModuleConfigurationAccountListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewInstallerAccessModuleConfigurationAccountListBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The library resolves the binding for this layout resource from the view, and the cast
    // assumes the view came from the account-list layout.
    return (ViewInstallerAccessModuleConfigurationAccountListBinding)bind(component, view, R.layout.view_installer_access_module_configuration_account_list);
  }
}
