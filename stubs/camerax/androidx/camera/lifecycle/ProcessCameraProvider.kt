// Stand-in for CameraX (androidx.camera, not served here; the camera is a device): binds use
// cases to a lifecycle, which unbinds them when it is destroyed.
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.CameraSelector
import androidx.camera.core.UseCase
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

class ProcessCameraProvider private constructor() {
    private val bound = mutableSetOf<UseCase>()

    /**
     * The selector is ignored and nothing is returned here, unlike CameraX, which binds the chosen
     * lens and returns a Camera.
     */
    fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase?) {
        check(owner.lifecycle.currentState != Lifecycle.State.DESTROYED) { "不能绑定到已销毁的界面" }
        val cases = useCases.filterNotNull()
        cases.forEach { it.bound = true }
        bound.addAll(cases)
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) unbind(*cases.toTypedArray())
        })
    }

    fun unbind(vararg useCases: UseCase) {
        useCases.forEach { it.bound = false }
        bound.removeAll(useCases.toSet())
    }

    fun unbindAll() = unbind(*bound.toTypedArray())

    private class Ready<V>(private val value: V) : ListenableFuture<V> {
        override fun addListener(listener: Runnable, executor: Executor) = executor.execute(listener)
        override fun cancel(mayInterruptIfRunning: Boolean) = false
        override fun isCancelled() = false
        override fun isDone() = true
        override fun get() = value
        override fun get(timeout: Long, unit: TimeUnit) = value
    }

    companion object {
        private val instance by lazy { ProcessCameraProvider() }

        /**
         * Already complete in this stub, where CameraX completes it asynchronously.
         */
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> = Ready(instance)
    }
}
