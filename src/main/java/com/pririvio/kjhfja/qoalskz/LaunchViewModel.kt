/*
 * Base ViewModel whose `launchUI` runs a suspend block in `viewModelScope`, so the work is
 * cancelled when the ViewModel is cleared and the `Job` is returned.
 */
package com.pririvio.kjhfja.qoalskz

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

open class LaunchViewModel : ViewModel(), LifecycleObserver {

    fun launchUI(block: suspend CoroutineScope.() -> Unit) =
        viewModelScope.launch {
            block()
        }
}
