/*
 * Binds the receiver list layout, a LinearLayout that includes the receiver item layout three
 * times, to an InstallerAccessModuleConfigurationReceiverListDelegate. It observes the list
 * delegate and the three item delegates that the list delegate exposes. When the list delegate or
 * one of its items changes, executeBindings fetches the item again, re-points the observation and
 * hands the item to the matching child item binding. Invalidation, pending-binding checks and the
 * lifecycle owner are forwarded to all three children, and each pass ends by running the
 * children's own bindings.
 */
package com.renvotra.gold.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

//CHECKSTYLE:OFF
public class ViewInstallerAccessModuleConfigurationReceiverListBindingImpl extends ViewInstallerAccessModuleConfigurationReceiverListBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Root index 0 includes the item layout three times, at binding indices 1, 2 and 3. The
        // size 4 matches the four entries that mapBindings returns.
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(0,
            new String[] {"view_installer_access_module_configuration_receiver_item", "view_installer_access_module_configuration_receiver_item", "view_installer_access_module_configuration_receiver_item"},
            new int[] {1, 2, 3},
            new int[] {com.renvotra.gold.R.layout.view_installer_access_module_configuration_receiver_item, com.renvotra.gold.R.layout.view_installer_access_module_configuration_receiver_item, com.renvotra.gold.R.layout.view_installer_access_module_configuration_receiver_item});
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Child binding for the first included item; it receives delegate.item1.
     */
    @Nullable
    private final com.renvotra.gold.databinding.ViewInstallerAccessModuleConfigurationReceiverItemBinding mboundView02;
    /**
     * Child binding for the second included item; it receives delegate.item2.
     */
    @Nullable
    private final com.renvotra.gold.databinding.ViewInstallerAccessModuleConfigurationReceiverItemBinding mboundView03;
    /**
     * Child binding for the third included item; it receives delegate.item3.
     */
    @Nullable
    private final com.renvotra.gold.databinding.ViewInstallerAccessModuleConfigurationReceiverItemBinding mboundView04;

    public ViewInstallerAccessModuleConfigurationReceiverListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ViewInstallerAccessModuleConfigurationReceiverListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Reserves four local field slots: 0 for the list delegate, and 1, 2 and 3 for item3,
        // item2 and item1 in that order, as used by updateRegistration in executeBindings.
        super(bindingComponent, root, 4);
        this.mboundView02 = (com.renvotra.gold.databinding.ViewInstallerAccessModuleConfigurationReceiverItemBinding) bindings[1];
        // Marks each child as contained in this binding, so its rebinds run as part of this one.
        setContainedBinding(this.mboundView02);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView03 = (com.renvotra.gold.databinding.ViewInstallerAccessModuleConfigurationReceiverItemBinding) bindings[2];
        setContainedBinding(this.mboundView03);
        this.mboundView04 = (com.renvotra.gold.databinding.ViewInstallerAccessModuleConfigurationReceiverItemBinding) bindings[3];
        setContainedBinding(this.mboundView04);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x10L;
        }
        // The children are invalidated too, so a full refresh redraws every item even when its
        // delegate is unchanged.
        mboundView02.invalidateAll();
        mboundView03.invalidateAll();
        mboundView04.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in any child counts as pending here, because executeBindings flushes the
        // children.
        if (mboundView02.hasPendingBindings()) {
            return true;
        }
        if (mboundView03.hasPendingBindings()) {
            return true;
        }
        if (mboundView04.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 6 is the delegate, as in the item binding; other ids are rejected.
        if (6 == variableId) {
            setDelegate((com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationReceiverListDelegate) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setDelegate(@Nullable com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationReceiverListDelegate Delegate) {
        // Observation moves to the new list delegate before bit 0x1 is set. Bit 0x1 is in all
        // three item masks (0x13, 0x15, 0x19), so every item is fetched again.
        updateRegistration(0, Delegate);
        this.mDelegate = Delegate;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // The owner is handed to each child, so all three use the same owner as this binding.
        super.setLifecycleOwner(lifecycleOwner);
        mboundView02.setLifecycleOwner(lifecycleOwner);
        mboundView03.setLifecycleOwner(lifecycleOwner);
        mboundView04.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local ids follow the registration slots: 1 is item3, 2 is item2 and 3 is item1.
        switch (localFieldId) {
            case 0 :
                return onChangeDelegate((com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationReceiverListDelegate) object, fieldId);
            case 1 :
                return onChangeDelegateItem3((com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationReceiverItemDelegate) object, fieldId);
            case 2 :
                return onChangeDelegateItem2((com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationReceiverItemDelegate) object, fieldId);
            case 3 :
                return onChangeDelegateItem1((com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationReceiverItemDelegate) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDelegate(com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationReceiverListDelegate Delegate, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 18) {
            // Id 18 sets bit 0x8, which is delegate.item1, so only the first child gets its
            // delegate again.
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 19) {
            // Id 19 maps to item2 (bit 0x4), so only the second child is affected.
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 20) {
            // Id 20 maps to item3 (bit 0x2), so only the third child is affected.
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDelegateItem3(com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationReceiverItemDelegate Delegate, int fieldId) {
        // Only a whole-object change of item3 is handled here. Its single properties return false
        // because the child binding observes that item itself.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDelegateItem2(com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationReceiverItemDelegate Delegate, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDelegateItem1(com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationReceiverItemDelegate Delegate, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The bits are copied and cleared under the lock; bits set during the pass wait for the
        // next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationReceiverItemDelegate item3 = null;
        com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationReceiverListDelegate delegate = mDelegate;
        com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationReceiverItemDelegate item2 = null;
        com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationReceiverItemDelegate item1 = null;

        if ((dirtyFlags & 0x1fL) != 0) {


            // Example: the list delegate reports id 20, so only bit 0x2 is set. 0x2 & 0x13 is
            // nonzero while the 0x15 and 0x19 masks miss, so only item3 is read, re-registered in
            // slot 1 and passed to mboundView04.
            if ((dirtyFlags & 0x13L) != 0) {

                    // With no list delegate, the item stays null and the child is handed null.
                    if (delegate != null) {
                        // read delegate.item3
                        item3 = delegate.getItem3();
                    }
                    // Re-registering points slot 1 at whatever object item3 now is, so changes of
                    // the replaced item stop reaching this binding.
                    updateRegistration(1, item3);
            }
            if ((dirtyFlags & 0x15L) != 0) {

                    if (delegate != null) {
                        // read delegate.item2
                        item2 = delegate.getItem2();
                    }
                    updateRegistration(2, item2);
            }
            if ((dirtyFlags & 0x19L) != 0) {

                    if (delegate != null) {
                        // read delegate.item1
                        item1 = delegate.getItem1();
                    }
                    updateRegistration(3, item1);
            }
        }
        if ((dirtyFlags & 0x19L) != 0) {

            // The child's setDelegate sets its own flags and observes the item, so its views
            // refresh in the child pass below.
            this.mboundView02.setDelegate(item1);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            this.mboundView03.setDelegate(item2);
        }
        if ((dirtyFlags & 0x13L) != 0) {

            this.mboundView04.setDelegate(item3);
        }
        // The children are flushed last, after they have received their new delegates, so a single
        // pass updates the whole list.
        executeBindingsOn(mboundView02);
        executeBindingsOn(mboundView03);
        executeBindingsOn(mboundView04);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): delegate
        flag 1 (0x2L): delegate.item3
        flag 2 (0x4L): delegate.item2
        flag 3 (0x8L): delegate.item1
        flag 4 (0x10L): null
    flag mapping end*/
}
//CHECKSTYLE:ON
