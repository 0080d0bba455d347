/*
 * Declares the arrow and main text views of a simple list row, plus its item slot, and offers
 * static factories. The inflate overloads create the row from its layout resource, and the bind
 * overloads wrap an already inflated view. The forms without a component argument forward the
 * default binding component to the deprecated forms that take one. Subclasses provide setItem,
 * which stores the item that getItem later returns.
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

public abstract class ListItemWithTextLayoutBinding extends ViewDataBinding {
  @NonNull
  public final ImageView arrowType2;

  @NonNull
  public final TextView listItemMainTextType2;

  /**
   * Nullable item shared with the subclass, which writes it in setItem and reads it when
   * refreshing the text.
   */
  @Bindable
  protected InstallerListItem mItem;

  /**
   * Keeps the two views chosen by the subclass. Neither view may be null, as the field annotations
   * require.
   */
  protected ListItemWithTextLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView arrowType2, TextView listItemMainTextType2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.arrowType2 = arrowType2;
    this.listItemMainTextType2 = listItemMainTextType2;
  }

  public abstract void setItem(@Nullable InstallerListItem item);

  @Nullable
  public InstallerListItem getItem() {
    return mItem;
  }

  @NonNull
  public static ListItemWithTextLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot) {
    // Passing attachToRoot true adds the row to root right away. A RecyclerView-style caller would
    // normally pass false and let the list attach it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListItemWithTextLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ListItemWithTextLayoutBinding>inflateInternal(inflater, R.layout.list_item_with_text_layout, root, attachToRoot, component);
  }

  @NonNull
  public static ListItemWithTextLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListItemWithTextLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the row is returned detached and without parent-derived layout
    // parameters.
    return ViewDataBinding.<ListItemWithTextLayoutBinding>inflateInternal(inflater, R.layout.list_item_with_text_layout, null, false, component);
  }

  public static ListItemWithTextLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ListItemWithTextLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // Fails with ClassCastException if the view's binding is not of this type, for example a view
    // inflated from a different layout.
    return (ListItemWithTextLayoutBinding)bind(component, view, R.layout.list_item_with_text_layout);
  }
}
