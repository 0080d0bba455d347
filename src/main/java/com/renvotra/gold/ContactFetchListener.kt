/*
 * Callback that receives each fetched Contact, then onFinish when fetching ends.
 */
package com.renvotra.gold

import com.renvotra.gold.Models.Contact

interface ContactFetchListener {
    fun onContactFetched(contact: Contact)
    fun onFinish()
}
