package com.peldalix.cake.cooking.model

/**
 * A recipe's whole page; listTp holds its ingredients joined with "__".
 */
class Detail {
    var id: String? = null
    var name: String? = null
    var image: String? = null
    var des: String? = null
    var info: String? = null
    var ingredient: String? = null
    var listIngredient: String? = null
    var method: String? = null
    var timeDetail: String? = null
    var nutrition: String? = null
    var listTp: String? = null
    var edit: Boolean? = false
}
