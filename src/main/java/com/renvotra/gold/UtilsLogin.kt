@file:JvmName("UtilsKt")
@file:JvmMultifileClass

package com.renvotra.gold

/** The text, or [fallback] for null (called as getNotNull(text, fallback)). */
fun getNotNull(text: String?, fallback: String): String = text ?: fallback

@JvmName("extractPanelVersionOf")
fun String?.extractPanelVersion(): String? = extractPanelVersion(this)
