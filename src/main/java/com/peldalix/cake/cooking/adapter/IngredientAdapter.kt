package com.peldalix.cake.cooking.adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import com.peldalix.cake.cooking.R
import com.peldalix.cake.cooking.custom.IngredientCheckListener
import com.peldalix.cake.cooking.custom.RowHolder
import com.peldalix.cake.cooking.model.Ingredient

/**
 * One checkable row per ingredient; a tap flips its check.
 */
class IngredientAdapter(
    private val mActivity: Activity,
    private val ingredients: List<Ingredient>,
    val customAdapterListener: IngredientCheckListener) : RecyclerView.Adapter<RowHolder>() {

    override fun getItemCount(): Int = ingredients.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder =
            RowHolder(LayoutInflater.from(mActivity).inflate(R.layout.row_ingredient, parent, false))

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val item = ingredients[position]
        val checkBox = holder.itemView as CheckBox
        checkBox.text = item.ingredient
        checkBox.isChecked = item.check
        checkBox.setOnClickListener {
            item.check = !item.check
            checkBox.isChecked = item.check
            customAdapterListener.onIngredientChecked(position)
        }
    }
}
