package com.peldalix.cake.cooking.model

/**
 * A recipe in a list, or a selectable item of a filter category.
 */
class Recipe {
    var id: String? = null
    var name: String? = null
    var des: String? = null
    var image: String? = null
    var info: String? = null
    var select: Boolean = false
}
