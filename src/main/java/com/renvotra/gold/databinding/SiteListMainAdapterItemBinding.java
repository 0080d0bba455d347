/*
 * Declares the fifteen views that make up one site entry in the main site list, and provides
 * static factories that inflate the entry or wrap an existing one. The entry holds a nested
 * RecyclerView for area rows, a label text, info, delete and options image buttons, a
 * notifications container, a status area with icon, message and button, a GifTextView named
 * progress, and several layout containers. It declares no bindable variable, so callers read and
 * write these public view fields directly. The overloads without a component pass the default
 * binding component to the deprecated ones that take it.
 */
package com.renvotra.gold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.renvotra.gold.R;

import pl.droidsonroids.gif.GifTextView;

public abstract class SiteListMainAdapterItemBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView areaListForSite;

  @NonNull
  public final LinearLayout cellContainer;

  @NonNull
  public final RelativeLayout divider;

  @NonNull
  public final RelativeLayout labelContainer;

  @NonNull
  public final LinearLayout optionsConstraintLayout;

  /**
   * Comes from the pl.droidsonroids.gif library, so this layout needs that library available at
   * runtime to inflate.
   */
  @NonNull
  public final GifTextView progress;

  @NonNull
  public final ImageButton siteListItemDeleteImageButton;

  @NonNull
  public final ImageButton siteListItemInfoImageButton;

  @NonNull
  public final TextView siteListItemLabelTextView;

  @NonNull
  public final LinearLayout siteListItemNotificationsContainer;

  @NonNull
  public final ImageButton siteListOptionsButton;

  @NonNull
  public final Button statusBtn;

  @NonNull
  public final RelativeLayout statusContainer;

  @NonNull
  public final ImageView statusIcon;

  @NonNull
  public final TextView statusMessage;

  /**
   * Takes every view in alphabetical order of field name. A subclass must pass them in exactly
   * this order, since several neighbours share a type and a swap would still compile.
   */
  protected SiteListMainAdapterItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RecyclerView areaListForSite, LinearLayout cellContainer,
      RelativeLayout divider, RelativeLayout labelContainer, LinearLayout optionsConstraintLayout,
      GifTextView progress, ImageButton siteListItemDeleteImageButton,
      ImageButton siteListItemInfoImageButton, TextView siteListItemLabelTextView,
      LinearLayout siteListItemNotificationsContainer, ImageButton siteListOptionsButton,
      Button statusBtn, RelativeLayout statusContainer, ImageView statusIcon,
      TextView statusMessage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.areaListForSite = areaListForSite;
    this.cellContainer = cellContainer;
    this.divider = divider;
    this.labelContainer = labelContainer;
    this.optionsConstraintLayout = optionsConstraintLayout;
    this.progress = progress;
    this.siteListItemDeleteImageButton = siteListItemDeleteImageButton;
    this.siteListItemInfoImageButton = siteListItemInfoImageButton;
    this.siteListItemLabelTextView = siteListItemLabelTextView;
    this.siteListItemNotificationsContainer = siteListItemNotificationsContainer;
    this.siteListOptionsButton = siteListOptionsButton;
    this.statusBtn = statusBtn;
    this.statusContainer = statusContainer;
    this.statusIcon = statusIcon;
    this.statusMessage = statusMessage;
  }

  @NonNull
  public static SiteListMainAdapterItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot) {
    // Passing true adds the entry to root immediately. Passing false only uses root for layout
    // parameters and leaves attaching to the caller.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SiteListMainAdapterItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SiteListMainAdapterItemBinding>inflateInternal(inflater, R.layout.site_list_main_adapter_item, root, attachToRoot, component);
  }

  @NonNull
  public static SiteListMainAdapterItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SiteListMainAdapterItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the entry comes back detached and without layout parameters from
    // a parent.
    return ViewDataBinding.<SiteListMainAdapterItemBinding>inflateInternal(inflater, R.layout.site_list_main_adapter_item, null, false, component);
  }

  public static SiteListMainAdapterItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SiteListMainAdapterItemBinding bind(@NonNull View view, @Nullable Object component) {
    // Works only on a view inflated from this same layout. A binding of any other type fails the
    // cast with ClassCastException.
    return (SiteListMainAdapterItemBinding)bind(component, view, R.layout.site_list_main_adapter_item);
  }
}
