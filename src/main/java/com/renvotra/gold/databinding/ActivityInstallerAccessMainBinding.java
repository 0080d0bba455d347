/*
 * Holds the views of the activity_installer_access_main layout, whose only field exposed here is a
 * FragmentContainerView. The inflate overloads all end in inflateInternal with that layout id and
 * differ only in the parent, whether the result is attached to it, and the binding component. bind
 * wraps a view that has already been inflated from the same layout.
 */
package com.renvotra.gold.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.renvotra.gold.R;

public abstract class ActivityInstallerAccessMainBinding extends ViewDataBinding {
    @NonNull
    public final FragmentContainerView navHostFragment;

    /**
     * _localFieldCount is the number of observable slots the concrete subclass passes to the base
     * class.
     */
    protected ActivityInstallerAccessMainBinding(Object _bindingComponent, View _root, int _localFieldCount
        , FragmentContainerView navHostFragment) {
        super(_bindingComponent, _root, _localFieldCount);
        this.navHostFragment = navHostFragment;
    }

    @NonNull
    public static ActivityInstallerAccessMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ActivityInstallerAccessMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // When attachToRoot is true, the inflated layout is added to root; otherwise root only
        // supplies layout parameters.
        return ViewDataBinding.<ActivityInstallerAccessMainBinding>inflateInternal(
                inflater, R.layout.activity_installer_access_main, root, attachToRoot, component);
    }
    @NonNull
    public static ActivityInstallerAccessMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ActivityInstallerAccessMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Uses a null parent and false, so the result is not attached anywhere and the caller must
        // add the root view itself.
        return ViewDataBinding.<ActivityInstallerAccessMainBinding>inflateInternal(
                inflater, R.layout.activity_installer_access_main, null, false, component);
    }
    public static ActivityInstallerAccessMainBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ActivityInstallerAccessMainBinding bind(@NonNull View view,
            @Nullable Object component) {
        // The cast assumes the view was inflated from activity_installer_access_main, since the
        // layout id passed here is that one.
        return (ActivityInstallerAccessMainBinding)bind(component, view, R.layout.activity_installer_access_main);
    }
}
