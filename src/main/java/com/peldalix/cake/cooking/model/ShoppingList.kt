package com.peldalix.cake.cooking.model

/**
 * A recipe's ingredients on the shopping list, joined with "__".
 */
class ShoppingList {
    var recipe_id: Int = 0
    var name: String? = null
    var ingredient: String? = null
}
