/*
 * Declares typed view fields and factory methods for the
 * fragment_installer_access_site_list_holder layout: a search view, a sort label, a tab strip and
 * a view pager, plus a bindable InstallerAccessSiteListHolderViewModel. Every inflate overload
 * ends in ViewDataBinding.inflateInternal with that layout id, and bind wraps a view that is
 * already inflated. The overloads without a component pass DataBindingUtil's default component. A
 * concrete subclass supplies setViewModel and the actual view updates.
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

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textview.MaterialTextView;
import com.renvotra.gold.R;
import com.renvotra.gold.customs.CustomViewPager;
import com.renvotra.gold.customs.SearchView;
import com.renvotra.gold.installerAccess.siteList.InstallerAccessSiteListHolderViewModel;

public abstract class FragmentInstallerAccessSiteListHolderBinding extends ViewDataBinding {
  @NonNull
  public final SearchView searchView;

  @NonNull
  public final MaterialTextView sortText;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final CustomViewPager viewPager;

  /**
   * Holds the view model last passed to the subclass's setViewModel. It is null until that call is
   * made.
   */
  @Bindable
  protected InstallerAccessSiteListHolderViewModel mViewModel;

  /**
   * The view fields are assigned once, here, from views that the subclass has already mapped.
   * _localFieldCount is the number of observable slots the subclass will use.
   */
  protected FragmentInstallerAccessSiteListHolderBinding(Object _bindingComponent, View _root,
      int _localFieldCount, SearchView searchView, MaterialTextView sortText, TabLayout tabs,
      CustomViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.searchView = searchView;
    this.sortText = sortText;
    this.tabs = tabs;
    this.viewPager = viewPager;
  }

  public abstract void setViewModel(@Nullable InstallerAccessSiteListHolderViewModel viewModel);

  @Nullable
  public InstallerAccessSiteListHolderViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentInstallerAccessSiteListHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the inflated view is added to root. With false, root only supplies
    // layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentInstallerAccessSiteListHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentInstallerAccessSiteListHolderBinding>inflateInternal(inflater, R.layout.fragment_installer_access_site_list_holder, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentInstallerAccessSiteListHolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentInstallerAccessSiteListHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passing a null parent with attachToRoot false means no parent layout parameters are applied
    // while inflating.
    return ViewDataBinding.<FragmentInstallerAccessSiteListHolderBinding>inflateInternal(inflater, R.layout.fragment_installer_access_site_list_holder, null, false, component);
  }

  @NonNull
  public static FragmentInstallerAccessSiteListHolderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentInstallerAccessSiteListHolderBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast relies on view having been inflated from this same layout.
    return (FragmentInstallerAccessSiteListHolderBinding)bind(component, view, R.layout.fragment_installer_access_site_list_holder);
  }
}
