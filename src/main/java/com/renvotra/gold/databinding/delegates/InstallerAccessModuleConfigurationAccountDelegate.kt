/*
 * Observable model for one account entry on an access module configuration screen, backing two-way
 * data binding. Area and option flags live in two 16-slot int arrays used as 0/1 flags. The
 * boolean event properties read fixed option indices, so a change made through one setter changes
 * what the others read. Every notification passes through the overridden notifyPropertyChanged,
 * which marks the delegate as edited, so values set while loading also set that flag unless the
 * caller resets it.
 */
package com.renvotra.gold.dataBinding.delegates

import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import com.renvotra.gold.BR
import com.renvotra.gold.utils.toInt

class InstallerAccessModuleConfigurationAccountDelegate : BaseObservable() {
    var accountNumber = 0
    private var mEmailTestClick: (() -> Unit)? = null
    private var mEmail: String = ""
    private var mIsEdited: Boolean = false
    private var mIsMgSp: Boolean = false
    private var mTitle: String = ""
    private var mArea: IntArray = IntArray(16)
    private var mOptionList: IntArray = IntArray(16)

    @Bindable
    fun getTitle(): String {
        return mTitle
    }

    fun setTitle(title: String) {
        if (mTitle != title) {
            mTitle = title
            notifyPropertyChanged(BR.title)
        }
    }

    @Bindable
    fun getEmail(): String {
        return mEmail
    }

    fun setEmail(email: String) {
        if (mEmail != email) {
            mEmail = email
            notifyPropertyChanged(BR.email)
        }
    }

    @Bindable
    fun getAreaList(): IntArray {
        return mArea
    }

    fun setAreaList(areaList: IntArray) {
        if (!mArea.contentEquals(areaList)) {
            // Keeps the caller's array itself, so later toggles write into that same array.
            mArea = areaList
            notifyPropertyChanged(BR.areaList)
        }
    }

    fun toggleArea(index: Int) {
        // The index must lie within 0 until size, or an ArrayIndexOutOfBoundsException is thrown.
        // Any non-zero value becomes 0.
        mArea[index] = if (mArea[index] == 0) 1 else 0
        notifyPropertyChanged(BR.areaList)
    }

    fun selectAllAreas() {
        mArea.fill(1, 0, mArea.size)
        notifyPropertyChanged(BR.areaList)
    }

    @Bindable
    fun getOptionList(): IntArray {
        return mOptionList
    }

    /**
     * The three event flags and checked all read mOptionList, so each is notified when the whole
     * array is replaced.
     */
    fun setOptionList(options: IntArray) {
        if (!mOptionList.contentEquals(options)) {
            mOptionList = options
            notifyPropertyChanged(BR.optionList)
            notifyPropertyChanged(BR.armDisarmAlarmEvent)
            notifyPropertyChanged(BR.troublesEvent)
            notifyPropertyChanged(BR.ioEvent)
            notifyPropertyChanged(BR.checked)
        }
    }

    /**
     * Mirrors option slot 0. The setter writes 1 or 0 there via toInt and notifies only on a real
     * change.
     */
    @get:Bindable
    var checked: Boolean
        get() = mOptionList[0] == 1
        set(value) {
            if (checked != value) {
                mOptionList[0] = value.toInt()
                notifyPropertyChanged(BR.checked)
            }
        }

    @Bindable
    fun getArmDisarmAlarmEvent(): Boolean {
        // True only when slots 2, 8, 9 and 10 are all 1. For example, values 1,1,1,0 read false,
        // and setting true then writes 1 to all four.
        return mOptionList[2] == 1 && mOptionList[8] == 1 && mOptionList[9] == 1 && mOptionList[10] == 1
    }

    fun setArmDisarmAlarmEvent(armDisarmAlarmEvent: Boolean) {
        if (getArmDisarmAlarmEvent() != armDisarmAlarmEvent) {
            val intRepresentation = armDisarmAlarmEvent.toInt()
            mOptionList[2] = intRepresentation
            mOptionList[8] = intRepresentation
            mOptionList[9] = intRepresentation
            mOptionList[10] = intRepresentation
            notifyPropertyChanged(BR.armDisarmAlarmEvent)
        }
    }

    @Bindable
    fun getTroublesEvent(): Boolean {
        return mOptionList[3] == 1
    }

    fun setTroublesEvent(troublesEvent: Boolean) {
        if (getTroublesEvent() != troublesEvent) {
            mOptionList[3] = troublesEvent.toInt()
            notifyPropertyChanged(BR.troublesEvent)
        }
    }

    @Bindable
    fun getIoEvent(): Boolean {
        return mOptionList[4] == 1 && mOptionList[5] == 1
    }

    fun setIoEvent(ioEvent: Boolean) {
        // Compares against the combined getter. With slot 4 at 1 and slot 5 at 0, setIoEvent(true)
        // still writes both slots.
        if (getIoEvent() != ioEvent) {
            val intRepresentation = ioEvent.toInt()
            mOptionList[4] = intRepresentation
            mOptionList[5] = intRepresentation
            notifyPropertyChanged(BR.ioEvent)
        }
    }

    fun selectAllEvents() {
        // Each call goes through its setter, so only groups not already fully set are written and
        // notified.
        setArmDisarmAlarmEvent(true)
        setTroublesEvent(true)
        setIoEvent(true)
    }

    fun getIsEdited(): Boolean {
        return mIsEdited
    }

    fun setIsEdited(edited: Boolean) {
        mIsEdited = edited
    }

    @Bindable
    fun getIsMgSp(): Boolean {
        return mIsMgSp
    }

    fun setIsMgSp(mgSp: Boolean) {
        if (this.mIsMgSp != mgSp) {
            this.mIsMgSp = mgSp
            notifyPropertyChanged(BR.isMgSp)
        }
    }

    fun setEmailTestClickListener(value: () -> Unit) {
        mEmailTestClick = value
    }

    fun onEmailTestClick() {
        mEmailTestClick?.invoke()
    }

    override fun notifyPropertyChanged(fieldId: Int) {
        super.notifyPropertyChanged(fieldId)
        setIsEdited(true)
    }
}
