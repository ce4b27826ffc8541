package com.peldalix.cake.cooking.custom

import com.peldalix.cake.cooking.model.Category
import com.peldalix.cake.cooking.model.Recipe

/**
 * Taps in ingredient rows (onIngredientChecked) and in recipe rows (onItemClick).
 */
interface IngredientCheckListener {
    fun onIngredientChecked(position: Int) {}

    fun onItemClick(position: Int) {}
}

interface DetailClickListener {
    fun onItemClick(position: Int)

    fun onDeleteClick(position: Int)
}

interface CategoryListener {
    fun onRecipeSelect(recipe: Recipe?)

    fun onExpandClick(category: Category?)

    fun onShowMoreClick(category: Category?)
}
