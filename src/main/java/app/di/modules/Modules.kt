package app.di.modules

import app.data.repository.PrimaryRepository
import app.data.repository.SecondaryRepository
import app.data.repository.TertiaryRepository
import app.data.repository.source.DataSource
import app.features.data.repository.FeatureRepository
import com.features.common.viewmodel.FeatureViewModel
import com.screens.viewmodel.PrimaryViewModel
import com.screens.viewmodel.SecondaryViewModel
import com.screens.viewmodel.TertiaryViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val viewModelModule = module {
    viewModel { PrimaryViewModel(get()) }
    viewModel { SecondaryViewModel(get()) }
    viewModel { TertiaryViewModel(get()) }
    viewModel { FeatureViewModel(get()) }
}

val singleModule = module {
    // Each single is created once, lazily on first request, so the repositories share one
    // DataSource and declaration order does not matter.
    single { DataSource() }
    single { PrimaryRepository(get()) }
    single { SecondaryRepository(get()) }
    single { TertiaryRepository(get()) }
    single { FeatureRepository(get()) }
}

/**
 * Load both lists together; a get() with no matching definition fails only when requested.
 */
val modules = listOf(viewModelModule, singleModule)
