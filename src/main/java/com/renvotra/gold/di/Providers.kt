/*
 * Top-level factory functions that turn a Context into the repositories, managers and system
 * services the app is wired with. The two repositories are newly constructed on every call, while
 * the managers and Preferences come from each type's getInstance.
 */
package com.renvotra.gold.di

import android.content.Context
import android.media.AudioManager

import com.renvotra.gold.Databases.PushRepository
import com.renvotra.gold.Databases.SitesRepository
import com.renvotra.gold.Managers.GeneralSettingsManager
import com.renvotra.gold.Managers.InstallerPreferencesManager
import com.renvotra.gold.Managers.LabelTranslationManager
import com.renvotra.gold.Managers.PgmQueManger
import com.renvotra.gold.Preferences

fun provideSitesRepository(context: Context): SitesRepository = SitesRepository(context)

/**
 * Returns Unit rather than the manager; it only calls getInstance, so its effect is whatever that
 * call does.
 */
fun provideGeneralSettings(context: Context) {
    GeneralSettingsManager.getInstance(context)
}

fun providesAudioManager(context: Context): AudioManager {
    // The system service is cast directly, so a null or other type from getSystemService throws
    // here.
    return context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
}

fun providesPreferencesManager(context: Context): Preferences = Preferences.getInstance(context)

fun providesLabelTranslationManager() = LabelTranslationManager.getInstance()

fun providePushRepository(context: Context) = PushRepository(context)

fun providePgmQueManger(): PgmQueManger = PgmQueManger.getInstance()

fun provideInstallerPreferencesManager(context: Context) = InstallerPreferencesManager.getInstance(context)
