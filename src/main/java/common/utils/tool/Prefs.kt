/*
 * Wraps one private SharedPreferences file named app_prefs. put picks the typed setter from the
 * runtime type of the value, and get picks the typed getter from the type of the default. Lists
 * are stored as JSON strings through Gson. init must run before any other call, because every
 * method reads the lateinit sp.
 */
package common.utils.tool

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object Prefs {
    @PublishedApi internal lateinit var sp: SharedPreferences
    @PublishedApi internal val gson = Gson()

    fun init(context: Context) {
        sp = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    }

    fun getInstance(): Prefs = this

    // A null value removes the key.
    fun put(key: String, value: Any?) {
        val editor = sp.edit()
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value?.toString())
        }
        // apply changes the in-memory values at once and writes to disk in the background.
        editor.apply()
    }

    fun putBoolean(key: String, value: Boolean) = put(key, value)

    fun getBoolean(key: String, default: Boolean = false): Boolean = sp.getBoolean(key, default)

    fun getString(key: String, default: String? = ""): String? = sp.getString(key, default)

    /**
     * Reading a key with a default of a different type from the stored value makes
     * SharedPreferences throw ClassCastException.
     */
    fun get(key: String, default: Any): Any = when (default) {
        is Boolean -> sp.getBoolean(key, default)
        is Int -> sp.getInt(key, default)
        is Long -> sp.getLong(key, default)
        is Float -> sp.getFloat(key, default)
        else -> sp.getString(key, default.toString())!!
    }

    /**
     * T is reified, so the TypeToken keeps the element type for Gson. A missing key gives a new
     * empty list.
     */
    inline fun <reified T> getDataList(key: String): MutableList<T> =
        getString(key, null)?.let { gson.fromJson<MutableList<T>>(it, object : TypeToken<MutableList<T>>() {}.type) }
            ?: mutableListOf()

    fun <T> putDataList(key: String, list: List<T>) = put(key, gson.toJson(list))
}
