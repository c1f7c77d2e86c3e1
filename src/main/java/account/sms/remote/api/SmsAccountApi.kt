/*
 * Wraps the account endpoints for SMS sending, login, feedback and config. Each method builds a
 * service through ServiceFactory(1), calls one endpoint and turns the ApiResponse into an
 * ApiResult with toResult. requestSMS alone is not wrapped in safeApiCall.
 */
package account.sms.remote.api

import account.api.remote.safeApiCall
import account.service.remote.ServiceFactory
import com.base.network.ApiResponse
import com.net.bean.ConfigRequest
import com.data.bean.FeedbackRequest
import com.data.bean.LoginResponse
import com.net.bean.VersionResponse
import com.data.bean.result.ApiResult
import java.io.IOException

class SmsAccountApi {
    suspend fun requestSMS(
        headers: Map<String, Any?>,
        phone: String,
        from: String
    ): ApiResult<Any?> {
        // A fresh service is built on every call, so no state is kept between methods.
        val service = ServiceFactory(1).createService()
        val response = service.sendSms(headers, phone, from)
        return toResult(response)
    }

    suspend fun requestLogin(
        headers: Map<String, Any?>,
        phone: String,
        code: String
    ): ApiResult<LoginResponse?> = safeApiCall {
        val service = ServiceFactory(1).createService()
        toResult(service.login(headers, phone, code))
    }

    suspend fun commitFeedback(request: FeedbackRequest): ApiResult<String?> =
        safeApiCall { toResult(ServiceFactory(1).createService().commitFeedback(request)) }

    suspend fun requestConfig(request: ConfigRequest): ApiResult<VersionResponse?> =
        safeApiCall { toResult(ServiceFactory(1).createService().getConfig(request)) }

    // Every call's answer: only code 200 is a success.
    private fun <T> toResult(response: ApiResponse<T>): ApiResult<T?> =
        if (response.code == 200) {
            ApiResult.Success(response.data)
        } else {
            // Any code but 200 becomes an Error, other 2xx codes included, and the response
            // message, as text, is the exception message.
            ApiResult.Error(IOException(response.message.toString()))
        }
}
