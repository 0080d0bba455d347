/*
 * Declares the binding for list_item_with_text_and_icon_layout: an arrow image, an icon image and
 * a main text view exposed as final fields, plus a bindable InstallerListItem. Its inflate
 * overloads end in ViewDataBinding.inflateInternal with that layout id, and bind wraps a view that
 * is already inflated. The overloads without a component pass DataBindingUtil's default component.
 * A concrete subclass implements setItem and writes the item into the views.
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

public abstract class ListItemWithTextAndIconLayoutBinding extends ViewDataBinding {
  @NonNull
  public final ImageView arrowType1;

  @NonNull
  public final ImageView listItemIconType1;

  @NonNull
  public final TextView listItemMainTextType1;

  /**
   * Holds the item last passed to setItem. It stays null until that call.
   */
  @Bindable
  protected InstallerListItem mItem;

  /**
   * The three view fields are set once, here, from views the subclass mapped out of the layout.
   */
  protected ListItemWithTextAndIconLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView arrowType1, ImageView listItemIconType1,
      TextView listItemMainTextType1) {
    super(_bindingComponent, _root, _localFieldCount);
    this.arrowType1 = arrowType1;
    this.listItemIconType1 = listItemIconType1;
    this.listItemMainTextType1 = listItemMainTextType1;
  }

  /**
   * Implementations store the item so that the next binding pass can write it into the views.
   */
  public abstract void setItem(@Nullable InstallerListItem item);

  @Nullable
  public InstallerListItem getItem() {
    return mItem;
  }

  @NonNull
  public static ListItemWithTextAndIconLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters and the view is not added to
    // it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ListItemWithTextAndIconLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ListItemWithTextAndIconLayoutBinding>inflateInternal(inflater, R.layout.list_item_with_text_and_icon_layout, root, attachToRoot, component);
  }

  @NonNull
  public static ListItemWithTextAndIconLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ListItemWithTextAndIconLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false inflates the view without parent layout parameters.
    return ViewDataBinding.<ListItemWithTextAndIconLayoutBinding>inflateInternal(inflater, R.layout.list_item_with_text_and_icon_layout, null, false, component);
  }

  @NonNull
  public static ListItemWithTextAndIconLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ListItemWithTextAndIconLayoutBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes view was inflated from list_item_with_text_and_icon_layout.
    return (ListItemWithTextAndIconLayoutBinding)bind(component, view, R.layout.list_item_with_text_and_icon_layout);
  }
}
