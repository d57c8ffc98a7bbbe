package com.weldalia.authentication.di

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Activity-scoped view model made by [factory] the first time it is read; it is kept in the
 * activity's ViewModelStore, so it survives configuration changes.
 */
internal inline fun <reified VM : ViewModel> ComponentActivity.viewModelBuilder(
    noinline factory: () -> VM
): Lazy<VM> = lazy(LazyThreadSafetyMode.NONE) {
    ViewModelProvider(this, object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = factory() as T
    }).get(VM::class.java)
}
