/*
 * Holds final references to the views of the activity_installer_access_add_site layout: text
 * inputs, labels, a static-IP switch with its container, and a submit button. It also holds a
 * bindable view model. The static inflate and bind factories resolve the default binding component
 * or take an explicit one, then create or attach the binding for that layout. setViewModel is
 * abstract, so a concrete subclass determines how the model reaches the views.
 */
package com.renvotra.gold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renvotra.gold.R;
import com.renvotra.gold.customs.TextInputEditText;
import com.renvotra.gold.customs.UpdateSubmitButton;
import com.renvotra.gold.installerAccess.addSite.InstallerAccessAddSiteViewModel;

public abstract class ActivityInstallerAccessAddSiteBinding extends ViewDataBinding {
  @NonNull
  public final TextInputEditText accountLabel;

  @NonNull
  public final TextView ip150LocalIpTitle;

  @NonNull
  public final TextView ip150PublicIpTitle;

  @NonNull
  public final TextInputEditText localIp;

  @NonNull
  public final TextInputEditText localPort;

  @NonNull
  public final TextInputEditText panelSerial;

  @NonNull
  public final TextInputEditText publicIp;

  @NonNull
  public final TextInputEditText publicPort;

  @NonNull
  public final LinearLayout staticIpContainer;

  @NonNull
  public final SwitchCompat staticIpSwitch;

  @NonNull
  public final TextView staticIpSwitchLabel;

  @NonNull
  public final UpdateSubmitButton submitBtn;

  @Bindable
  protected InstallerAccessAddSiteViewModel mViewModel;

  protected ActivityInstallerAccessAddSiteBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextInputEditText accountLabel, TextView ip150LocalIpTitle,
      TextView ip150PublicIpTitle, TextInputEditText localIp, TextInputEditText localPort,
      TextInputEditText panelSerial, TextInputEditText publicIp, TextInputEditText publicPort,
      LinearLayout staticIpContainer, SwitchCompat staticIpSwitch, TextView staticIpSwitchLabel,
      UpdateSubmitButton submitBtn) {
    // _localFieldCount is passed to ViewDataBinding together with the root view and binding
    // component, and the view references are then stored in final fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.accountLabel = accountLabel;
    this.ip150LocalIpTitle = ip150LocalIpTitle;
    this.ip150PublicIpTitle = ip150PublicIpTitle;
    this.localIp = localIp;
    this.localPort = localPort;
    this.panelSerial = panelSerial;
    this.publicIp = publicIp;
    this.publicPort = publicPort;
    this.staticIpContainer = staticIpContainer;
    this.staticIpSwitch = staticIpSwitch;
    this.staticIpSwitchLabel = staticIpSwitchLabel;
    this.submitBtn = submitBtn;
  }

  /**
   * Gets the data variable InstallerAccessAddSiteViewModel.
   * @return InstallerAccessAddSiteViewModel variable or null if not set.
   */
  @Nullable
  public InstallerAccessAddSiteViewModel getViewModel() {
    // Returns null until setViewModel has stored a model.
    return mViewModel;
  }

  /**
   * Sets the data variable InstallerAccessAddSiteViewModel.
   */
  public abstract void setViewModel(@Nullable InstallerAccessAddSiteViewModel viewModel);

  @NonNull
  public static ActivityInstallerAccessAddSiteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default component. With attachToRoot false, root only provides layout
    // parameters and the view is not added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.activity_installer_access_add_site,
   *root, attachToRoot,
   *     component)
   */
  @NonNull
  @Deprecated
  public static ActivityInstallerAccessAddSiteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityInstallerAccessAddSiteBinding>inflateInternal(inflater, R.layout.activity_installer_access_add_site, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityInstallerAccessAddSiteBinding inflate(@NonNull LayoutInflater inflater) {
    // This variant has no parent, so the layout is inflated with a null root and is not attached
    // anywhere.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.activity_installer_access_add_site,
   *null, false, component)
   */
  @NonNull
  @Deprecated
  public static ActivityInstallerAccessAddSiteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityInstallerAccessAddSiteBinding>inflateInternal(inflater, R.layout.activity_installer_access_add_site, null, false, component);
  }

  public static ActivityInstallerAccessAddSiteBinding bind(@NonNull View view) {
    // Attaches to a view that has already been inflated, rather than inflating a new one, using
    // the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static ActivityInstallerAccessAddSiteBinding bind(@NonNull View view,
      @Nullable Object component) {
    // ViewDataBinding.bind looks up the binding for this layout id and the view; the cast assumes
    // that the view was inflated from this layout.
    return (ActivityInstallerAccessAddSiteBinding)bind(component, view, R.layout.activity_installer_access_add_site);
  }
}
