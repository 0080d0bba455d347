/*
 * Sends a body-less GET to /v5/util/country_list_with_code on the new server URL.
 */
package com.renvotra.gold.volley

import com.renvotra.gold.Constants.SwanInfo

class SwanPanicGetCountries(listener: ResponseListener?) : BasicRequest(Method.GET, SwanInfo.getNewServerURL()+"/v5/util/country_list_with_code", null, listener)
