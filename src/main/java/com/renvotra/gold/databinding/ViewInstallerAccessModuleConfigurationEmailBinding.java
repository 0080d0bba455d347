/*
 * Declares the typed binding for the email configuration layout, holding an email delegate that
 * the concrete subclass applies to the views. Callers get an instance by inflating the layout or
 * by binding a view already inflated from it, then set the delegate. Each inflate and bind
 * overload reaches the data binding library with the same layout resource, and the shorter
 * overloads supply the library's default binding component.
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
import com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationEmailDelegate;

public abstract class ViewInstallerAccessModuleConfigurationEmailBinding extends ViewDataBinding {
  /**
   * Returned by getDelegate and assigned by the concrete setDelegate; it is null until a delegate
   * is set.
   */
  @Bindable
  protected InstallerAccessModuleConfigurationEmailDelegate mDelegate;

  protected ViewInstallerAccessModuleConfigurationEmailBinding(Object _bindingComponent,
      View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * Implementations are expected to store the delegate in mDelegate and refresh the views; null is
   * accepted.
   */
  public abstract void setDelegate(
      @Nullable InstallerAccessModuleConfigurationEmailDelegate delegate);

  @Nullable
  public InstallerAccessModuleConfigurationEmailDelegate getDelegate() {
    return mDelegate;
  }

  @NonNull
  public static ViewInstallerAccessModuleConfigurationEmailBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component is passed on, so the four-argument overload does the inflating.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewInstallerAccessModuleConfigurationEmailBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // When root is non-null and attachToRoot is true, the inflated view is added to root;
    // otherwise root at most provides layout parameters.
    return ViewDataBinding.<ViewInstallerAccessModuleConfigurationEmailBinding>inflateInternal(inflater, R.layout.view_installer_access_module_configuration_email, root, attachToRoot, component);
  }

  @NonNull
  public static ViewInstallerAccessModuleConfigurationEmailBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewInstallerAccessModuleConfigurationEmailBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent and no attaching, so the caller must add the root view to a
    // hierarchy.
    return ViewDataBinding.<ViewInstallerAccessModuleConfigurationEmailBinding>inflateInternal(inflater, R.layout.view_installer_access_module_configuration_email, null, false, component);
  }

  public static ViewInstallerAccessModuleConfigurationEmailBinding bind(@NonNull View view) {
    // The default component is used here too, so the two-argument bind does the lookup.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewInstallerAccessModuleConfigurationEmailBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The library finds the binding for this layout resource on the view; the cast assumes the
    // view was inflated from the email layout.
    return (ViewInstallerAccessModuleConfigurationEmailBinding)bind(component, view, R.layout.view_installer_access_module_configuration_email);
  }
}
