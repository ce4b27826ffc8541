// Stand-in for the outside sectioned RecyclerView adapter library (not served): a list of
// sections, each a header, its items and an optional footer, shown one after another.
package io.github.luizgrp.sectionedrecyclerviewadapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

abstract class Section(val headerLayout: Int, val itemLayout: Int, val footerLayout: Int) {
    abstract fun getContentItemsTotal(): Int

    open fun hasFooter() = false

    abstract fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder)

    abstract fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int)

    open fun onBindFooterViewHolder(holder: RecyclerView.ViewHolder) {}

    /**
     * Every section counts a header row here; the library counts one only when a section has a
     * header, and counts none for a section that is not visible.
     */
    internal fun size() = 1 + getContentItemsTotal() + if (hasFooter()) 1 else 0
}

/**
 * The view type of a row is the layout it is made from.
 */
class SectionedRecyclerViewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val sections = ArrayList<Section>()

    fun addSection(section: Section) {
        sections.add(section)
    }

    fun removeAllSections() {
        sections.clear()
    }

    override fun getItemCount() = sections.sumOf { it.size() }

    /** The section at a position, and the position within it (0 is the header). */
    private fun locate(position: Int): Pair<Section, Int> {
        var rest = position
        for (section in sections) {
            if (rest < section.size()) return Pair(section, rest)
            rest -= section.size()
        }
        throw IndexOutOfBoundsException("position $position")
    }

    override fun getItemViewType(position: Int): Int {
        val (section, index) = locate(position)
        return when {
            index == 0 -> section.headerLayout
            index <= section.getContentItemsTotal() -> section.itemLayout
            else -> section.footerLayout
        }
    }

    /**
     * Every row gets a bare holder here; the library asks the section to build its header, item
     * and footer holders from the inflated view.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val (section, index) = locate(position)
        when {
            index == 0 -> section.onBindHeaderViewHolder(holder)
            index <= section.getContentItemsTotal() -> section.onBindItemViewHolder(holder, index - 1)
            else -> section.onBindFooterViewHolder(holder)
        }
    }
}
