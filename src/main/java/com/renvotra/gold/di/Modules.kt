/*
 * Declares the Koin dependency modules that wire app-wide preferences, repositories, managers and
 * screen view models, most of them built from the Android Context already registered in the
 * container. Each single is created once and shared, and view models resolve their remaining
 * arguments by type from these same modules. Everything is gathered into appModules for
 * registration at start-up.
 */
package com.renvotra.gold.di

import android.content.Context
import android.media.AudioManager
import com.renvotra.gold.Databases.PushRepository
import com.renvotra.gold.Databases.SitesRepository
import com.renvotra.gold.Managers.InstallerPreferencesManager
import com.renvotra.gold.Managers.LabelTranslationManager
import com.renvotra.gold.Managers.PgmQueManger
import com.renvotra.gold.Preferences
import com.renvotra.gold.installerAccess.addSite.InstallerAccessAddSiteViewModel
import com.renvotra.gold.installerAccess.login.InstallerAccessLoginViewModel
import com.renvotra.gold.installerAccess.main.InstallerAccessMainViewModel
import com.renvotra.gold.installerAccess.siteList.InstallerAccessSiteListHolderViewModel
import com.renvotra.gold.installerAccess.siteList.InstallerAccessSiteListViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val appModule = module {

    single<Preferences> { providesPreferencesManager(get<Context>()) }
}

val viewModelModule = module {

    viewModel {
        // The untyped get() is resolved by the parameter's type, so creating this view model fails
        // unless a loaded module defines that type.
        InstallerAccessMainViewModel(get<Context>(), get())
    }

    viewModel {
        InstallerAccessLoginViewModel(get())
    }

    viewModel {
        InstallerAccessSiteListHolderViewModel(get<Context>(), get())
    }

    viewModel {
        InstallerAccessSiteListViewModel(get<Context>(), get())
    }

    viewModel {
        InstallerAccessAddSiteViewModel(get<Context>(), get())
    }

}

val managersModule = module {
    single<SitesRepository>{ provideSitesRepository(get<Context>()) }

    single<Unit>{provideGeneralSettings(get<Context>())}

    single<LabelTranslationManager>{ providesLabelTranslationManager() }


    single<PushRepository>{providePushRepository(get<Context>())}

    single<PgmQueManger>{providePgmQueManger()}
    single<AudioManager>{ providesAudioManager(get<Context>()) }
    // As a factory, each injection builds a new InstallerPreferencesManager rather than sharing
    // one instance.
    factory<InstallerPreferencesManager>{provideInstallerPreferencesManager(get<Context>())}
}

/**
 * Defines nothing yet, so it adds no definitions to the container.
 */
val fragmentsModule = module {
}

/**
 * Loading these together lets a get() in one module be satisfied by a definition in another.
 */
val appModules = listOf(appModule, viewModelModule, managersModule, fragmentsModule)
