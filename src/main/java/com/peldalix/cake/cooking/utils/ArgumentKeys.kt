package com.peldalix.cake.cooking.utils

/**
 * Names of the extras and arguments that screens hand to each other.
 */
object ArgumentKeys {
    fun filterIdsKey() = "filter_ids"

    fun caloMaxKey() = "calo_max"

    fun caloMinKey() = "calo_min"

    object Keys {
        fun recipeIdKey() = "recipe_id"

        fun extraFlag() = "extra_flag"

        fun sourceKey() = "app"
    }
}
