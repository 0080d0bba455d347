/*
 * Holds a customerid string and the panels_sn string list for one request.
 */
package com.renvotra.gold.Models

data class PreviewPlanRequest(
        val customerid: String,
        val panels_sn: List<String>
)
