/*
 * Glide target that copies a loaded bitmap onto a fresh ARGB_8888 canvas, centred horizontally and
 * aligned to the top. The canvas size comes from shared width and height refs. The new bitmap is
 * stored on both the fragment and the list item, so the refs must hold positive sizes before the
 * load completes.
 */
package com.renvotra.gold.Fragments

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.renvotra.gold.Models.ModuleUpgradeListItem
import kotlin.jvm.internal.Ref

class PcsDataListTarget(private val listItem: ModuleUpgradeListItem, private val reqWidth: Ref.IntRef, private val reqHeight: Ref.IntRef, private val fragment: ModuleUpgradeFragment, private val tmpList: Ref.ObjectRef<*>) : CustomTarget<Drawable>() {

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        // Drawables other than BitmapDrawable are ignored, leaving the item's bitmap unchanged.
        if (resource is BitmapDrawable) {
            val bitmapImage = resource as BitmapDrawable
            if (bitmapImage != null) {
                val myBitmap = bitmapImage.bitmap
                if (myBitmap != null) {
                    // Bitmap.createBitmap throws when either size is zero or negative.
                    fragment?.mBitmap = Bitmap.createBitmap(reqWidth.element, reqHeight.element, Bitmap.Config.ARGB_8888)
                    var canvas: Canvas? = null
                    listItem?.apply {
                        fragment?.mBitmap?.let { bmp ->
                            bitmap = bmp
                            canvas = Canvas(bitmap!!)
                        }
                    }

                    // Center the loaded image horizontally on the new bitmap
                    canvas?.let {
                        // For example, a 200-wide canvas with a 120-wide image gives left 40. An
                        // image wider than the canvas gets a negative offset and is cropped on
                        // both sides.
                        val left = (it.width - myBitmap.width) / 2f
                        it.drawBitmap(myBitmap, left, 0f, null)
                    }
                }
            }
        }
    }

    /**
     * There is nothing to release here, because the bitmap already handed to the item and the
     * fragment is kept.
     */
    override fun onLoadCleared(placeholder: Drawable?) {}
}
