/*
 * Gson response: JSON key "list" holds the countries, "c" a status code.
 */
package com.renvotra.gold.Models

import com.google.gson.annotations.SerializedName

class GetPanicCountriesResponse : BasicConvertibleObject() {

	@SerializedName("list")
	var data: ArrayList<Country>? = null

	@SerializedName("c")
	var status: Int? = null

}
