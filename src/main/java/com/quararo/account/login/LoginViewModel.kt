/*
 * Runs SMS-code and login requests through the repository on the IO dispatcher inside launchUI,
 * publishing outcomes via LiveData: SMS data to loginResult, login success to user, login error
 * text to errorMessage.
 */
package com.quararo.account.login

import androidx.lifecycle.MutableLiveData
import app.data.login.LoginRepository
import com.pririvio.kjhfja.qoalskz.LaunchViewModel
import com.data.bean.LoginResponse
import com.data.bean.result.ApiResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoginViewModel(
    private val repository: LoginRepository
) : LaunchViewModel() {
    val loginResult = MutableLiveData<Any>()
    val user = MutableLiveData<LoginResponse>()
    val errorMessage = MutableLiveData<String>()

    fun getSMS(headers: Map<String, Any?>, phone: String, from: String) =
        launchUI {
            // withContext suspends until the request finishes, so the following assignment runs
            // back in launchUI's context, not on IO.
            withContext(Dispatchers.IO) {
                repository.requestSms(headers, phone, from)
            }.let {
                // Non-success results are dropped without any error being published.
                if (it is ApiResult.Success) {
                    loginResult.value = it.data
                }
            }
        }

    fun login(headers: Map<String, Any?>, phone: String, code: String) =
        launchUI {
            withContext(Dispatchers.IO) {
                repository.login(headers, phone, code)
            }.let {
                if (it is ApiResult.Success) {
                    user.value = (it.data)
                }else if(it is ApiResult.Error){
                    errorMessage.value  = (it.exception.message)
                }
            }
        }
}
