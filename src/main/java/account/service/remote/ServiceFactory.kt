package account.service.remote

import com.base.network.ApiResponse
import com.data.bean.FeedbackRequest
import com.data.bean.LoginResponse
import com.jj.camera.repeatstudy.R
import com.net.bean.ConfigRequest
import com.net.bean.VersionResponse
import com.pelretra.qaizakms.App
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.HeaderMap
import retrofit2.http.POST

interface AccountService {
    @FormUrlEncoded
    @POST("sms/send")
    suspend fun sendSms(
        @HeaderMap headers: Map<String, @JvmSuppressWildcards Any?>,
        @Field("phone") phone: String,
        @Field("from") from: String
    ): ApiResponse<Any?>

    @FormUrlEncoded
    @POST("sms/login")
    suspend fun login(
        @HeaderMap headers: Map<String, @JvmSuppressWildcards Any?>,
        @Field("phone") phone: String,
        @Field("code") code: String
    ): ApiResponse<LoginResponse>

    @POST("feedback/commit")
    suspend fun commitFeedback(@Body request: FeedbackRequest): ApiResponse<String>

    @POST("config/get")
    suspend fun getConfig(@Body request: ConfigRequest): ApiResponse<VersionResponse>
}

/** Builds the service against the server address in the string resource server_base_url. */
class ServiceFactory(val type: Int) {
    fun createService(): AccountService =
        Retrofit.Builder()
            .baseUrl(App.instance.getString(R.string.server_base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(AccountService::class.java)
}
