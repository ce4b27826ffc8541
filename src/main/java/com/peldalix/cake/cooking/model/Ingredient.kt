package com.peldalix.cake.cooking.model

class Ingredient {
    var ingredient: String? = null
    var check: Boolean = false
}
