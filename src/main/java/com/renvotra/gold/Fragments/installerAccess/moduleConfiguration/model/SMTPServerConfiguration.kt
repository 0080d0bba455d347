/*
 * Holds an SMTP server's url, port text, authentication flag and credentials.
 */
package com.renvotra.gold.Fragments.installerAccess.moduleConfiguration.model

/**
 * Username and password are present whether or not authenticationRequired is set.
 */
data class SMTPServerConfiguration(val url: String,
                                   val port: String,
                                   val authenticationRequired: Boolean,
                                   val username: String,
                                   val password: String)
