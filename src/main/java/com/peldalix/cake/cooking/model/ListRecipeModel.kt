package com.peldalix.cake.cooking.model

/**
 * One page of a recipe list; toTal is the number of matches on the server.
 */
open class ListRecipeModel {
    var list: ArrayList<Recipe>? = null
    var toTal: Int? = null
}

class ListSearchRecipeModel : ListRecipeModel()
