package app.di.modules

import account.sms.remote.api.SmsAccountApi
import app.data.login.LoginRepository
import com.data.viewmodel.SettingsViewModel
import com.quararo.account.login.LoginViewModel
import com.viewmodel.feedback.FeedbackViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val viewModelModule = module {
    viewModel { LoginViewModel(get()) }
    viewModel { FeedbackViewModel(get()) }
    viewModel { SettingsViewModel(get()) }
}

val singleModule = module {
    // Each single is created once, lazily on first request, so the view models and the repository
    // share one SmsAccountApi and declaration order does not matter.
    single { SmsAccountApi() }
    single { LoginRepository(get()) }
}

/**
 * Load both lists together; a get() with no matching definition fails only when requested.
 */
val modules = listOf(viewModelModule, singleModule)
