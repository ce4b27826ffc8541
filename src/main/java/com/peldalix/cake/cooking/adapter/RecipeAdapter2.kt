/*
 * Binds Recipe items to rows of row_recipe_item. Each row gets the name, the description, an image
 * loaded with Glide, and a time and skill text pulled out of the recipe's info HTML with Jsoup.
 * The list is read straight from the reference passed in, so the owner must call
 * notifyDataSetChanged after changing it. Taps are passed to the given listener as the row's
 * position, and the owner looks up the recipe.
 */
package com.peldalix.cake.cooking.adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.peldalix.cake.cooking.R
import com.peldalix.cake.cooking.ResourceIds
import com.peldalix.cake.cooking.custom.IngredientCheckListener
import com.peldalix.cake.cooking.custom.RecipeImageView
import com.peldalix.cake.cooking.custom.RowHolder
import com.peldalix.cake.cooking.model.Recipe
import com.peldalix.cake.cooking.utils.AppPrefs
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import org.jsoup.Jsoup

class RecipeAdapter2(private val mActivity: Activity, private val recipes: List<Recipe>?, val customAdapterListener: IngredientCheckListener) : RecyclerView.Adapter<RowHolder>() {

    /**
     * Shared options: the no-image drawable stands in while an image loads and replaces any image
     * that fails.
     */
    private val requestOptions: RequestOptions = RequestOptions()
            .placeholder(R.drawable.ic_no_image)
            .error(R.drawable.ic_no_image)

    override fun getItemCount(): Int {
        // A null recipes list is treated as empty.
        return recipes?.size ?: 0
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        // A null item leaves the row's views as last bound, though the click listener below is
        // still set.
        if (recipes?.get(position) != null) {
            holder.itemView.findViewById<TextView>(ResourceIds.ViewIds.tvName).text = recipes?.get(position)?.name ?: ""
            holder.itemView.findViewById<TextView>(ResourceIds.ViewIds.tvDesc).text = recipes?.get(position)?.des ?: ""
            val imageUrl = recipes?.get(position)?.image
            // Missing or empty URLs load the no-image drawable directly.
            val requester = if (imageUrl.isNullOrEmpty()) {
                Glide.with(mActivity).applyDefaultRequestOptions(requestOptions).load(R.drawable.ic_no_image)
            } else {
                // Paths without a scheme are resolved against the stored base URL
                val prefix = if (imageUrl!!.startsWith("http")) {
                    ""
                } else if (imageUrl.contains("www.")) {
                    "https:"
                } else AppPrefs.readString(mActivity, AppPrefs.baseUrlKey())
                Glide.with(mActivity).applyDefaultRequestOptions(requestOptions).load(prefix + imageUrl)
            }
            // Loading into the same image view replaces the request started for the row's earlier
            // recipe.
            requester.into(holder.itemView.findViewById<RecipeImageView>(ResourceIds.ViewIds.imv_recipes))

            val info = recipes?.get(position)?.info
            // With no info HTML, tvTime and tvSkill are cleared, so a reused row shows no earlier
            // recipe's values.
            if (!info.isNullOrEmpty()) {
                // Time and skill are the trimmed text of elements matching these class strings,
                // and a field becomes empty when none match.
                val html = Jsoup.parse(info)
                holder.itemView.findViewById<TextView>(ResourceIds.ViewIds.tvTime).text =
                        html.getElementsByClass("teaser-item__info-item teaser-item__info-item--total-time").text().trim()
                holder.itemView.findViewById<TextView>(ResourceIds.ViewIds.tvSkill).text =
                        html.getElementsByClass("teaser-item__info-item teaser-item__info-item--skill-level").text().trim()
            } else {
                holder.itemView.findViewById<TextView>(ResourceIds.ViewIds.tvTime).text = ""
                holder.itemView.findViewById<TextView>(ResourceIds.ViewIds.tvSkill).text = ""
            }
        }

        // The listener is replaced on each bind and reports the position the row held at that
        // bind.
        holder.itemView.setOnClickListener {
            customAdapterListener.onItemClick(position)
        }
    }

    /**
     * Rows are inflated without attaching to the parent, because the RecyclerView attaches them
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_recipe_item, parent, false)
        return RowHolder(view)
    }
}
