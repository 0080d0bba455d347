/*
 * Carries eight domain name strings as immutable values.
 */
package com.renvotra.gold.Fragments.installerAccess.moduleConfiguration.model

/**
 * Each string is its own field, so the generated equals, copy and componentN functions follow this
 * declared order.
 */
data class IPReceiverConfiguration(val domainName00: String,
                                   val domainName01: String,
                                   val domainName10: String,
                                   val domainName11: String,
                                   val domainName20: String,
                                   val domainName21: String,
                                   val domainName30: String,
                                   val domainName31: String)
