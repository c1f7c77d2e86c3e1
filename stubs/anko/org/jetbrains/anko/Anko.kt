// Stand-in for the parts of Anko (not served) that the app calls: starting an activity with extras, and a
// TextView's text colour as a property.
package org.jetbrains.anko

import android.content.Context
import android.content.Intent
import android.widget.TextView

inline fun <reified T : Any> Context.startActivity(vararg params: Pair<String, Int>) =
    startActivity(intentFor<T>(this, *params))

// The app passes Int extras only.
inline fun <reified T : Any> intentFor(context: Context, vararg params: Pair<String, Int>) =
    Intent(context, T::class.java).apply { for ((key, value) in params) putExtra(key, value) }

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)
