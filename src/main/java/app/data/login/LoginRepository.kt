package app.data.login

import account.sms.remote.api.SmsAccountApi
import com.shared.model.LoginData
import com.shared.model.result.ApiResult

class LoginRepository(private val loginRemoteDataSource: SmsAccountApi) {


    /**
     * params, t and timeStamp pass straight through to SmsAccountApi.login.
     */
    suspend fun login(
        params: MutableMap<String, Any>,
        t: String,
        timeStamp: String
    ): ApiResult<LoginData> {
        // The API result is returned unchanged, success or failure, so callers must handle every
        // ApiResult case.
        val result = loginRemoteDataSource.login(params, t, timeStamp)
        if (result is ApiResult.Success) {
        }
        return result
    }

    suspend fun getSMS(
        params: MutableMap<String, Any>,
        t: String,
        timeStamp: String
    ): ApiResult<Any> {
        val result = loginRemoteDataSource.getSms(params, t, timeStamp)
        if (result is ApiResult.Success) {
        }
        return result
    }


}
