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
 * Calls onLoadMore each time a downward scroll brings the last row into view.
 */
open class EndlessScrollListener : RecyclerView.OnScrollListener() {
    private var atEnd = false

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val manager = recyclerView.layoutManager as LinearLayoutManager
        val wasAtEnd = atEnd
        atEnd = manager.findLastVisibleItemPosition() >= manager.itemCount - 1
        if (dy > 0 && atEnd && !wasAtEnd) {
            onLoadMore()
        }
    }

    open fun onLoadMore() {}
}
