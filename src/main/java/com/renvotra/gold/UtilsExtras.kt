@file:JvmName("UtilsKt")
@file:JvmMultifileClass

package com.renvotra.gold

import android.content.Context
import com.dorraro.biometricmanager.BiometricManager

/** A fingerprint sensor is there and the app may use it. */
fun isFingerprintScannerReady(context: Context): Boolean =
    BiometricManager.isSdkVersionSupported() && BiometricManager.isPermissionGranted(context) && BiometricManager.isHardwareSupported(context)

/** The user has enrolled at least one fingerprint. */
fun isFingerprintConfigured(context: Context): Boolean = BiometricManager.isFingerprintAvailable(context)

/** Reads the phone's contacts that have a phone number, one at a time, sorted by name. */
fun getContactList(context: Context, listener: ContactFetchListener) {
    val phones = android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI
    val contacts = LinkedHashMap<String, com.renvotra.gold.Models.Contact>()
    try {
        context.contentResolver.query(phones, arrayOf(
            android.provider.ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            android.provider.ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER,
            android.provider.ContactsContract.CommonDataKinds.Phone.TYPE,
            android.provider.ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI,
            android.provider.ContactsContract.CommonDataKinds.Phone.PHOTO_URI), null, null,
            android.provider.ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC")?.use { c ->
            while (c.moveToNext()) {
                val id = c.getString(0) ?: continue
                val contact = contacts.getOrPut(id) {
                    com.renvotra.gold.Models.Contact().apply {
                        this.id = id
                        name = c.getString(1)
                        photoThumbnailUri = c.getString(4)
                        photoUri = c.getString(5)
                    }
                }
                contact.numberList.add(com.renvotra.gold.Models.Contact.PhoneNumber().apply {
                    number = c.getString(2)
                    type = c.getInt(3)
                })
            }
        }
    } catch (e: SecurityException) {
        e.printStackTrace()
    }
    contacts.values.forEach { listener.onContactFetched(it) }
    listener.onFinish()
}

/** Opens the position in Google Maps, or in any app that shows geo: links. */
fun openGoogleMaps(activity: android.app.Activity, position: com.google.android.gms.maps.model.LatLng, zoom: Float) {
    val uri = android.net.Uri.parse("geo:${position.latitude},${position.longitude}?z=${zoom.toInt()}&q=${position.latitude},${position.longitude}")
    val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, uri)
    try {
        activity.startActivity(android.content.Intent(intent).setPackage("com.google.android.apps.maps"))
    } catch (e: android.content.ActivityNotFoundException) {
        try {
            activity.startActivity(intent)
        } catch (e: android.content.ActivityNotFoundException) {
            e.printStackTrace()
        }
    }
}

fun setCameraPosition(map: com.google.android.gms.maps.GoogleMap, position: com.google.android.gms.maps.model.LatLng, zoom: Float, animate: Boolean) {
    val update = com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(position, zoom)
    if (animate) map.animateCamera(update) else map.moveCamera(update)
}

/**
 * Opens the messaging app with the contacts' panic numbers and the message. With a request code
 * the result comes back to the activity. False when no contact has a number or no app can send.
 */
fun sendSMS(activity: android.app.Activity, contacts: List<com.renvotra.gold.Models.Contact>, message: String?, requestCode: Int?): Boolean {
    val numbers = contacts.mapNotNull { it.getPanicPhone()?.number }
    if (numbers.isEmpty()) {
        return false
    }
    val intent = android.content.Intent(android.content.Intent.ACTION_SENDTO, android.net.Uri.parse("smsto:" + numbers.joinToString(";")))
        .putExtra("sms_body", message)
    return try {
        if (requestCode != null) activity.startActivityForResult(intent, requestCode) else activity.startActivity(intent)
        true
    } catch (e: android.content.ActivityNotFoundException) {
        false
    }
}

/** Shakes the view sideways a few times. */
fun shake(view: android.view.View, listener: android.animation.Animator.AnimatorListener?) {
    val animator = android.animation.ObjectAnimator.ofFloat(view, "translationX", 0f, 25f, -25f, 25f, -25f, 15f, -15f, 6f, -6f, 0f).setDuration(600)
    listener?.let { animator.addListener(it) }
    animator.start()
}

@Suppress("DEPRECATION")
fun vibrate(context: Context, milliseconds: Long) {
    val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? android.os.Vibrator ?: return
    vibrator.vibrate(android.os.VibrationEffect.createOneShot(milliseconds, android.os.VibrationEffect.DEFAULT_AMPLITUDE))
}
