/*
 * Forwards login and SMS-code requests to the SmsAccountApi given at construction and returns its
 * ApiResult unchanged, keeping no state of its own.
 */
package app.data.login

import account.sms.remote.api.SmsAccountApi
import com.data.bean.LoginResponse
import com.data.bean.result.ApiResult

class LoginRepository(private val loginRemoteDataSource: SmsAccountApi) {


    /**
     * headers, phone and code pass straight through to SmsAccountApi.requestLogin.
     */
    suspend fun login(
        headers: Map<String, Any?>,
        phone: String,
        code: String
    ): ApiResult<LoginResponse?> {
        return loginRemoteDataSource.requestLogin(headers, phone, code)
    }

    /**
     * Passes headers, phone and from unchanged to requestSMS and returns its result as is.
     */
    suspend fun requestSms(
        headers: Map<String, Any?>,
        phone: String,
        from: String
    ): ApiResult<Any?> {
        return loginRemoteDataSource.requestSMS(headers, phone, from)
    }


}
