/*
 * Shows short toasts from any thread, always on the main looper.
 */
package lib.toast.util

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.pelretra.qaizakms.App

object ToastHelper {
    fun show(message: CharSequence?) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(App.instance, message, Toast.LENGTH_SHORT).show()
        } else {
            // The posted call runs show again on the main thread, where it takes the first branch.
            Handler(Looper.getMainLooper()).post { show(message) }
        }
    }
}
