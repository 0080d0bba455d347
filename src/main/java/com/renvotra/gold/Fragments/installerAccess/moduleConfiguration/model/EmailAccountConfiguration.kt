/*
 * Bundles one email account's number, address, area selections and option values.
 */
package com.renvotra.gold.Fragments.installerAccess.moduleConfiguration.model

/**
 * The generated equals and hashCode compare both IntArray fields by reference, not by content.
 */
data class EmailAccountConfiguration(val accountNumber: Int,
                                     val email: String,
                                     val selectedAreas: IntArray,
                                     val emailOptions: IntArray)
