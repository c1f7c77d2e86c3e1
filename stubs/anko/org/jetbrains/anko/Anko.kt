// Stand-in for the parts of Anko (not served) that the app calls: starting an activity with extras, and a
// TextView's text colour as a property.
package org.jetbrains.anko

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import java.io.Serializable

inline fun <reified T : Any> Context.startActivity(vararg params: Pair<String, Any?>) =
    startActivity(intentFor<T>(this, *params))

fun <T : Any> intentFor(context: Context, target: Class<T>, params: Array<out Pair<String, Any?>>): Intent {
    val intent = Intent(context, target)
    val extras = Bundle()
    for ((key, value) in params) {
        when (value) {
            null -> extras.putSerializable(key, null)
            is Int -> extras.putInt(key, value)
            is Long -> extras.putLong(key, value)
            is Boolean -> extras.putBoolean(key, value)
            is String -> extras.putString(key, value)
            is Serializable -> extras.putSerializable(key, value)
            else -> throw IllegalArgumentException("Unsupported extra $key")
        }
    }
    return intent.putExtras(extras)
}

inline fun <reified T : Any> intentFor(context: Context, vararg params: Pair<String, Any?>) =
    intentFor(context, T::class.java, params)

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)
