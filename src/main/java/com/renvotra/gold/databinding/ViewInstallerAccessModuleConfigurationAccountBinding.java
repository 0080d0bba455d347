package com.renvotra.gold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renvotra.gold.R;
import com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationAccountDelegate;

/**
 * Abstract binding for one account row: it holds the enable switch and the test button, which
 * have ids, and the delegate that the subclass binds.
 */
public abstract class ViewInstallerAccessModuleConfigurationAccountBinding extends ViewDataBinding {
  @NonNull
  public final SwitchCompat switchBtn;

  @NonNull
  public final Button testBtn;

  @Bindable
  protected InstallerAccessModuleConfigurationAccountDelegate mDelegate;

  protected ViewInstallerAccessModuleConfigurationAccountBinding(Object _bindingComponent,
      View _root, int _localFieldCount, SwitchCompat switchBtn, Button testBtn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.switchBtn = switchBtn;
    this.testBtn = testBtn;
  }

  public abstract void setDelegate(
      @Nullable InstallerAccessModuleConfigurationAccountDelegate delegate);

  @Nullable
  public InstallerAccessModuleConfigurationAccountDelegate getDelegate() {
    return mDelegate;
  }

  @NonNull
  public static ViewInstallerAccessModuleConfigurationAccountBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewInstallerAccessModuleConfigurationAccountBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    return ViewDataBinding.<ViewInstallerAccessModuleConfigurationAccountBinding>inflateInternal(inflater, R.layout.view_installer_access_module_configuration_account, root, attachToRoot, component);
  }

  @NonNull
  public static ViewInstallerAccessModuleConfigurationAccountBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewInstallerAccessModuleConfigurationAccountBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ViewInstallerAccessModuleConfigurationAccountBinding>inflateInternal(inflater, R.layout.view_installer_access_module_configuration_account, null, false, component);
  }

  public static ViewInstallerAccessModuleConfigurationAccountBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewInstallerAccessModuleConfigurationAccountBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ViewInstallerAccessModuleConfigurationAccountBinding)bind(component, view, R.layout.view_installer_access_module_configuration_account);
  }
}
