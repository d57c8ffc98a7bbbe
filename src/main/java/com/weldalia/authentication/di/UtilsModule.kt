package com.weldalia.authentication.di

import com.weldalia.authentication.internal.core.di.CoreModule
import com.weldalia.authentication.internal.core.di.LibraryModule
import com.weldalia.authentication.internal.core.preference.BasePreference
import com.weldalia.authentication.internal.core.preference.BasePreferenceImpl
import com.weldalia.authentication.utils.AuthUtils
import com.weldalia.authentication.utils.FileExternal
import com.weldalia.authentication.utils.PreferencesTrueID

/**
 * Unlike RepositoryModule and UseCaseModule, these values are lazy singletons: each is built on
 * first access and then reused for the life of the process.
 */
internal object UtilsModule {

    /**
     * Name of the backing preference store. Changing it points to a different store, and anything
     * saved under the old name is no longer read.
     */
    private const val KEY_AUTH_PREFS = "auth_module"

    /**
     * Every AuthPreferenceRepositoryImpl shares this single instance, which keeps auth preferences
     * consistent no matter how many repositories the getters create.
     */
    val authenticationPrefs: BasePreference by lazy {
        BasePreferenceImpl(
            KEY_AUTH_PREFS,
            CoreModule.contextDataProvider,
        )
    }

    /**
     * The authPreferenceRepository captured on first access stays with this singleton for good.
     * Later reads of RepositoryModule give other instances, but they still use the same
     * authenticationPrefs.
     */
    val fileExternal: FileExternal by lazy {
        FileExternal(
            contextDataProvider = CoreModule.contextDataProvider,
            authPreferenceRepository =  RepositoryModule.authPreferenceRepository
        )
    }
    /**
     * AuthUtils is an object, so the lazy wrapper only postpones touching it; there is still just
     * one instance.
     */
    val authUtils: AuthUtils by lazy { AuthUtils }
    val preferencesTrueID: PreferencesTrueID by lazy {
        PreferencesTrueID(LibraryModule.application)
    }
}
