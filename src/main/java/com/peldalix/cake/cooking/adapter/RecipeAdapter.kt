/*
 * Binds a possibly null list of Recipe items into rows inflated from row_home. Each row gets the
 * name, the description, time and skill parsed from the HTML info, and an image loaded through
 * Glide into a HomeImageView. onBindViewHolder resolves bare image paths against the base URL
 * stored in AppPrefs. Row taps go to the IngredientCheckListener as the bound position.
 */
package com.peldalix.cake.cooking.adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.peldalix.cake.cooking.R
import com.peldalix.cake.cooking.custom.HomeImageView
import com.peldalix.cake.cooking.custom.IngredientCheckListener
import com.peldalix.cake.cooking.custom.RowHolder
import com.peldalix.cake.cooking.model.Recipe
import com.peldalix.cake.cooking.utils.AppPrefs
import org.jsoup.Jsoup

class RecipeAdapter(
    private val mActivity: Activity,
    private val recipes: List<Recipe>?,
    val customAdapterListener: IngredientCheckListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Placeholder and error both use ic_no_image, so a slow load and a failed load look the same.
     */
    private val options = RequestOptions().placeholder(R.drawable.ic_no_image)
                                .error(R.drawable.ic_no_image)

    /**
     * A null list counts as zero rows, so no bind runs for it.
     */
    override fun getItemCount(): Int = recipes?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_home, parent, false)
        // RowHolder is returned as the generic ViewHolder; binding only touches its itemView.
        return RowHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // For a null entry the recycled row keeps its previous content, and only the click
        // listener is set again.
        val item = recipes?.get(position)
        if (item != null) {
            val name = item.name ?: ""
            holder.itemView.findViewById<TextView>(R.id.tvName).text = name

            // Time and skill are filled from info when it has content, and cleared when it has
            // none. Both come from the same parsed info.
            if(!item.info.isNullOrEmpty()){
                val doc = Jsoup.parse(item.info)
                // Jsoup joins the text of all matching elements, and trim drops whitespace left
                // around it by the markup.
                val time = doc.getElementsByClass("teaser-item__info-item teaser-item__info-item--total-time").text()
                holder.itemView.findViewById<TextView>(R.id.tvTime).text = time.trim()

                val skill = doc.getElementsByClass("teaser-item__info-item teaser-item__info-item--skill-level").text()
                holder.itemView.findViewById<TextView>(R.id.tvSkill).text = skill.trim()
            } else {
                holder.itemView.findViewById<TextView>(R.id.tvTime).text = ""
                holder.itemView.findViewById<TextView>(R.id.tvSkill).text = ""
            }

            val des = item.des ?: ""
            holder.itemView.findViewById<TextView>(R.id.tvDescription).text = des

            val image = item.image
            // A null or empty image loads the placeholder drawable directly, which also clears any
            // picture left on a recycled row.
            when(image.isNullOrEmpty()) {
                true -> {
                    Glide.with(mActivity).applyDefaultRequestOptions(options).load(R.drawable.ic_no_image).into(holder.itemView.findViewById<HomeImageView>(R.id.imvRecipe))
                }
                else -> {
                    // Absolute links are used as they are; bare paths get the stored base URL
                    val url = when {
                        image!!.startsWith("http") -> image
                        image.contains("www.") -> "https:$image"
                        else -> {
                            // The base URL is read from preferences on each bind, so a changed
                            // value applies to rows bound after the change.
                            val baseUrl = AppPrefs.readString(mActivity, AppPrefs.baseUrlKey())
                            "$baseUrl$image"
                        }
                    }
                    Glide.with(mActivity).applyDefaultRequestOptions(options).load(url).into(holder.itemView.findViewById<HomeImageView>(R.id.imvRecipe))
                }
            }
        }
        // The listener receives the position passed to this bind call rather than the item itself.
        holder.itemView.setOnClickListener {
            customAdapterListener.onItemClick(position)
        }
    }
}
