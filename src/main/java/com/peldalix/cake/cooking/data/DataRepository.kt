package com.peldalix.cake.cooking.data

import android.content.Context
import android.net.Uri
import com.peldalix.cake.cooking.utils.AppPrefs

/**
 * Builds the recipe server's URLs on the base URL setting.
 */
class DataRepository private constructor(private val baseUrl: String) {

    fun getCategories() = baseUrl + "categories"

    fun ingeredientSearch(keyword: String, limit: Int, offset: Int) =
            baseUrl + "search?keyword=" + Uri.encode(keyword) + "&limit=$limit&offset=$offset"

    fun recipes(ids: String, caloMax: String, caloMin: String, limit: Int, offset: Int) =
            baseUrl + "recipes?ids=" + Uri.encode(ids) + "&calo_max=" + Uri.encode(caloMax) +
                    "&calo_min=" + Uri.encode(caloMin) + "&limit=$limit&offset=$offset"

    fun getRecipeUrl(id: String, source: String) =
            baseUrl + "recipe?id=" + Uri.encode(id) + "&source=" + Uri.encode(source)

    companion object {
        fun getInstance(context: Context) = DataRepository(AppPrefs.readString(context, AppPrefs.baseUrlKey()))
    }
}
