package com.peldalix.cake.cooking.adapter

import android.support.v7.widget.RecyclerView
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.peldalix.cake.cooking.BaseActivity
import com.peldalix.cake.cooking.R
import com.peldalix.cake.cooking.custom.CategoryListener
import com.peldalix.cake.cooking.model.Category
import io.github.luizgrp.sectionedrecyclerviewadapter.Section

/**
 * One category of the filter screen: a header that expands or collapses it, its selectable items
 * (the first few, or all after show more) and a show-more row when it has more than those.
 */
class CategoryRow(
    private val mActivity: BaseActivity,
    private val category: Category,
    private val listener: CategoryListener
) : Section(R.layout.row_category_header, R.layout.row_category_item, R.layout.row_category_footer) {

    override fun getContentItemsTotal() = when {
        !category.expand -> 0
        category.showMore -> category.list.size
        else -> Math.min(category.list.size, COLLAPSED_ITEMS)
    }

    override fun hasFooter() = category.expand && category.list.size > COLLAPSED_ITEMS

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        holder.itemView.findViewById<TextView>(R.id.tvCategoryName).text = category.name
        holder.itemView.findViewById<ImageView>(R.id.imvExpand)
                .setImageResource(if (category.expand) R.drawable.ic_tru else R.drawable.ic_cong)
        holder.itemView.setOnClickListener { listener.onExpandClick(category) }
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val recipe = category.list[position]
        val checkBox = holder.itemView as CheckBox
        checkBox.text = recipe.name
        checkBox.isChecked = recipe.select
        checkBox.setOnClickListener { listener.onRecipeSelect(recipe) }
    }

    override fun onBindFooterViewHolder(holder: RecyclerView.ViewHolder) {
        (holder.itemView as TextView).text =
                mActivity.getString(if (category.showMore) R.string.title_show_less else R.string.title_show_more)
        holder.itemView.setOnClickListener { listener.onShowMoreClick(category) }
    }

    companion object {
        const val COLLAPSED_ITEMS = 4
    }
}
