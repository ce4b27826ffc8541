package com.peldalix.cake.cooking.utils

import android.content.Context
import android.content.SharedPreferences
import com.peldalix.cake.cooking.R

/**
 * The app's settings. The base URL of the recipe server defaults to the base_url string.
 */
object AppPrefs {
    fun baseUrlKey() = "base_url"

    fun keyRateCount() = "rate_count"

    private fun prefs(context: Context): SharedPreferences =
            context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    fun readString(context: Context, key: String): String = prefs(context).getString(key, null)
            ?: if (key == baseUrlKey()) context.getString(R.string.base_url) else ""

    fun writeString(context: Context, key: String, value: String) {
        prefs(context).edit().putString(key, value).apply()
    }

    fun readInt(context: Context, key: String): Int = prefs(context).getInt(key, 0)

    fun writeInt(context: Context, key: String, value: Int) {
        prefs(context).edit().putInt(key, value).apply()
    }
}
