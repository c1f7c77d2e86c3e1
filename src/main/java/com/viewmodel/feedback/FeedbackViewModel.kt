package com.viewmodel.feedback

import account.sms.remote.api.SmsAccountApi
import androidx.lifecycle.MutableLiveData
import com.data.bean.FeedbackRequest
import com.data.bean.result.ApiResult
import com.pririvio.kjhfja.qoalskz.LaunchViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FeedbackViewModel(
    private val remoteDataSource: SmsAccountApi
) : LaunchViewModel() {
    val serverRequest = MutableLiveData<String>()

    fun commitFeedback(request: FeedbackRequest) =
        launchUI {
            withContext(Dispatchers.IO) {
                remoteDataSource.commitFeedback(request)
            }.let {
                // The server's answer, or the failure, is what the screen shows.
                if (it is ApiResult.Success) {
                    serverRequest.value = it.data
                } else if (it is ApiResult.Error) {
                    serverRequest.value = it.exception.message
                }
            }
        }
}
