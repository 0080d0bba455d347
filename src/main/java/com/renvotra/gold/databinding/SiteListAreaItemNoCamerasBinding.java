/*
 * Declares the label, number and state views of an area row in a site list, and provides static
 * factories that inflate the row's layout or wrap a view that already holds it. Unlike the
 * InstallerListItem rows, it declares no bindable variable and no setItem, so callers fill the
 * three views directly through their public fields. The shorter overloads pass the default binding
 * component to the deprecated longer ones.
 */
package com.renvotra.gold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renvotra.gold.R;

public abstract class SiteListAreaItemNoCamerasBinding extends ViewDataBinding {
  @NonNull
  public final TextView siteListAreaLabel;

  @NonNull
  public final TextView siteListAreaNumber;

  @NonNull
  public final ImageView siteListAreaState;

  /**
   * Saves the two text views and the image view supplied by a subclass. _localFieldCount is
   * forwarded to ViewDataBinding unchanged.
   */
  protected SiteListAreaItemNoCamerasBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView siteListAreaLabel, TextView siteListAreaNumber,
      ImageView siteListAreaState) {
    super(_bindingComponent, _root, _localFieldCount);
    this.siteListAreaLabel = siteListAreaLabel;
    this.siteListAreaNumber = siteListAreaNumber;
    this.siteListAreaState = siteListAreaState;
  }

  @NonNull
  public static SiteListAreaItemNoCamerasBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot) {
    // attachToRoot decides whether the row is added to root now, or only measured against root's
    // layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SiteListAreaItemNoCamerasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SiteListAreaItemNoCamerasBinding>inflateInternal(inflater, R.layout.site_list_area_item_no_cameras, root, attachToRoot, component);
  }

  @NonNull
  public static SiteListAreaItemNoCamerasBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SiteListAreaItemNoCamerasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with a null parent and no attachment, so the row is returned standalone.
    return ViewDataBinding.<SiteListAreaItemNoCamerasBinding>inflateInternal(inflater, R.layout.site_list_area_item_no_cameras, null, false, component);
  }

  public static SiteListAreaItemNoCamerasBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SiteListAreaItemNoCamerasBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast succeeds only when the view was built from this same layout. A view from another
    // layout would give a binding of another type and fail with ClassCastException.
    return (SiteListAreaItemNoCamerasBinding)bind(component, view, R.layout.site_list_area_item_no_cameras);
  }
}
