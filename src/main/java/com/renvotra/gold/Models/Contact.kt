/*
 * Holds a contact with a list of typed phone numbers. getPhone returns the first non-empty number
 * of a requested type and can fall back to any type. hasPhoneNumber matches loosely through
 * PhoneNumberUtils.
 */
package com.renvotra.gold.Models

import android.provider.ContactsContract
import android.telephony.PhoneNumberUtils
import android.text.TextUtils

class Contact : BasicConvertibleObject() {

	var id: String? = null
	var name: String? = null
	var photoThumbnailUri: String? = null
	var photoUri: String? = null
	var numberList: ArrayList<PhoneNumber> = ArrayList()

	/**
	 * A JVM-transient field, which Gson skips by default.
	 */
	@Transient
	var selected: Boolean = false

	fun getPhone(type: Int? = null, orDefault: Boolean = false): PhoneNumber? {
		for (n in numberList) {
			// A null or 0 type matches every number; any other type skips numbers whose type
			// differs.
			if ((type ?: 0) != 0 && (type == null || n.type != type)) {
				continue
			}
			if (!TextUtils.isEmpty(n.number)) {
				return n
			}
		}
		// The fallback call has no type and orDefault false, so it recurses only once. Example:
		// getPanicPhone with only a home number returns that home number.
		return if (orDefault) getPhone() else null
	}

	fun hasPhoneNumber(number: String?): Boolean {
		// A null number returns false without checking the list.
		if (number != null) {
			for (n in numberList) {
				if (PhoneNumberUtils.compare(n.number, number)) {
					return true
				}
			}
		}
		return false
	}

	fun getPanicPhone() = getPhone(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, orDefault = true)

	class PhoneNumber : BasicConvertibleObject() {
		var number: String? = null
		var type: Int = 0
	}

}
