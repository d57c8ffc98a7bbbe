package com.weldalia.authentication.internal.core.di

import android.app.Application

/**
 * Set by CoreProvider at app start-up, before any module reads it.
 */
internal object LibraryModule {
    lateinit var application: Application
}
