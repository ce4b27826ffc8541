/*
 * Runs a paged recipe search. Pressing the keyboard's search action resets the list and requests
 * the first page for the trimmed keyword. Scrolling to the end requests the next page while the
 * last response reported more results. Responses are parsed into the shared recipes list, which
 * the RecyclerView adapter reads directly, so each change to that list is followed by
 * notifyDataSetChanged. keyword, offset and hasMore carry the search state between the editor
 * action, the scroll listener, the retry button and the request callbacks, and a failed page shows
 * the error panel only when nothing is loaded yet.
 */
package com.peldalix.cake.cooking.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.peldalix.cake.cooking.BaseActivity
import com.peldalix.cake.cooking.MyAppication
import com.peldalix.cake.cooking.R
import com.peldalix.cake.cooking.ResourceIds
import com.peldalix.cake.cooking.adapter.RecipeAdapter2
import com.peldalix.cake.cooking.custom.EndlessScrollListener
import com.peldalix.cake.cooking.custom.IngredientCheckListener
import com.peldalix.cake.cooking.custom.LoadingDialog
import com.peldalix.cake.cooking.data.DataRepository
import com.peldalix.cake.cooking.model.ListSearchRecipeModel
import com.peldalix.cake.cooking.model.Recipe
import com.peldalix.cake.cooking.utils.AppUtils
import com.peldalix.cake.cooking.utils.ArgumentKeys
import com.bumptech.glide.Glide

class SearchActivity : BaseActivity() {
    /**
     * True when the last parsed response reported a total larger than the number of recipes held;
     * load-more sends nothing while it is false.
     */
    private var hasMore: Boolean = false
    /**
     * Backing list handed to RecipeAdapter2, cleared on a new search and appended to by each
     * successful page.
     */
    private val recipes: ArrayList<Recipe> = ArrayList()
    /**
     * Index of the first item requested next: 0 for a new search, then raised by pageSize on each
     * load-more and lowered again when that page fails.
     */
    private var offset = 0
    /**
     * Page size sent with every search request, and also the step by which offset moves.
     */
    private val pageSize = 20
    /**
     * Trimmed text of the last submitted search, reused by load-more and retry.
     */
    private var keyword = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        val mToolbar = findViewById<Toolbar>(ResourceIds.ViewIds.mToolbarSearch)
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        setupViews()

    }

    private fun setupViews() {
        // Loads the animated loading image from the app assets with Glide.
        Glide.with(this).load("file:///android_asset/images/ic_loading.gif").into(findViewById<ImageView>(ResourceIds.ViewIds.imvLoading))
        val mSwipeRefreshLayout = findViewById<SwipeRefreshLayout>(ResourceIds.ViewIds.mSwipeRefreshLayout)
        // Pull-to-refresh is switched off here, and the request callbacks still reset isRefreshing
        // to false.
        mSwipeRefreshLayout.isRefreshing = false
        mSwipeRefreshLayout.isEnabled = false
        val recyclerView = findViewById<RecyclerView>(ResourceIds.ViewIds.mRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        ViewCompat.setNestedScrollingEnabled(recyclerView, false)
        // The adapter gets this same recipes list, so it sees every later clear and addAll once
        // notified.
        recyclerView.adapter = RecipeAdapter2(this, recipes, object : IngredientCheckListener {
            override fun onItemClick(position: Int) {
                // Opening a recipe goes through the application's execute callback: only onReady
                // starts RecipeDetailActivity with the tapped recipe's id, while a null
                // application or onFailure leaves the screen as it is.
                val appication = MyAppication.AppHolder.getInstance()
                if (appication != null) {
                    appication.execute(object : MyAppication.Callback {
                        override fun onReady() {
                            val intent = Intent(this@SearchActivity, RecipeDetailActivity::class.java)
                            intent.putExtra(ArgumentKeys.Keys.recipeIdKey(), recipes[position].id)
                            startActivity(intent)
                        }

                        override fun onFailure() {

                        }

                    })
                } }
        })
        recyclerView.addOnScrollListener(object : EndlessScrollListener() {
            override fun onLoadMore() {
                super.onLoadMore()
                // Each page moves offset by pageSize, e.g. 0, 20, 40; with a total of 45 the third
                // page brings the list to 45, hasMore turns false and scrolling sends no more
                // requests.
                if (hasMore) {
                    offset += pageSize
                    sendRequest(DataRepository.getInstance(this@SearchActivity).ingeredientSearch(keyword, pageSize, offset), false)
                    // The bottom loading row is shown once the request is sent and hidden again by
                    // both the success and error callbacks.
                    findViewById<LinearLayout>(ResourceIds.ViewIds.layoutLoading).visibility = View.VISIBLE
                }
            }
        })
        findViewById<EditText>(ResourceIds.ViewIds.edtInputSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {


            }

            // The clear-text icon is visible only while the field holds text.
            override fun afterTextChanged(s: Editable) {
                if (s.isEmpty()) {
                    findViewById<ImageView>(ResourceIds.ViewIds.imvClearText).visibility = View.INVISIBLE
                } else {
                    findViewById<ImageView>(ResourceIds.ViewIds.imvClearText).visibility = View.VISIBLE
                }
            }
        })

        findViewById<EditText>(ResourceIds.ViewIds.edtInputSearch).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // A new search starts from offset 0 with an empty list, and the adapter is told at
                // once so old results vanish before the response arrives.
                offset = 0
                recipes.clear()
                findViewById<RecyclerView>(ResourceIds.ViewIds.mRecyclerView).adapter?.notifyDataSetChanged()
                val text = findViewById<EditText>(ResourceIds.ViewIds.edtInputSearch).text.toString()
                // Trimming keeps leading and trailing spaces out of the request; an all-blank
                // input is sent as an empty keyword.
                keyword = text.trim()
                sendRequest(DataRepository.getInstance(this@SearchActivity).ingeredientSearch(keyword, pageSize, offset), true)
                hideKeyboard()
                // Returning true consumes the search action; other editor actions are left to
                // default handling.
                true
            } else false
        }
        findViewById<Button>(ResourceIds.ViewIds.btnRetry).setOnClickListener(this)
        findViewById<ImageView>(ResourceIds.ViewIds.imvClearText).setOnClickListener(this)
        findViewById<TextView>(ResourceIds.ViewIds.tvClose).setOnClickListener(this)
        onViewsReady()
    }

    override fun onRequestStart(url: String) {
        super.onRequestStart(url)
        // The full-screen loading dialog shows at each request start and is hidden in both result
        // callbacks.
        findViewById<LoadingDialog>(ResourceIds.ViewIds.loadingDialog).visibility = View.VISIBLE
    }

    override fun onRequestSuccess(url: String, data: String) {
        super.onRequestSuccess(url, data)
        try {
            // Gson maps the body onto ListSearchRecipeModel; if the body is null or malformed, or
            // lacks list or toTal, the exception is caught, nothing is added, and the empty-state
            // check below still runs.
            val model = com.google.gson.Gson().fromJson(data, ListSearchRecipeModel::class.java)
            recipes.addAll(model?.list!!)

            // Compares the server's total with all recipes held across pages, not only this page's
            // count.
            hasMore = model?.toTal!! > recipes.size
            AppUtils.Logger.log("isLoadmore : ${model?.toTal!!} - ${recipes.size}")
            findViewById<RecyclerView>(ResourceIds.ViewIds.mRecyclerView).adapter?.notifyDataSetChanged()

        } catch (e: Exception) {
        }
        // The no-recipe message appears only when the list is still empty after this response, so
        // an empty later page leaves earlier results visible.
        if (recipes.isEmpty()) {
            findViewById<RelativeLayout>(ResourceIds.ViewIds.layout_error).visibility = View.VISIBLE
            findViewById<TextView>(ResourceIds.ViewIds.tvErrorMessage).text = getString(R.string.message_no_recipe_found)

        } else {
            findViewById<RelativeLayout>(ResourceIds.ViewIds.layout_error).visibility = View.GONE
        }
        findViewById<LinearLayout>(ResourceIds.ViewIds.layoutLoading).visibility = View.GONE
        findViewById<LoadingDialog>(ResourceIds.ViewIds.loadingDialog).visibility = View.GONE
        findViewById<RecyclerView>(ResourceIds.ViewIds.mRecyclerView).adapter?.notifyDataSetChanged()
        findViewById<SwipeRefreshLayout>(ResourceIds.ViewIds.mSwipeRefreshLayout).isRefreshing = false
    }

    override fun onRequestError(url: String, errorMessage: String, statusCode: Int) {
        super.onRequestError(url, errorMessage, statusCode)
        findViewById<LinearLayout>(ResourceIds.ViewIds.layoutLoading).visibility = View.GONE
        findViewById<LoadingDialog>(ResourceIds.ViewIds.loadingDialog).visibility = View.GONE
        findViewById<SwipeRefreshLayout>(ResourceIds.ViewIds.mSwipeRefreshLayout).isRefreshing = false
        if (recipes.isEmpty()) {
            findViewById<RelativeLayout>(ResourceIds.ViewIds.layout_error).visibility = View.VISIBLE
            // A 404 shows the server's own error message; any other status shows the generic
            // no-recipe text.
            findViewById<TextView>(ResourceIds.ViewIds.tvErrorMessage).text = if (statusCode == 404)
                errorMessage else getString(R.string.message_no_recipe_found)
        } else {
            findViewById<RelativeLayout>(ResourceIds.ViewIds.layout_error).visibility = View.GONE
            // With results already shown, the failed request was a load-more, so offset steps back
            // one page and the next scroll asks for the same page again, e.g. 20 back to 0 and
            // then 20 again.
            offset -= pageSize
        }
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.btnRetry -> {
                // Retry reuses the current keyword and offset. It shows only while nothing is
                // loaded, and a failed load-more is asked for again by the next scroll.
                sendRequest(DataRepository.getInstance(this).ingeredientSearch(keyword, pageSize, offset), true)
            }
            R.id.imvClearText -> {
                findViewById<EditText>(ResourceIds.ViewIds.edtInputSearch).setText("")
            }
            R.id.tvClose -> {
                onBackPressed()
            }
        }
    }
}
