package app.data.login

import account.sms.remote.api.SmsAccountApi
import com.data.bean.LoginResponse as LoginData
import com.data.bean.result.ApiResult

class LoginRepository(private val loginRemoteDataSource: SmsAccountApi) {


    /**
     * params, t and timeStamp pass straight through to SmsAccountApi.requestLogin.
     */
    suspend fun login(
        params: Map<String, Any?>,
        t: String,
        timeStamp: String
    ): ApiResult<LoginData?> {
        // The API result is returned unchanged, success or failure, so callers must handle every
        // ApiResult case.
        val result = loginRemoteDataSource.requestLogin(params, t, timeStamp)
        if (result is ApiResult.Success) {
        }
        return result
    }

    suspend fun requestSms(
        params: Map<String, Any?>,
        t: String,
        timeStamp: String
    ): ApiResult<Any?> {
        val result = loginRemoteDataSource.requestSMS(params, t, timeStamp)
        if (result is ApiResult.Success) {
        }
        return result
    }


}
