/*
 * Binds a possibly null list of Detail items into rows inflated from row_fav_item. Each row shows
 * the name, the description, an image loaded through Glide, time and skill text pulled from the
 * item's HTML info, and a delete area shown only in edit mode. RecyclerView asks getItemCount for
 * the size, inflates rows in onCreateViewHolder and fills them per position in onBindViewHolder.
 * Row taps and delete taps go to the DetailClickListener with the bound position, so the caller
 * owns the list and any removal from it.
 */
package com.peldalix.cake.cooking.adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.peldalix.cake.cooking.R
import com.peldalix.cake.cooking.custom.DetailClickListener
import com.peldalix.cake.cooking.custom.RecipeImageView
import com.peldalix.cake.cooking.custom.RowHolder
import com.peldalix.cake.cooking.model.Detail
import com.peldalix.cake.cooking.utils.AppPrefs
import org.jsoup.Jsoup

/**
 * A null details list is treated as empty, both for the row count and when binding.
 */
class DetailAdapter(
    private val mActivity: Activity,
    private val details: List<Detail>?,
    val customAdapterListener: DetailClickListener) : RecyclerView.Adapter<RowHolder>() {

    /**
     * Every image load uses these options, so a slow or failing image shows ic_no_image instead of
     * leftover content from a recycled row.
     */
    private val options = RequestOptions().placeholder(R.drawable.ic_no_image)
        .error(R.drawable.ic_no_image)

    override fun getItemCount(): Int = details?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_fav_item, parent, false)
        return RowHolder(view)
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        // For a null entry the row keeps whatever the recycled view last showed, but the click
        // listeners below are still attached.
        val item = details?.get(position)
        if (item != null) {
            val name = item.name ?: ""
            holder.itemView.findViewById<TextView>(R.id.tvName).text = name
            val des = item.des ?: ""
            holder.itemView.findViewById<TextView>(R.id.tvDesc).text = des
            val image = item.image
            // With a null or empty image the placeholder drawable itself is loaded, which also
            // replaces any picture a recycled row was showing.
            when(image.isNullOrEmpty()) {
                true -> {
                    Glide.with(mActivity).applyDefaultRequestOptions(options).load(R.drawable.ic_no_image).into(holder.itemView.findViewById<RecipeImageView>(R.id.imv_recipes))
                }
                else -> {
                    // Absolute links are used as they are; bare paths get the stored base URL
                    val url = when {
                        image!!.startsWith("http") -> image
                        image.contains("www.") -> "https:$image"
                        else -> {
                            val baseUrl = AppPrefs.readString(mActivity, AppPrefs.baseUrlKey())
                            "$baseUrl$image"
                        }
                    }
                    Glide.with(mActivity).applyDefaultRequestOptions(options).load(url).into(holder.itemView.findViewById<RecipeImageView>(R.id.imv_recipes))
                }
            }
            // Info is parsed as HTML, and the text of the total-time and skill-level teaser
            // elements is read from it. Empty info clears both fields, so a recycled row does not
            // keep old values.
            if(!item.info.isNullOrEmpty()) {
                val doc = Jsoup.parse(item.info)
                val time = doc.getElementsByClass("teaser-item__info-item teaser-item__info-item--total-time").text()
                holder.itemView.findViewById<TextView>(R.id.tvTime).text = time.trim()
                val skill = doc.getElementsByClass("teaser-item__info-item teaser-item__info-item--skill-level").text()
                holder.itemView.findViewById<TextView>(R.id.tvSkill).text = skill.trim()
            } else {
                holder.itemView.findViewById<TextView>(R.id.tvTime).text = ""
                holder.itemView.findViewById<TextView>(R.id.tvSkill).text = ""
            }

            // edit has to be set on every item, because the non-null assertion throws when it is
            // null. True shows the delete area and false removes it from the layout.
            if(item.edit!!) {
                holder.itemView.findViewById<RelativeLayout>(R.id.rlDelete).visibility = View.VISIBLE
            }
            else {
                holder.itemView.findViewById<RelativeLayout>(R.id.rlDelete).visibility = View.GONE
            }
        }
        // Both listeners report the position passed to this bind call, and the listener decides
        // what an item tap and a delete tap do.
        holder.itemView.setOnClickListener {
            customAdapterListener.onItemClick(position)
        }
        holder.itemView.findViewById<RelativeLayout>(R.id.rlDelete).setOnClickListener{
            customAdapterListener.onDeleteClick(position)
        }
    }
}
