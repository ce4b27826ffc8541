package com.peldalix.cake.cooking.model

class Category {
    var id: String? = null
    var name: String? = null
    var list: ArrayList<Recipe> = ArrayList()
    var expand: Boolean = true
    var showMore: Boolean = false

    /**
     * The items of this category that the user selected.
     */
    fun listSearch(): ArrayList<Recipe> = list.filterTo(ArrayList()) { it.select }
}
