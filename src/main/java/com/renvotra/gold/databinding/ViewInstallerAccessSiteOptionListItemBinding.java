/*
 * Declares the binding type for an installer access site option list row. It exposes the row's
 * seven views as public final fields and holds one InstallerListItem as its bindable variable.
 * Subclasses supply setItem. The static inflate and bind factories target
 * view_installer_access_site_option_list_item, and the shorter overloads use DataBindingUtil's
 * default component.
 */
package com.renvotra.gold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.renvotra.gold.InstallerListItem;
import com.renvotra.gold.R;

//CHECKSTYLE:OFF
public abstract class ViewInstallerAccessSiteOptionListItemBinding extends ViewDataBinding {
  @Bindable
  protected InstallerListItem mItem;

  /**
   * The views arrive already resolved and are stored under the matching field names, which is how
   * callers reach them.
   */
  protected ViewInstallerAccessSiteOptionListItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , @NonNull final TextView detailsText
        , @NonNull final ImageView disclosure
        , @NonNull final ImageView icon
        , @NonNull final TextView mainText
        , @NonNull final TextView secondaryText
        , @NonNull final RelativeLayout separator1
        , @NonNull final RelativeLayout separator2
                                                  ) {
    super(_bindingComponent, _root, _localFieldCount);
    this.detailsText = detailsText;
    this.disclosure = disclosure;
    this.icon = icon;
    this.mainText = mainText;
    this.secondaryText = secondaryText;
    this.separator1 = separator1;
    this.separator2 = separator2;
  }
  /**
   * Implementations store the item in mItem and refresh the row; getItem returns that same
   * reference.
   */
  public abstract void setItem(InstallerListItem Item);
  public InstallerListItem getItem() { return mItem; }
  /**
   * Each view field is set once in the constructor and never reassigned.
   */
  public final @NonNull TextView detailsText;
  public final @NonNull ImageView disclosure;
  public final @NonNull ImageView icon;
  public final @NonNull TextView mainText;
  public final @NonNull TextView secondaryText;
  public final @NonNull RelativeLayout separator1;
  public final @NonNull RelativeLayout separator2;
  @NonNull
  public static ViewInstallerAccessSiteOptionListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  @Deprecated
  public static ViewInstallerAccessSiteOptionListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root may be null. The layout resource id selects which layout is inflated and bound.
    return androidx.databinding.ViewDataBinding.<ViewInstallerAccessSiteOptionListItemBinding>inflateInternal(inflater, R.layout.view_installer_access_site_option_list_item, root, attachToRoot, component);
  }
  @NonNull
  public static ViewInstallerAccessSiteOptionListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  @Deprecated
  public static ViewInstallerAccessSiteOptionListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller places the returned root view.
    return androidx.databinding.ViewDataBinding.<ViewInstallerAccessSiteOptionListItemBinding>inflateInternal(inflater, R.layout.view_installer_access_site_option_list_item, null, false, component);
  }
  public static ViewInstallerAccessSiteOptionListItemBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }
  @Deprecated
  public static ViewInstallerAccessSiteOptionListItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from view_installer_access_site_option_list_item.
    return (ViewInstallerAccessSiteOptionListItemBinding)bind(component, view, R.layout.view_installer_access_site_option_list_item);
  }
}
//CHECKSTYLE:ON
