/*
 * Maps a country entry from Gson. The tag list drives the EU and migration-block checks.
 */
package com.renvotra.gold.Models

import android.text.TextUtils
import com.google.gson.annotations.SerializedName

class Country : BasicConvertibleObject {

	@SerializedName("country_name")
	var name: String = ""

	@SerializedName("country")
	var code: String = ""

	@SerializedName("tag")
	var tag: ArrayList<String> = ArrayList()

	@SerializedName("vat")
	var vat: Int = 0

	@SerializedName("calling_code")
	var callingCode: String? = null

	@Transient
	var selected: Boolean = false

	constructor()

	/**
	 * For building entries in code without JSON.
	 */
	constructor(name: String, code: String) : super() {
		this.name = name
		this.code = code
	}

	fun isEuCountry(): Boolean {
		return tag.contains("EU")
	}

	fun isMigrationBlocked(): Boolean {
		return tag.contains("Block_Migration")
	}

	fun getDisplayCallingCode(): String? {
		// Example: "44" gives "+44"; a null or empty code is returned unchanged.
		return if (!TextUtils.isEmpty(callingCode)) "+" + callingCode else callingCode
	}
}
