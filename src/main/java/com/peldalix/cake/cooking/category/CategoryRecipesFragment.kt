/*
 * Shows the recipes that match the filter ids and calorie range passed in the fragment arguments,
 * loaded 20 at a time into a list. setupViews reads the arguments, attaches an adapter that reads
 * the shared recipes list, and sends the first request. An endless-scroll listener then asks for
 * further pages. The base fragment's request callbacks append results, switch the loading
 * indicators and the error layout, and step the offset back when a later page fails. Because
 * offset, hasMore and recipes are shared between the scroll listener and these callbacks, every
 * page depends on the state left by the response before it.
 */
package com.peldalix.cake.cooking.category

import android.content.Intent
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
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.peldalix.cake.cooking.BaseActivity
import com.peldalix.cake.cooking.BaseFragment
import com.peldalix.cake.cooking.MyAppication
import com.peldalix.cake.cooking.R
import com.peldalix.cake.cooking.activity.MainActivity
import com.peldalix.cake.cooking.activity.RecipeDetailActivity
import com.peldalix.cake.cooking.adapter.RecipeAdapter2
import com.peldalix.cake.cooking.custom.EndlessScrollListener
import com.peldalix.cake.cooking.custom.IngredientCheckListener
import com.peldalix.cake.cooking.custom.LoadingDialog
import com.peldalix.cake.cooking.data.DataRepository
import com.peldalix.cake.cooking.model.ListRecipeModel
import com.peldalix.cake.cooking.model.Recipe
import com.peldalix.cake.cooking.utils.ArgumentKeys
import com.peldalix.cake.cooking.utils.AppUtils.Logger
import com.bumptech.glide.Glide
import com.google.gson.Gson

class CategoryRecipesFragment : BaseFragment() {
    private lateinit var rootView: View
    private var listModel: ListRecipeModel? = null
    /**
     * Item offset sent with each request, not a page number; it goes 0, 20, 40 as pages are
     * requested, and back by one page when a later page fails.
     */
    private var offset: Int = 0
    /**
     * Stays false until a response with a total has been parsed, so load-more requests nothing
     * before the first page arrives.
     */
    private var hasMore: Boolean = false
    /**
     * This same list object is handed to RecipeAdapter2, so it is only changed in place; clicks
     * also index into it by adapter position.
     */
    private var recipes: ArrayList<Recipe> = ArrayList()
    private var filterIds: String = ""
    /**
     * These defaults are replaced by the argument values in setupViews; every request passes the
     * maximum before the minimum.
     */
    private var caloMin: String = "0"
    private var caloMax = "1000"
    /**
     * Serves both as the number of items asked for and as the step by which offset moves.
     */
    private val pageSize = 20
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_recipes_of_category, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    /**
     * Each page is appended to recipes rather than replacing it.
     */
    override fun onRequestSuccess(url: String, data: String) {
        super.onRequestSuccess(url, data)

        try {
            listModel = Gson().fromJson(data, ListRecipeModel::class.java)
            // If list is null, the `!!` throws before hasMore is touched; if only toTal is null,
            // the rows are kept and hasMore keeps its old value.
            recipes.addAll(listModel?.list!!)
            // With a total of 45, hasMore is true after the first two pages (40 loaded) and false
            // after the third (45 loaded).
            hasMore = listModel?.toTal!! > recipes.size
            rootView.findViewById<RecyclerView>(R.id.mRecyclerView).adapter?.notifyDataSetChanged()
        } catch (ex: Exception) {
            // an unreadable response leaves the list as it is
        }

        // This check also runs after a parse failure, so an unreadable first page shows the
        // no-recipe message.
        if (recipes.isEmpty()) {
            rootView.findViewById<RelativeLayout>(R.id.layout_error).visibility = View.VISIBLE
            rootView.findViewById<TextView>(R.id.tvErrorMessage).text = getString(R.string.message_no_recipe_found)
        } else {
            rootView.findViewById<RelativeLayout>(R.id.layout_error).visibility = View.GONE
        }

        // Both the bottom load-more bar and the full-screen dialog are hidden, whichever of them
        // this request showed.
        rootView.findViewById<LinearLayout>(R.id.layoutLoading).visibility = View.GONE
        rootView.findViewById<LoadingDialog>(R.id.loadingDialog).visibility = View.GONE

        rootView.findViewById<RecyclerView>(R.id.mRecyclerView).adapter?.notifyDataSetChanged()
        rootView.findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing = false
    }

    override fun onRequestError(url: String, errorMessage: String, statusCode: Int) {
        super.onRequestError(url, errorMessage, statusCode)
        rootView.findViewById<LinearLayout>(R.id.layoutLoading).visibility = View.GONE
        rootView.findViewById<LoadingDialog>(R.id.loadingDialog).visibility = View.GONE
        rootView.findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing = false

        // A failed later page keeps the recipes already on screen instead of showing the error
        // layout, and the next load-more asks for that page again.
        if (recipes.isEmpty()) {
            rootView.findViewById<RelativeLayout>(R.id.layout_error).visibility = View.VISIBLE
            // A 404 shows the error text passed to this method; every other status shows the
            // generic no-recipe message.
            rootView.findViewById<TextView>(R.id.tvErrorMessage).text = if (statusCode == 404) errorMessage else getString(R.string.message_no_recipe_found)
        } else {
            rootView.findViewById<RelativeLayout>(R.id.layout_error).visibility = View.GONE
            offset -= pageSize
        }
    }

    override fun onRequestStart(url: String) {
        super.onRequestStart(url)
        // Shows the full-screen dialog whenever the base class reports that a request has started.
        rootView.findViewById<LoadingDialog>(R.id.loadingDialog).visibility = View.VISIBLE
    }

    fun setupViews() {
        // The arguments must carry all three keys, otherwise the `!!` throws here.
        filterIds = arguments?.getString(ArgumentKeys.filterIdsKey())!!
        caloMin = arguments?.getString(ArgumentKeys.caloMinKey())!!
        caloMax = arguments?.getString(ArgumentKeys.caloMaxKey())!!

        rootView.findViewById<TextView>(R.id.tvTitle).text = getString(R.string.action_filters)

        Glide.with(this).load("file:///android_asset/images/ic_loading.gif").into(rootView.findViewById<ImageView>(R.id.imvLoading))
        rootView.findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing = false
        // The swipe layout is disabled, so it cannot start a refresh; the callbacks only set its
        // refreshing state back to false.
        rootView.findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isEnabled = false
        rootView.findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(activity)
        // With nested scrolling off, the list does not pass its scrolling on to a nested-scrolling
        // parent.
        ViewCompat.setNestedScrollingEnabled(rootView.findViewById<RecyclerView>(R.id.mRecyclerView), false)
        rootView.findViewById<RecyclerView>(R.id.mRecyclerView).adapter = RecipeAdapter2(activity as BaseActivity, recipes, object : IngredientCheckListener {
            override fun onItemClick(position: Int) {
                // The detail screen opens only from onReady; onFailure is empty, and a null
                // instance skips the call, so the tap then does nothing.
                MyAppication.AppHolder.getInstance()?.execute(object : MyAppication.Callback {
                    override fun onReady() {
                        val recipeIntent = Intent(activity, RecipeDetailActivity::class.java)
                        // The recipe is looked up by adapter position in the shared list, and only
                        // its id is sent to the detail activity.
                        recipeIntent.putExtra(ArgumentKeys.Keys.recipeIdKey(), recipes[position].id)
                        startActivity(recipeIntent)
                    }

                    override fun onFailure() {

                    }
                })
            }
        })
        rootView.findViewById<RecyclerView>(R.id.mRecyclerView).addOnScrollListener(object : EndlessScrollListener() {
            override fun onLoadMore() {
                super.onLoadMore()
                Logger.log("addOnScrollListener : $hasMore")
                if (hasMore) {
                    // the offset moves one page ahead before the next page is requested
                    offset += pageSize
                    sendRequest(DataRepository.getInstance(activity as BaseActivity)
                            .recipes(filterIds, caloMax, caloMin, pageSize, offset), false)
                    rootView.findViewById<LinearLayout>(R.id.layoutLoading).visibility = View.VISIBLE
                }
            }
        })
        // The first page is requested with offset 0, before any scroll can change it.
        sendRequest(DataRepository.getInstance(activity as BaseActivity)
                .recipes(filterIds, caloMax, caloMin, pageSize, offset), true)
        // Both views use this fragment as their click listener, and onClick tells them apart by
        // view id.
        rootView.findViewById<Button>(R.id.btnRetry).setOnClickListener(this)
        rootView.findViewById<ImageView>(R.id.imvBack).setOnClickListener(this)
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.btnRetry -> {
                // Retry requests the current offset rather than starting again at 0. It shows only
                // while nothing is loaded; a failed later page is asked for again by the next scroll.
                sendRequest(DataRepository.getInstance(activity as BaseActivity)
                        .recipes(filterIds, caloMax, caloMin, pageSize, offset), true)
            }
            // Back is passed to the host activity, which is cast to MainActivity.
            R.id.imvBack -> {
                (activity as MainActivity).onBackPressed()
            }
        }
    }
}
