/*
 * Binds a Contact to a list row and sends clicks to a delegate. The checkbox image follows
 * selected. The avatar comes from the thumbnail URI, then the full photo URI, then a placeholder.
 * Clicks on the row and on the delete button both call the delegate with the adapter position, and
 * the delegate tells them apart by the view.
 */
package com.renvotra.gold.Models

import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.renvotra.gold.R

class ContactListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

	/**
	 * While null, clicks do nothing.
	 */
	private var mDelegate: Delegate? = null

	init {
		itemView.setOnClickListener(this)
		itemView.findViewById<ImageView>(R.id.deleteBtn).setOnClickListener(this)
	}

	/**
	 * Returns the holder for chaining; a null contact leaves the row as it was.
	 */
	fun loadContact(contact: Contact?) = apply {
		if (contact != null) {
			val d = if (contact.selected) {
				R.drawable.checkbox2_checked
			} else {
				R.drawable.checkbox2_unchecked
			}
			itemView.findViewById<ImageView>(R.id.checkbox).setImageResource(d)

			val name = contact.name ?: ""

			itemView.findViewById<TextView>(R.id.label).text = name
			// Clears the recycled row's old avatar and initial before the new image is chosen.
			itemView.findViewById<ImageView>(R.id.icon).setImageBitmap(null)
			itemView.findViewById<TextView>(R.id.iconChar).text = null
			if (!TextUtils.isEmpty(contact.photoThumbnailUri)) {
				Glide.with(itemView.context).load(Uri.parse(contact.photoThumbnailUri)).apply(RequestOptions.circleCropTransform()).into(itemView.findViewById<ImageView>(R.id.icon))
			} else if (!TextUtils.isEmpty(contact.photoUri)) {
				Glide.with(itemView.context).load(Uri.parse(contact.photoUri)).apply(RequestOptions.circleCropTransform()).into(itemView.findViewById<ImageView>(R.id.icon))
			} else {
				// Cancels any pending Glide load on this view, so a late image cannot replace the
				// placeholder.
				Glide.with(itemView.context).clear(itemView.findViewById<ImageView>(R.id.icon))
				itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.ic_contact_user)
			}
		}
	}

	fun setDelegate(delegate: Delegate?) = apply {
		mDelegate = delegate
	}

	override fun onClick(v: View?) {
		// adapterPosition can be -1 (NO_POSITION) when the item was removed before the click.
		mDelegate?.onClick(v, adapterPosition)
	}

	interface Delegate {
		fun onClick(v: View?, position: Int)

		fun onBind(holder: ContactListViewHolder)
	}
}
