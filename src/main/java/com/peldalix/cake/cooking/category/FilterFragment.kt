/*
 * Loads the recipe categories, shows each one as a section of selectable recipes, and turns the
 * chosen recipes and a calorie range into a filter request for the main activity. setupViews runs
 * from onViewCreated. It builds the list and range bar, then sends the categories request. The
 * inherited onRequestStart, onRequestSuccess and onRequestError callbacks then show or hide the
 * loading and error views. The categories field is filled by the success callback and read later
 * by the filter click. Every handler looks up views through view!!, so it needs the fragment's
 * view to exist.
 */
package com.peldalix.cake.cooking.category

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import android.os.Bundle
import android.support.v4.view.ViewCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.appyvet.materialrangebar.RangeBar
import com.peldalix.cake.cooking.BaseActivity
import com.peldalix.cake.cooking.BaseFragment
import com.peldalix.cake.cooking.R
import com.peldalix.cake.cooking.activity.MainActivity
import com.peldalix.cake.cooking.adapter.CategoryRow
import com.peldalix.cake.cooking.custom.CategoryListener
import com.peldalix.cake.cooking.custom.ConfirmDialog
import com.peldalix.cake.cooking.custom.LoadingDialog
import com.peldalix.cake.cooking.data.DataRepository
import com.peldalix.cake.cooking.model.Category
import com.peldalix.cake.cooking.model.Recipe
import com.peldalix.cake.cooking.utils.AppUtils
import com.peldalix.cake.cooking.utils.ArgumentKeys
import com.bumptech.glide.Glide
import com.google.gson.Gson

class FilterFragment : BaseFragment() {

    companion object Factory {
        fun create(): FilterFragment = FilterFragment()
    }

    private var rootView: View? = null
    /**
     * Created in setupViews, so any sections added before that call are skipped by the safe calls.
     * Each section it holds is a CategoryRow.
     */
    private var adapter: SectionedRecyclerViewAdapter? = null
    /**
     * Tracks whether the calorie panel is hidden. It starts false, which matches the minus icon
     * set in setupViews.
     */
    private var collapsed = false
    /**
     * Replaced as a whole on each successful response. The filter click gathers its recipes from
     * this list.
     */
    private var categories: ArrayList<Category> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_filter, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    override fun onRequestSuccess(url: String, data: String) {
        super.onRequestSuccess(url, data)

        // Any exception while parsing the response or building the sections lands in the catch.
        // That branch shows the same generic error as an empty list.
        try {
            val listType = CategoryListType().type
            categories = Gson().fromJson<ArrayList<Category>>(data, listType)

            // Clears the old sections first, so a retry does not add the same categories twice.
            adapter?.removeAllSections()
            if (!categories.isEmpty()) {
                view!!.findViewById<RelativeLayout>(R.id.layout_error).visibility = View.GONE
                for (category in categories) {
                    // Each listener flips a flag on the model object and then refreshes the whole
                    // adapter. The rows therefore redraw from the changed select, expand or
                    // showMore state.
                    adapter?.addSection(CategoryRow(activity as BaseActivity, category, object : CategoryListener {
                        override fun onRecipeSelect(recipe: Recipe?) {
                            recipe?.select = !recipe?.select!!
                            adapter?.notifyDataSetChanged()
                        }

                        override fun onExpandClick(category: Category?) {
                            category?.expand = !category?.expand!!
                            adapter?.notifyDataSetChanged()
                        }

                        override fun onShowMoreClick(category: Category?) {
                            category?.showMore = !category?.showMore!!
                            adapter?.notifyDataSetChanged()
                        }
                    }))
                }
            } else {
                view!!.findViewById<RelativeLayout>(R.id.layout_error).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tvErrorMessage).text = getString(R.string.message_get_category_error)
            }
        } catch (ex: Exception) {
            view!!.findViewById<RelativeLayout>(R.id.layout_error).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvErrorMessage).text = getString(R.string.message_get_category_error)
        }

        // Runs after the try/catch, so the loading indicator is hidden whether parsing worked or
        // failed.
        val loadingDialog = view!!.findViewById<LoadingDialog>(R.id.loadingDialog)
        loadingDialog.visibility = View.GONE

        val mRecyclerView = view!!.findViewById<RecyclerView>(R.id.mRecyclerView)
        // This is the same adapter as the field above, since setupViews assigned it to the list.
        mRecyclerView.adapter?.notifyDataSetChanged()
    }

    override fun onRequestError(url: String, errorMessage: String, errorCode: Int) {
        super.onRequestError(url, errorMessage, errorCode)

        view!!.findViewById<LoadingDialog>(R.id.loadingDialog).visibility = View.GONE

        view!!.findViewById<RelativeLayout>(R.id.layout_error).visibility = View.VISIBLE
        // Only a 404 shows the server's own message. Every other code shows the generic category
        // error.
        if (errorCode == 404) {
            view!!.findViewById<TextView>(R.id.tvErrorMessage).text = errorMessage
        } else {
            view!!.findViewById<TextView>(R.id.tvErrorMessage).text = getString(R.string.message_get_category_error)
        }
    }

    override fun onRequestStart(url: String) {
        super.onRequestStart(url)

        view!!.findViewById<LoadingDialog>(R.id.loadingDialog).visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun setupViews() {
        // Plays the loading GIF from the app assets in the loading view.
        Glide.with(this).load("file:///android_asset/images/ic_loading.gif").into(view!!.findViewById<ImageView>(R.id.imvLoading))

        view!!.findViewById<ImageView>(R.id.imvCollapseCalo).setImageResource(R.drawable.ic_tru)

        val mSwipeRefreshLayout = view!!.findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)
        // Pull-to-refresh is turned off, so the retry button is the only way to fetch the
        // categories again.
        mSwipeRefreshLayout.isRefreshing = false
        mSwipeRefreshLayout.isEnabled = false

        val mRecyclerView = view!!.findViewById<RecyclerView>(R.id.mRecyclerView)
        mRecyclerView.layoutManager = LinearLayoutManager(activity)
        adapter = SectionedRecyclerViewAdapter()
        // Turns off nested scrolling for the list, which sits inside a larger scrolling layout.
        ViewCompat.setNestedScrollingEnabled(mRecyclerView, false)
        mRecyclerView.adapter = adapter

        // Copies the pin values into the min and max text views. The filter click later reads
        // those views as the calorie bounds.
        view!!.findViewById<RangeBar>(R.id.rangeBar).setOnRangeBarChangeListener { rangeBar, leftPinIndex, rightPinIndex, leftPinValue, rightPinValue ->
            view!!.findViewById<TextView>(R.id.tvCaloMin).text = leftPinValue
            view!!.findViewById<TextView>(R.id.tvCaloMax).text = rightPinValue
        }

        // The request is sent on every view creation. Its result comes back through the request
        // callbacks above.
        sendRequest(DataRepository.getInstance(activity as BaseActivity).getCategories(), true)

        // The fragment itself is the click listener for all three views, and onClick tells them
        // apart by id.
        view!!.findViewById<Button>(R.id.btnRetry).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.imvCollapseCalo).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tvFilter).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when {
            // Repeats the same categories request as setupViews.
            v.id == R.id.btnRetry ->
                sendRequest(DataRepository.getInstance(activity as BaseActivity).getCategories(), true)
            // Each click flips collapsed, then swaps the plus/minus icon and hides or shows the
            // calorie panel to match.
            v.id == R.id.imvCollapseCalo -> {
                collapsed = !collapsed
                if (collapsed) {
                    view!!.findViewById<ImageView>(R.id.imvCollapseCalo).setImageResource(R.drawable.ic_cong)
                    view!!.findViewById<RelativeLayout>(R.id.rlCalo).visibility = View.GONE
                } else {
                    view!!.findViewById<ImageView>(R.id.imvCollapseCalo).setImageResource(R.drawable.ic_tru)
                    view!!.findViewById<RelativeLayout>(R.id.rlCalo).visibility = View.VISIBLE
                }
            }
        // Filter clicked
            v.id == R.id.tvFilter -> {
                val lstRecipe = ArrayList<Recipe>()

                // Merges whatever each category's listSearch returns into one list.
                for (category in categories) {
                    lstRecipe.addAll(category.listSearch())
                }

                // If no recipe came back, a dialog asks the user to pick something instead of
                // moving on.
                if (lstRecipe.isEmpty()) {
                    ConfirmDialog.newInstance("", getString(R.string.message_select_filter), getString(R.string.title_close), "").show(
                        fragmentManager, "dialog")
                } else {
                    val filterIds = lstRecipe.map { it.id }
                    AppUtils.Logger.log("filterIds : $filterIds")

                    // The ids are passed as the list's string form; for example, ids 3 and 7
                    // become "[3, 7]". The calorie bounds go in as trimmed text, then the activity
                    // opens the filter results screen.
                    val bundle = Bundle()
                    bundle.putString(ArgumentKeys.filterIdsKey(), filterIds.toString())
                    bundle.putString(ArgumentKeys.caloMaxKey(), view!!.findViewById<TextView>(R.id.tvCaloMax).text.toString().trim())
                    bundle.putString(ArgumentKeys.caloMinKey(), view!!.findViewById<TextView>(R.id.tvCaloMin).text.toString().trim())
                    (activity as MainActivity).showFragment(2, bundle, getString(R.string.action_filters))
                }
            }
        }
    }
}
