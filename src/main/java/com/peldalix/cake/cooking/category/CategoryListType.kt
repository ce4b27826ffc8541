package com.peldalix.cake.cooking.category

import com.peldalix.cake.cooking.model.Category
import com.google.gson.reflect.TypeToken

// Gson type token for reading a list of categories
class CategoryListType internal constructor() : TypeToken<ArrayList<Category>>()
