/*
 * Declares the three views and the item slot of a list row that shows a main text and a secondary
 * text beside an arrow image, and provides static ways to create or attach such a row. Subclasses
 * supply setItem. The inflate overloads build the row from its layout resource, and the bind
 * overloads wrap a view that already holds that layout. Each shorter overload passes the default
 * binding component on to its longer form.
 */
package com.renvotra.gold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renvotra.gold.InstallerListItem;
import com.renvotra.gold.R;

public abstract class ListItemWithTextAndSecondaryTextLayoutBinding extends ViewDataBinding {
  @NonNull
  public final ImageView arrowType3;

  @NonNull
  public final TextView listItemMainTextType3;

  @NonNull
  public final TextView listItemSecondaryTextType3;

  /**
   * Holds the item last given to setItem. It may be null, and getItem returns it unchanged.
   */
  @Bindable
  protected InstallerListItem mItem;

  /**
   * Stores the three views supplied by a subclass. The subclass decides which mapped view goes to
   * which field, and _localFieldCount goes straight to ViewDataBinding.
   */
  protected ListItemWithTextAndSecondaryTextLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView arrowType3, TextView listItemMainTextType3,
      TextView listItemSecondaryTextType3) {
    super(_bindingComponent, _root, _localFieldCount);
    this.arrowType3 = arrowType3;
    this.listItemMainTextType3 = listItemMainTextType3;
    this.listItemSecondaryTextType3 = listItemSecondaryTextType3;
  }

  public abstract void setItem(@Nullable InstallerListItem item);

  @Nullable
  public InstallerListItem getItem() {
    return mItem;
  }

  @NonNull
  public static ListItemWithTextAndSecondaryTextLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @NonNull ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the new row is added to root. With false, root only supplies layout
    // parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListItemWithTextAndSecondaryTextLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    return ViewDataBinding.<ListItemWithTextAndSecondaryTextLayoutBinding>inflateInternal(inflater, R.layout.list_item_with_text_and_secondary_text_layout, root, attachToRoot, component);
  }

  @NonNull
  public static ListItemWithTextAndSecondaryTextLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListItemWithTextAndSecondaryTextLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // A null parent with attachToRoot false yields a detached row that gets no layout parameters
    // from a parent until something adds it.
    return ViewDataBinding.<ListItemWithTextAndSecondaryTextLayoutBinding>inflateInternal(inflater, R.layout.list_item_with_text_and_secondary_text_layout, null, false, component);
  }

  public static ListItemWithTextAndSecondaryTextLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ListItemWithTextAndSecondaryTextLayoutBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes the view was built from this same layout. A binding of another type would
    // fail with ClassCastException.
    return (ListItemWithTextAndSecondaryTextLayoutBinding)bind(component, view, R.layout.list_item_with_text_and_secondary_text_layout);
  }
}
