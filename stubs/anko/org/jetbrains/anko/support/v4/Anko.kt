// Stand-in for Anko's fragment call that the app uses (Anko is not served).
package org.jetbrains.anko.support.v4

import androidx.fragment.app.Fragment
import org.jetbrains.anko.intentFor

inline fun <reified T : Any> Fragment.startActivity(vararg params: Pair<String, Int>) =
    startActivity(intentFor<T>(requireActivity(), *params))
