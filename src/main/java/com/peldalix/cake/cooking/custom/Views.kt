package com.peldalix.cake.cooking.custom

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar

class RecipeImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs)

class HomeImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs)

class RowHolder(view: View) : RecyclerView.ViewHolder(view)

/**
 * An overlay with a spinner that covers the screen and takes its taps while a request runs.
 */
class LoadingDialog(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    init {
        isClickable = true
        addView(ProgressBar(context), LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }
}

/**
 * Calls onLoadMore once the last row is scrolled into view, once for each length of the list.
 */
open class EndlessScrollListener : RecyclerView.OnScrollListener() {
    private var calledAt = -1

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val manager = recyclerView.layoutManager as LinearLayoutManager
        val count = manager.itemCount
        if (dy > 0 && count != calledAt && manager.findLastVisibleItemPosition() >= count - 1) {
            calledAt = count
            onLoadMore()
        }
    }

    open fun onLoadMore() {}
}
