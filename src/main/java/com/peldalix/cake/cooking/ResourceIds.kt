package com.peldalix.cake.cooking

/**
 * View ids under the names that SearchActivity and RecipeAdapter2 use.
 */
object ResourceIds {
    object ViewIds {
        val mToolbarSearch = R.id.mToolbarSearch
        val imvLoading = R.id.imvLoading
        val mSwipeRefreshLayout = R.id.mSwipeRefreshLayout
        val mRecyclerView = R.id.mRecyclerView
        val layoutLoading = R.id.layoutLoading
        val edtInputSearch = R.id.edtInputSearch
        val imvClearText = R.id.imvClearText
        val btnRetry = R.id.btnRetry
        val tvClose = R.id.tvClose
        val loadingDialog = R.id.loadingDialog
        val layout_error = R.id.layout_error
        val tvErrorMessage = R.id.tvErrorMessage
        val tvName = R.id.tvName
        val tvDesc = R.id.tvDesc
        val imv_recipes = R.id.imv_recipes
        val tvTime = R.id.tvTime
        val tvSkill = R.id.tvSkill
    }
}
