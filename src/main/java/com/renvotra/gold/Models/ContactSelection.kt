/*
 * Keeps a set of selected contacts, unique by id and sorted by name after each change. A contact
 * whose id is null never matches.
 */
package com.renvotra.gold.Models

class ContactSelection : BasicConvertibleObject() {

	var list: ArrayList<Contact> = ArrayList()

	fun add(contact: Contact?) {
		if (contact != null && !contains(contact)) {
			list.add(contact)
			// sortBy places contacts with a null name first.
			list.sortBy { it.name }
		}
	}

	fun remove(contact: Contact?) {
		if (contact != null) {
			val iterator = list.iterator()
			while (iterator.hasNext()) {
				val item = iterator.next()
				// Only the first contact with the same id is removed.
				if (item.id?.equals(contact.id) == true) {
					iterator.remove()
					list.sortBy { it.name }
					return
				}
			}
		}
	}

	operator fun contains(contact: Contact?): Boolean {
		val iterator = list.iterator()
		while (iterator.hasNext()) {
			val item = iterator.next()
			if (item.id?.equals(contact?.id) == true) {
				return true
			}
		}
		return false
	}

	val size: Int
		get() {
			return list.size
		}

}
