/*
 * Binds an account-configuration layout to one delegate object in both directions. Delegate values
 * flow into a title, an email field, a master switch, eight area check boxes and three event check
 * boxes. User edits flow back through inverse listeners into the delegate's setters. Clicks on the
 * test button, the two select-all labels and the area boxes go through numbered click callbacks
 * into _internalCallbackOnClick, which calls the matching delegate action. One long of dirty bits,
 * guarded by synchronizing on this, records what changed: setDelegate and onChangeDelegate set
 * bits, and executeBindings takes and clears them, then refreshes only the views those bits cover.
 */
package com.renvotra.gold.databinding;

import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationAccountDelegate;

/**
 * Implements the click-callback Listener so that each numbered OnClickListener built in the
 * constructor reports back to _internalCallbackOnClick with its own source id.
 */
public class ViewInstallerAccessModuleConfigurationAccountBindingImpl extends ViewInstallerAccessModuleConfigurationAccountBinding implements com.renvotra.gold.generated.callback.OnClickListener.Listener {

    /**
     * Both tables are set to null and passed as such to mapBindings in the public constructor, so
     * no included layouts and no views mapped by id alone are supplied.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Like mboundView0 above, each mboundViewN field holds slot N of the array filled by
     * mapBindings; slots 2 and 5 are not kept here but handed to the superclass as switchBtn and
     * testBtn.
     */
    @NonNull
    private final android.widget.TextView mboundView1;
    /**
     * mboundView8 through mboundView15 are the eight area check boxes labelled "1" to "8"; box
     * mboundView(8+k) shows areaList[k] and its click calls toggleArea(k), e.g. mboundView10 shows
     * areaList[2] and toggles area 2.
     */
    @NonNull
    private final android.widget.CheckBox mboundView10;
    @NonNull
    private final android.widget.CheckBox mboundView11;
    @NonNull
    private final android.widget.CheckBox mboundView12;
    @NonNull
    private final android.widget.CheckBox mboundView13;
    @NonNull
    private final android.widget.CheckBox mboundView14;
    @NonNull
    private final android.widget.CheckBox mboundView15;
    /**
     * mboundView16 is the events heading and mboundView17 the events select-all label, whose click
     * runs selectAllEvents.
     */
    @NonNull
    private final android.widget.TextView mboundView16;
    @NonNull
    private final android.widget.TextView mboundView17;
    /**
     * mboundView18 to mboundView20 are the three event check boxes, two-way bound to
     * armDisarmAlarmEvent, troublesEvent and ioEvent through the inverse listeners below.
     */
    @NonNull
    private final android.widget.CheckBox mboundView18;
    @NonNull
    private final android.widget.CheckBox mboundView19;
    @NonNull
    private final android.widget.CheckBox mboundView20;
    /**
     * The text layout only receives a translated hint; the email text itself lives in the EditText
     * mboundView4.
     */
    @NonNull
    private final com.google.android.material.textfield.TextInputLayout mboundView3;
    @NonNull
    private final android.widget.EditText mboundView4;
    @NonNull
    private final android.widget.TextView mboundView6;
    @NonNull
    private final android.widget.TextView mboundView7;
    @NonNull
    private final android.widget.CheckBox mboundView8;
    @NonNull
    private final android.widget.CheckBox mboundView9;
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /**
     * mDirtyFlags bits: 0x1 delegate replaced or all its properties changed, 0x2 title, 0x4
     * checked, 0x8 email, 0x10 areaList, 0x20 isMgSp, 0x40 armDisarmAlarmEvent, 0x80
     * troublesEvent, 0x100 ioEvent, 0x200 full rebind. This listener copies the check state of
     * mboundView18 into the delegate whenever the user changes it; it is installed during the
     * full-rebind pass of executeBindings.
     */
    private InverseBindingListener mboundView18androidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of delegate.armDisarmAlarmEvent
            boolean delegateArmDisarmAlarmEvent = mboundView18.isChecked();
            // delegate != null
            boolean delegateJavaLangObjectNull = false;
            // delegate
            InstallerAccessModuleConfigurationAccountDelegate delegate = mDelegate;



            // mDelegate is read at change time, so a box changed before any delegate is set has
            // its new state dropped rather than raising a null pointer error.
            delegateJavaLangObjectNull = (delegate) != (null);
            if (delegateJavaLangObjectNull) {




                // The new value goes only into the delegate; the box is updated from the delegate
                // again only if the delegate reports armDisarmAlarmEvent as changed, which sets
                // bit 0x40.
                delegate.setArmDisarmAlarmEvent(((boolean) (delegateArmDisarmAlarmEvent)));
            }
        }
    };
    /**
     * Same pattern as the listener above, for mboundView19 and the delegate's troublesEvent; a
     * change with no delegate is ignored.
     */
    private InverseBindingListener mboundView19androidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of delegate.troublesEvent
            boolean delegateTroublesEvent = mboundView19.isChecked();
            // delegate != null
            boolean delegateJavaLangObjectNull = false;
            // delegate
            InstallerAccessModuleConfigurationAccountDelegate delegate = mDelegate;



            delegateJavaLangObjectNull = (delegate) != (null);
            if (delegateJavaLangObjectNull) {




                delegate.setTroublesEvent(((boolean) (delegateTroublesEvent)));
            }
        }
    };
    /**
     * Same pattern again, for mboundView20 and the delegate's ioEvent; a change with no delegate
     * is ignored.
     */
    private InverseBindingListener mboundView20androidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of delegate.ioEvent
            boolean delegateIoEvent = mboundView20.isChecked();
            // delegate != null
            boolean delegateJavaLangObjectNull = false;
            // delegate
            InstallerAccessModuleConfigurationAccountDelegate delegate = mDelegate;



            delegateJavaLangObjectNull = (delegate) != (null);
            if (delegateJavaLangObjectNull) {




                delegate.setIoEvent(((boolean) (delegateIoEvent)));
            }
        }
    };
    /**
     * Installed on the email EditText through setTextWatcher, so it runs on each edit and writes
     * the whole current text to the delegate's email.
     */
    private InverseBindingListener mboundView4androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of delegate.email
            String delegateEmail = TextViewBindingAdapter.getTextString(mboundView4);
            // delegate != null
            boolean delegateJavaLangObjectNull = false;
            // delegate
            InstallerAccessModuleConfigurationAccountDelegate delegate = mDelegate;



            delegateJavaLangObjectNull = (delegate) != (null);
            if (delegateJavaLangObjectNull) {




                delegate.setEmail(((String) (delegateEmail)));
            }
        }
    };
    /**
     * Pushes the master switch's state into the delegate's checked property; the opposite
     * direction is driven by bit 0x4 in executeBindings.
     */
    private InverseBindingListener switchBtnandroidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of delegate.checked
            boolean delegateChecked = switchBtn.isChecked();
            // delegate != null
            boolean delegateJavaLangObjectNull = false;
            // delegate
            InstallerAccessModuleConfigurationAccountDelegate delegate = mDelegate;



            delegateJavaLangObjectNull = (delegate) != (null);
            if (delegateJavaLangObjectNull) {




                delegate.setChecked(((boolean) (delegateChecked)));
            }
        }
    };

    /**
     * mapBindings walks the inflated view tree and fills a 21-slot array, one slot for each
     * binding index 0 to 20.
     */
    public ViewInstallerAccessModuleConfigurationAccountBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    /**
     * The 1 given to the superclass is the number of observed objects this binding tracks: only
     * the delegate, registered under local id 0 by setDelegate.
     */
    private ViewInstallerAccessModuleConfigurationAccountBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (androidx.appcompat.widget.SwitchCompat) bindings[2]
            , (android.widget.Button) bindings[5]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Each setTag(null) clears the binding tag that mapBindings used to find the view, leaving
        // the view's tag free once it is bound.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView10 = (android.widget.CheckBox) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView11 = (android.widget.CheckBox) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView12 = (android.widget.CheckBox) bindings[12];
        this.mboundView12.setTag(null);
        this.mboundView13 = (android.widget.CheckBox) bindings[13];
        this.mboundView13.setTag(null);
        this.mboundView14 = (android.widget.CheckBox) bindings[14];
        this.mboundView14.setTag(null);
        this.mboundView15 = (android.widget.CheckBox) bindings[15];
        this.mboundView15.setTag(null);
        this.mboundView16 = (android.widget.TextView) bindings[16];
        this.mboundView16.setTag(null);
        this.mboundView17 = (android.widget.TextView) bindings[17];
        this.mboundView17.setTag(null);
        this.mboundView18 = (android.widget.CheckBox) bindings[18];
        this.mboundView18.setTag(null);
        this.mboundView19 = (android.widget.CheckBox) bindings[19];
        this.mboundView19.setTag(null);
        this.mboundView20 = (android.widget.CheckBox) bindings[20];
        this.mboundView20.setTag(null);
        this.mboundView3 = (com.google.android.material.textfield.TextInputLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.EditText) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView6 = (android.widget.TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (android.widget.TextView) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (android.widget.CheckBox) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (android.widget.CheckBox) bindings[9];
        this.mboundView9.setTag(null);
        this.switchBtn.setTag(null);
        this.testBtn.setTag(null);
        // Marks the root view as belonging to this binding so the binding can be looked up from
        // the view.
        setRootTag(root);
        // listeners
        mCallback15 = new com.renvotra.gold.generated.callback.OnClickListener(this, 6);
        // Source ids: 1 test button (email test), 2 areas select-all label, 3 to 10 area boxes
        // mboundView8 to mboundView15 calling toggleArea(id - 3), 11 events select-all label. The
        // callbacks are attached to views only in the full-rebind block of executeBindings.
        mCallback11 = new com.renvotra.gold.generated.callback.OnClickListener(this, 2);
        mCallback19 = new com.renvotra.gold.generated.callback.OnClickListener(this, 10);
        mCallback16 = new com.renvotra.gold.generated.callback.OnClickListener(this, 7);
        mCallback12 = new com.renvotra.gold.generated.callback.OnClickListener(this, 3);
        mCallback17 = new com.renvotra.gold.generated.callback.OnClickListener(this, 8);
        mCallback13 = new com.renvotra.gold.generated.callback.OnClickListener(this, 4);
        mCallback20 = new com.renvotra.gold.generated.callback.OnClickListener(this, 11);
        mCallback14 = new com.renvotra.gold.generated.callback.OnClickListener(this, 5);
        mCallback10 = new com.renvotra.gold.generated.callback.OnClickListener(this, 1);
        mCallback18 = new com.renvotra.gold.generated.callback.OnClickListener(this, 9);
        // Schedules the first binding pass, which must run before any listener or label reaches
        // the views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces, rather than adds to, the starting all-ones value. 0x200 is part of
                // every mask tested in executeBindings, so the next pass refreshes every view and
                // also runs the 0x200-only block that installs labels and listeners.
                mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any dirty bit is still waiting for executeBindings to consume it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // delegate
        if (6 == variableId) {
            setDelegate((InstallerAccessModuleConfigurationAccountDelegate) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setDelegate(@Nullable InstallerAccessModuleConfigurationAccountDelegate Delegate) {
        // Moves observation to the new delegate under local id 0, so its property notifications
        // arrive in onFieldChange; passing null only drops the old registration.
        updateRegistration(0, Delegate);
        this.mDelegate = Delegate;
        synchronized(this) {
            // Bit 0x1 is in every delegate-driven mask, so all delegate-backed views refresh on
            // the next pass, while the labels and listeners of the 0x200 block are left as they
            // are.
            mDirtyFlags |= 0x1L;
        }
        // delegate
        notifyPropertyChanged(6);
        // notifyPropertyChanged(6) first tells observers of this binding that its delegate
        // variable changed; this call then schedules executeBindings.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the delegate, is observed; returning true asks the framework for a
        // rebind, and returning false means nothing tracked changed.
        switch (localFieldId) {
            case 0 :
                return onChangeDelegate((InstallerAccessModuleConfigurationAccountDelegate) object, fieldId);
        }
        return false;
    }
    /**
     * Maps a delegate property id to its dirty bit, e.g. a notification for email (id 8) sets 0x8,
     * and the next pass reads getEmail() under mask 0x209 and sets the EditText text. Id 0 means
     * all properties changed and sets 0x1; an id not listed returns false and causes no rebind.
     */
    private boolean onChangeDelegate(InstallerAccessModuleConfigurationAccountDelegate Delegate, int fieldId) {
        // _all
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // title
        else if (fieldId == 36) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // checked
        else if (fieldId == 5) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // email
        else if (fieldId == 8) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // areaList
        else if (fieldId == 3) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // isMgSp
        else if (fieldId == 15) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // armDisarmAlarmEvent
        else if (fieldId == 4) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        // troublesEvent
        else if (fieldId == 37) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        // ioEvent
        else if (fieldId == 12) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the bits under the lock means a change that arrives during this
            // pass sets fresh bits for the following pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // field delegate
        InstallerAccessModuleConfigurationAccountDelegate Delegate = mDelegate;
        // field delegate.title
        java.lang.String DelegateTitle = null;
        // field delegate.getIsMgSp()
        boolean DelegateGetIsMgSp = false;
        // field !delegate.getIsMgSp()
        boolean DelegateGetIsMgSpNot = false;
        // field delegate.getArmDisarmAlarmEvent()
        boolean DelegateGetArmDisarmAlarmEvent = false;
        // field delegate.getChecked()
        boolean DelegateChecked = false;
        // field delegate != null
        boolean DelegateJavaLangObjectNull = false;
        // field delegate.getAreaList()
        int[] DelegateGetAreaList = null;
        // field delegate.getIsMgSp() ? View.INVISIBLE : View.VISIBLE
        int DelegateGetIsMgSpViewINVISIBLEViewVISIBLE = 0;
        // field com.renvotra.gold.Managers.TranslationManager.getString(R.string.select_events)
        java.lang.String ManagersTranslationManagerGetStringR_stringSelect_events = null;
        // field delegate.getTroublesEvent()
        boolean DelegateGetTroublesEvent = false;
        // field areaList[0]
        int areaList0Int0 = 0;
        // field areaList[0] == 1
        boolean areaList0Int1 = false;
        // field areaList[7] == 1
        boolean areaList7Int1 = false;
        // field areaList[7]
        int areaList7Int7 = 0;
        // field areaList[3] == 1
        boolean areaList3Int1 = false;
        // field areaList[3]
        int areaList3Int3 = 0;
        // field areaList[1] == 1
        boolean areaList1Int1 = false;
        // field areaList[1]
        int areaList1Int1_1 = 0;
        // field areaList[6]
        int areaList6Int6 = 0;
        // field areaList[6] == 1
        boolean areaList6Int1 = false;
        // field areaList[2]
        int areaList2Int2 = 0;
        // field areaList[2] == 1
        boolean areaList2Int1 = false;
        // field areaList[5]
        int areaList5Int5 = 0;
        // field areaList[5] == 1
        boolean areaList5Int1 = false;
        // field areaList[4] == 1
        boolean areaList4Int1 = false;
        // field areaList[4]
        int areaList4Int4 = 0;
        // field delegate.email
        java.lang.String DelegateEmail = null;
        // field com.renvotra.gold.Managers.TranslationManager.getString(R.string.select_all)
        java.lang.String ManagersTranslationManagerGetStringR_stringSelect_all = null;
        // field com.renvotra.gold.Managers.TranslationManager.getString(R.string.Troubles)
        java.lang.String ManagersTranslationManagerGetStringR_stringTroubles = null;
        // field com.renvotra.gold.Managers.TranslationManager.getString(R.string.select_areas)
        java.lang.String ManagersTranslationManagerGetStringR_stringSelect_areas = null;
        // field com.renvotra.gold.Managers.TranslationManager.getString(R.string.email_no_space)
        java.lang.String ManagersTranslationManagerGetStringR_stringEmail_no_space = null;
        // field delegate.ioEvent
        boolean DelegateIoEvent = false;
        // field com.renvotra.gold.Managers.TranslationManager.getString(R.string.io1_io2)
        java.lang.String ManagersTranslationManagerGetStringR_stringIo1_io2 = null;
        // field com.renvotra.gold.Managers.TranslationManager.getString(R.string.arm_disarm_alarm)
        java.lang.String ManagersTranslationManagerGetStringR_stringArm_disarm_alarm = null;

        // 0x3ff covers bits 0x1 to 0x200, so delegate values are read whenever any tracked
        // property or a full rebind is pending.
        if ((dirtyFlags & 0x3ffL) != 0) {


            // read delegate != null
            DelegateJavaLangObjectNull = (Delegate) != (null);
            // 0x221 is isMgSp, delegate replaced or full rebind. With no delegate isMgSp counts as
            // false, so the area boxes for areas 3 to 8 stay visible and enabled; when it is true
            // they turn INVISIBLE and disabled, while the boxes for areas 1 and 2 are not
            // affected.
            if((dirtyFlags & 0x221L) != 0) {
                // read delegate.getIsMgSp()
                DelegateGetIsMgSp = DelegateJavaLangObjectNull ? Delegate.getIsMgSp() : false;
                if(DelegateGetIsMgSp) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
                // read !delegate.getIsMgSp()
                DelegateGetIsMgSpNot = !DelegateGetIsMgSp;
                // read delegate.getIsMgSp() ? View.INVISIBLE : View.VISIBLE
                DelegateGetIsMgSpViewINVISIBLEViewVISIBLE = ((DelegateGetIsMgSp) ? (View.INVISIBLE) : (View.VISIBLE));
            }
            // Each property read below is guarded by its own bit plus 0x1 and 0x200, and falls
            // back to false or null when there is no delegate.
            if ((dirtyFlags & 0x241L) != 0) {
                    // read delegate.getArmDisarmAlarmEvent()
                    DelegateGetArmDisarmAlarmEvent = DelegateJavaLangObjectNull ? Delegate.getArmDisarmAlarmEvent() : false;
            }
            if ((dirtyFlags & 0x205L) != 0) {
                    // read delegate.getChecked()
                    DelegateChecked = DelegateJavaLangObjectNull ? Delegate.getChecked() : false;
            }
            if ((dirtyFlags & 0x281L) != 0) {
                    // read delegate.getTroublesEvent()
                    DelegateGetTroublesEvent = DelegateJavaLangObjectNull ? Delegate.getTroublesEvent() : false;
            }
            // 0x211 is areaList, delegate replaced or full rebind.
            if ((dirtyFlags & 0x211L) != 0) {
                    // read delegate.getAreaList()
                    DelegateGetAreaList = DelegateJavaLangObjectNull ? Delegate.getAreaList() : null;

                    // A null list leaves every slot at 0, so all eight boxes end up unchecked.
                    // getFromArray returns 0 for an index past the end, so a shorter array such as
                    // {1, 0, 1} checks only the boxes labelled "1" and "3".
                    if(DelegateGetAreaList != null) {
                        // read areaList[0]
                        areaList0Int0 = (int) getFromArray(DelegateGetAreaList, 0);
                        // read areaList[7]
                        areaList7Int7 = (int) getFromArray(DelegateGetAreaList, 7);
                        // read areaList[3]
                        areaList3Int3 = (int) getFromArray(DelegateGetAreaList, 3);
                        // read areaList[1]
                        areaList1Int1_1 = (int) getFromArray(DelegateGetAreaList, 1);
                        // read areaList[6]
                        areaList6Int6 = (int) getFromArray(DelegateGetAreaList, 6);
                        // read areaList[2]
                        areaList2Int2 = (int) getFromArray(DelegateGetAreaList, 2);
                        // read areaList[5]
                        areaList5Int5 = (int) getFromArray(DelegateGetAreaList, 5);
                        // read areaList[4]
                        areaList4Int4 = (int) getFromArray(DelegateGetAreaList, 4);
                    }
                    // read (areaList[0] == 1)
                    areaList0Int1 = (areaList0Int0) == (1);
                    // read (areaList[7] == 1)
                    areaList7Int1 = (areaList7Int7) == (1);
                    // read (areaList[3] == 1)
                    areaList3Int1 = (areaList3Int3) == (1);
                    // read (areaList[1] == 1)
                    areaList1Int1 = (areaList1Int1_1) == (1);
                    // read (areaList[6] == 1)
                    areaList6Int1 = (areaList6Int6) == (1);
                    // read (areaList[2] == 1)
                    areaList2Int1 = (areaList2Int2) == (1);
                    // read (areaList[5] == 1)
                    areaList5Int1 = (areaList5Int5) == (1);
                    // read (areaList[4] == 1)
                    areaList4Int1 = (areaList4Int4) == (1);
            }
            if ((dirtyFlags & 0x209L) != 0) {
                    // read delegate.email
                    DelegateEmail = DelegateJavaLangObjectNull ? Delegate.getEmail() : null;
            }
            if ((dirtyFlags & 0x203L) != 0) {
                    // read delegate.title
                    DelegateTitle = DelegateJavaLangObjectNull ? Delegate.getTitle() : null;
            }
            if ((dirtyFlags & 0x301L) != 0) {
                    // read delegate.ioEvent
                    DelegateIoEvent = DelegateJavaLangObjectNull ? Delegate.getIoEvent() : false;
            }
        }
        // Translated labels are read only on a full rebind, so a later language change relabels
        // the views only after invalidateAll runs again.
        if ((dirtyFlags & 0x200L) != 0) {
            // read com.renvotra.gold.Managers.TranslationManager.getString(R.string.select_events)
            ManagersTranslationManagerGetStringR_stringSelect_events = com.renvotra.gold.Managers.TranslationManager.getString(com.renvotra.gold.R.string.select_events);
            // read com.renvotra.gold.Managers.TranslationManager.getString(R.string.select_all)
            ManagersTranslationManagerGetStringR_stringSelect_all = com.renvotra.gold.Managers.TranslationManager.getString(com.renvotra.gold.R.string.select_all);
            // read com.renvotra.gold.Managers.TranslationManager.getString(R.string.Troubles)
            ManagersTranslationManagerGetStringR_stringTroubles = com.renvotra.gold.Managers.TranslationManager.getString(com.renvotra.gold.R.string.Troubles);
            // read com.renvotra.gold.Managers.TranslationManager.getString(R.string.select_areas)
            ManagersTranslationManagerGetStringR_stringSelect_areas = com.renvotra.gold.Managers.TranslationManager.getString(com.renvotra.gold.R.string.select_areas);
            // read com.renvotra.gold.Managers.TranslationManager.getString(R.string.email_no_space)
            ManagersTranslationManagerGetStringR_stringEmail_no_space = com.renvotra.gold.Managers.TranslationManager.getString(com.renvotra.gold.R.string.email_no_space);
            // read com.renvotra.gold.Managers.TranslationManager.getString(R.string.io1_io2)
            ManagersTranslationManagerGetStringR_stringIo1_io2 = com.renvotra.gold.Managers.TranslationManager.getString(com.renvotra.gold.R.string.io1_io2);
            // read com.renvotra.gold.Managers.TranslationManager.getString(R.string.arm_disarm_alarm)
            ManagersTranslationManagerGetStringR_stringArm_disarm_alarm = com.renvotra.gold.Managers.TranslationManager.getString(com.renvotra.gold.R.string.arm_disarm_alarm);
        }
        // 0x203 is title, delegate replaced or full rebind; a null title is passed to setText as
        // null.
        if ((dirtyFlags & 0x203L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, DelegateTitle);
        }
        // Runs only when 0x200 is set, i.e. after invalidateAll: it sets the fixed digit labels
        // "1" to "8" and the translated labels, and attaches every click callback and inverse
        // listener once.
        if ((dirtyFlags & 0x200L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView10, "3");
            this.mboundView10.setOnClickListener(mCallback14);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView11, "4");
            this.mboundView11.setOnClickListener(mCallback15);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView12, "5");
            this.mboundView12.setOnClickListener(mCallback16);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView13, "6");
            this.mboundView13.setOnClickListener(mCallback17);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView14, "7");
            this.mboundView14.setOnClickListener(mCallback18);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView15, "8");
            this.mboundView15.setOnClickListener(mCallback19);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView16, ManagersTranslationManagerGetStringR_stringSelect_events);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView17, ManagersTranslationManagerGetStringR_stringSelect_all);
            this.mboundView17.setOnClickListener(mCallback20);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView18, ManagersTranslationManagerGetStringR_stringArm_disarm_alarm);
            // No plain check-change listener is given; only the inverse listener is attached,
            // which writes the user's choice back into the delegate.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.mboundView18, (CompoundButton.OnCheckedChangeListener)null, mboundView18androidCheckedAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView19, ManagersTranslationManagerGetStringR_stringTroubles);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.mboundView19, (CompoundButton.OnCheckedChangeListener)null, mboundView19androidCheckedAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView20, ManagersTranslationManagerGetStringR_stringIo1_io2);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.mboundView20, (CompoundButton.OnCheckedChangeListener)null, mboundView20androidCheckedAttrChanged);
            this.mboundView3.setHint(ManagersTranslationManagerGetStringR_stringEmail_no_space);
            // Only the inverse listener is attached to the email field; the three text-watcher
            // phase callbacks are null.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView4, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView4androidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView6, ManagersTranslationManagerGetStringR_stringSelect_areas);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView7, ManagersTranslationManagerGetStringR_stringSelect_all);
            this.mboundView7.setOnClickListener(mCallback11);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView8, "1");
            this.mboundView8.setOnClickListener(mCallback12);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView9, "2");
            this.mboundView9.setOnClickListener(mCallback13);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.switchBtn, (CompoundButton.OnCheckedChangeListener)null, switchBtnandroidCheckedAttrChanged);
            this.testBtn.setOnClickListener(mCallback10);
        }
        // Area state to box: areaList[0] to mboundView8, areaList[1] to mboundView9, and
        // areaList[2..7] to mboundView10..15, matching the digit labels "1" to "8".
        if ((dirtyFlags & 0x211L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.mboundView10, areaList2Int1);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.mboundView11, areaList3Int1);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.mboundView12, areaList4Int1);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.mboundView13, areaList5Int1);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.mboundView14, areaList6Int1);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.mboundView15, areaList7Int1);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.mboundView8, areaList0Int1);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.mboundView9, areaList1Int1);
        }
        // Visibility and enabled state move together, so the boxes for areas 3 to 8 are either
        // shown and usable or invisible and disabled.
        if ((dirtyFlags & 0x221L) != 0) {

            this.mboundView10.setVisibility(DelegateGetIsMgSpViewINVISIBLEViewVISIBLE);
            this.mboundView10.setEnabled(DelegateGetIsMgSpNot);
            this.mboundView11.setVisibility(DelegateGetIsMgSpViewINVISIBLEViewVISIBLE);
            this.mboundView11.setEnabled(DelegateGetIsMgSpNot);
            this.mboundView12.setVisibility(DelegateGetIsMgSpViewINVISIBLEViewVISIBLE);
            this.mboundView12.setEnabled(DelegateGetIsMgSpNot);
            this.mboundView13.setVisibility(DelegateGetIsMgSpViewINVISIBLEViewVISIBLE);
            this.mboundView13.setEnabled(DelegateGetIsMgSpNot);
            this.mboundView14.setVisibility(DelegateGetIsMgSpViewINVISIBLEViewVISIBLE);
            this.mboundView14.setEnabled(DelegateGetIsMgSpNot);
            this.mboundView15.setVisibility(DelegateGetIsMgSpViewINVISIBLEViewVISIBLE);
            this.mboundView15.setEnabled(DelegateGetIsMgSpNot);
        }
        // These check-box updates run when their own bit, 0x1 or 0x200 is set, so a new delegate
        // or a full rebind always resets all three event boxes.
        if ((dirtyFlags & 0x241L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.mboundView18, DelegateGetArmDisarmAlarmEvent);
        }
        if ((dirtyFlags & 0x281L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.mboundView19, DelegateGetTroublesEvent);
        }
        if ((dirtyFlags & 0x301L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.mboundView20, DelegateIoEvent);
        }
        // setText returns early when the text is already the same, so the email the inverse
        // listener has just written back does not rewrite the field being edited.
        if ((dirtyFlags & 0x209L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, DelegateEmail);
        }
        // 0x205 is checked, delegate replaced or full rebind; with no delegate the switch is set
        // off.
        if ((dirtyFlags & 0x205L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.switchBtn, DelegateChecked);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Each case reads mDelegate at click time, so the current delegate receives the action,
        // and a click with no delegate does nothing.
        switch(sourceId) {
            // Source 1 comes from testBtn and starts the delegate's email test.
            case 1: {

                    boolean delegateJavaLangObjectNull = false;

                    // delegate
                    InstallerAccessModuleConfigurationAccountDelegate delegate = mDelegate;
                    // delegate != null
                    delegateJavaLangObjectNull = (delegate) != (null);
                    if (delegateJavaLangObjectNull) {

                        delegate.onEmailTestClick();
                    }
                break;
            }
            // Source 2 comes from the areas select-all label mboundView7.
            case 2: {

                    boolean delegateJavaLangObjectNull = false;

                    // delegate
                    InstallerAccessModuleConfigurationAccountDelegate delegate = mDelegate;
                    // delegate != null
                    delegateJavaLangObjectNull = (delegate) != (null);
                    if (delegateJavaLangObjectNull) {

                        delegate.selectAllAreas();
                    }
                break;
            }
            // Sources 3 to 10 come from the area boxes; toggleArea is given sourceId minus 3, so
            // source 3 from the box labelled "1" toggles area 0.
            case 3: {

                    boolean delegateJavaLangObjectNull = false;

                    // delegate
                    InstallerAccessModuleConfigurationAccountDelegate delegate = mDelegate;
                    // delegate != null
                    delegateJavaLangObjectNull = (delegate) != (null);
                    if (delegateJavaLangObjectNull) {

                        delegate.toggleArea(0);
                    }
                break;
            }
            case 4: {

                    boolean delegateJavaLangObjectNull = false;

                    // delegate
                    InstallerAccessModuleConfigurationAccountDelegate delegate = mDelegate;
                    // delegate != null
                    delegateJavaLangObjectNull = (delegate) != (null);
                    if (delegateJavaLangObjectNull) {

                        delegate.toggleArea(1);
                    }
                break;
            }
            case 5: {

                    boolean delegateJavaLangObjectNull = false;

                    // delegate
                    InstallerAccessModuleConfigurationAccountDelegate delegate = mDelegate;
                    // delegate != null
                    delegateJavaLangObjectNull = (delegate) != (null);
                    if (delegateJavaLangObjectNull) {

                        delegate.toggleArea(2);
                    }
                break;
            }
            case 6: {

                    boolean delegateJavaLangObjectNull = false;

                    // delegate
                    InstallerAccessModuleConfigurationAccountDelegate delegate = mDelegate;
                    // delegate != null
                    delegateJavaLangObjectNull = (delegate) != (null);
                    if (delegateJavaLangObjectNull) {

                        delegate.toggleArea(3);
                    }
                break;
            }
            case 7: {

                    boolean delegateJavaLangObjectNull = false;

                    // delegate
                    InstallerAccessModuleConfigurationAccountDelegate delegate = mDelegate;
                    // delegate != null
                    delegateJavaLangObjectNull = (delegate) != (null);
                    if (delegateJavaLangObjectNull) {

                        delegate.toggleArea(4);
                    }
                break;
            }
            case 8: {

                    boolean delegateJavaLangObjectNull = false;

                    // delegate
                    InstallerAccessModuleConfigurationAccountDelegate delegate = mDelegate;
                    // delegate != null
                    delegateJavaLangObjectNull = (delegate) != (null);
                    if (delegateJavaLangObjectNull) {

                        delegate.toggleArea(5);
                    }
                break;
            }
            case 9: {

                    boolean delegateJavaLangObjectNull = false;

                    // delegate
                    InstallerAccessModuleConfigurationAccountDelegate delegate = mDelegate;
                    // delegate != null
                    delegateJavaLangObjectNull = (delegate) != (null);
                    if (delegateJavaLangObjectNull) {

                        delegate.toggleArea(6);
                    }
                break;
            }
            case 10: {

                    boolean delegateJavaLangObjectNull = false;

                    // delegate
                    InstallerAccessModuleConfigurationAccountDelegate delegate = mDelegate;
                    // delegate != null
                    delegateJavaLangObjectNull = (delegate) != (null);
                    if (delegateJavaLangObjectNull) {

                        delegate.toggleArea(7);
                    }
                break;
            }
            // Source 11 comes from the events select-all label mboundView17.
            case 11: {

                    boolean delegateJavaLangObjectNull = false;

                    // delegate
                    InstallerAccessModuleConfigurationAccountDelegate delegate = mDelegate;
                    // delegate != null
                    delegateJavaLangObjectNull = (delegate) != (null);
                    if (delegateJavaLangObjectNull) {

                        delegate.selectAllEvents();
                    }
                break;
            }
        }
    }
    // Listeners
    private final com.renvotra.gold.generated.callback.OnClickListener mCallback15;
    /**
     * With mCallback15 above, these eleven fields hold the callbacks made in the constructor; each
     * name's number equals its source id plus 9, e.g. mCallback14 carries id 5 and is attached to
     * the box labelled "3".
     */
    private final com.renvotra.gold.generated.callback.OnClickListener mCallback11;
    private final com.renvotra.gold.generated.callback.OnClickListener mCallback19;
    private final com.renvotra.gold.generated.callback.OnClickListener mCallback16;
    private final com.renvotra.gold.generated.callback.OnClickListener mCallback12;
    private final com.renvotra.gold.generated.callback.OnClickListener mCallback17;
    private final com.renvotra.gold.generated.callback.OnClickListener mCallback13;
    private final com.renvotra.gold.generated.callback.OnClickListener mCallback20;
    private final com.renvotra.gold.generated.callback.OnClickListener mCallback14;
    private final com.renvotra.gold.generated.callback.OnClickListener mCallback10;
    private final com.renvotra.gold.generated.callback.OnClickListener mCallback18;
}
