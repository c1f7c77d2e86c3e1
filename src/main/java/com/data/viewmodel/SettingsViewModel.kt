package com.data.viewmodel

import account.sms.remote.api.SmsAccountApi
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.data.bean.result.ApiResult
import com.net.bean.ConfigRequest
import com.net.bean.VersionResponse
import com.pririvio.kjhfja.qoalskz.LaunchViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SettingsViewModel(
    private val remoteDataSource: SmsAccountApi
) : LaunchViewModel() {
    private val config = MutableLiveData<VersionResponse>()

    fun configLiveData(): LiveData<VersionResponse> = config

    fun requestConfig(request: ConfigRequest) =
        launchUI {
            withContext(Dispatchers.IO) {
                remoteDataSource.requestConfig(request)
            }.let {
                if (it is ApiResult.Success) {
                    config.value = it.data
                }
            }
        }
}
