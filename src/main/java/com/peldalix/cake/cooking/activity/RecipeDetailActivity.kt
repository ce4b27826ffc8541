/*
 * Shows one recipe. initData reads the recipe id from the intent. A saved recipe is loaded from
 * favoriteStore; any other recipe is requested with sendRequest, whose onRequestStart,
 * onRequestSuccess and onRequestError callbacks toggle the loading view and turn the JSON reply
 * into a Detail. showDetail then fills the toolbar title, the ingredient list, the image, the info
 * fields and a WebView page built from an HTML asset. The ingredients list is shared by
 * showDetail, the IngredientAdapter and addToShoppingList. favoriteItem is set only in
 * onCreateOptionsMenu, so if initData runs first its icon calls are skipped and that method sets
 * the icon instead.
 */
package com.peldalix.cake.cooking.activity

import android.content.res.AssetManager
import android.os.Build
import android.os.Bundle
import android.support.v4.view.ViewCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.widget.TextView
import com.peldalix.cake.cooking.BaseActivity
import com.peldalix.cake.cooking.MyAppication
import com.peldalix.cake.cooking.R
import com.peldalix.cake.cooking.adapter.IngredientAdapter
import com.peldalix.cake.cooking.custom.AppEvents
import com.peldalix.cake.cooking.custom.ConfirmDialog
import com.peldalix.cake.cooking.custom.IngredientCheckListener
import com.peldalix.cake.cooking.model.Detail
import com.peldalix.cake.cooking.model.Ingredient
import com.peldalix.cake.cooking.model.ShoppingList
import com.peldalix.cake.cooking.data.DataRepository
import com.peldalix.cake.cooking.utils.AppPrefs
import com.peldalix.cake.cooking.utils.AppUtils
import com.peldalix.cake.cooking.utils.ArgumentKeys
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import kotlinx.android.synthetic.main.activity_recipe_detail.*
import org.json.JSONArray
import org.json.JSONObject
import org.jsoup.Jsoup
import org.jsoup.safety.Whitelist
import java.nio.charset.Charset

class RecipeDetailActivity : BaseActivity() {
    /**
     * Read from the intent extras in initData; several methods use recipeId!!, so the activity
     * throws if it was started without this extra.
     */
    private var recipeId: String? = null
    /**
     * Replaced by showDetail with the loaded detail's name, and written back into the toolbar
     * title whenever the favorite or unlock state changes.
     */
    private var recipeTitle: String? = ""
    private var detail: Detail? = null

    /**
     * These fields are filled one by one from the JSON reply in onRequestSuccess, then copied into
     * a new Detail.
     */
    private var remoteId: String? = null
    private var recipeName: String? = null
    private var imageUrl: String? = null
    private var descriptionText: String? = null
    private var infoText: String? = null
    private var ingredientText: String? = null
    private var ingredientList: String? = null
    private var methodText: String? = null
    private var timeDetail: String? = null
    private var nutritionText: String? = null
    private var favoriteItem: MenuItem? = null
    private var adView: AdView? = null
    /**
     * Builds up across the loop in onRequestSuccess as "__"-separated ingredient strings; it
     * becomes Detail.listTp, which showDetail splits on the same separator.
     */
    private var ingredientJoined: String? = ""

    /**
     * The same list object is handed to IngredientAdapter, so rows that showDetail appends show up
     * after notifyDataSetChanged, and the check flags the adapter sees are the ones
     * addToShoppingList reads.
     */
    private val ingredients = ArrayList<Ingredient>()

    fun getRecipeId(): String? {
        return recipeId
    }

    fun getRecipeTitle(): String? {
        return recipeTitle
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recipe_detail)
        val toolbar = mToolbar

        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        initData()
    }

    private fun initData() {
        // When the intent carries this flag, the rate counter read by handleToolbarClick is reset
        // to 0.
        val extraLoginApp = intent?.extras?.get(ArgumentKeys.Keys.extraFlag())
        if (extraLoginApp != null) {
            AppPrefs.writeInt(this@RecipeDetailActivity, AppPrefs.keyRateCount(), 0)
        }
        recipeId = intent?.extras?.getString(ArgumentKeys.Keys.recipeIdKey())
        // The !! throws if the application holder or its favoriteStore is null, not only if the id
        // is missing.
        val isFavorite = MyAppication.AppHolder.getInstance()?.favoriteStore?.isFavorite(recipeId!!)!!
        if (isFavorite) {
            // A saved recipe is shown straight from local storage with no network request; this
            // runs before the adapter is attached, which is why showDetail checks for a null
            // adapter.
            detail = MyAppication.AppHolder.getInstance()?.favoriteStore?.getFavorite(recipeId!!)
            showDetail(detail)
            updateAdsVisibility()
            favoriteItem?.setIcon(R.drawable.ic_close)
        } else {
            favoriteItem?.setIcon(R.drawable.ic_save)

            val recipeRepository = DataRepository.getInstance(this@RecipeDetailActivity)
            // A recipe that is not saved is fetched from the URL the repository builds for this
            // id; the reply arrives through onRequestSuccess or onRequestError.
            val url = recipeRepository.getRecipeUrl(recipeId!!, ArgumentKeys.Keys.sourceKey())
            sendRequest(url, true)
        }
        mRecyclerViewIngredient.setLayoutManager(LinearLayoutManager(this))
        // Turns off the RecyclerView's own nested scrolling, so it does not take scroll gestures
        // apart from its parent.
        ViewCompat.setNestedScrollingEnabled(mRecyclerViewIngredient, false)
        mRecyclerViewIngredient.setAdapter(IngredientAdapter(this, ingredients, object : IngredientCheckListener {
            // Check changes are not handled here; addToShoppingList reads the check flag on each
            // Ingredient later.
            override fun onIngredientChecked(position: Int) {}
        }))


        wvDetails.setWebChromeClient(WebChromeClient())
        // JavaScript is on for the WebView that shows the method and nutrition HTML built in
        // showDetail.
        wvDetails.getSettings().setJavaScriptEnabled(true)
        mToolbar.setOnClickListener(this)
        btnAddToShoppingList.setOnClickListener(this)
        btnRetry.setOnClickListener(this)
        onViewsReady()
    }

    /**
     * Adds a banner only when the ads model has a non-empty footer unit id; the AdView is kept in
     * a field so onDestroy can destroy it.
     */
    private fun showAdBanner() {
        val footerBanner = MyAppication.AppHolder.getInstance()?.adsModel?.google?.idFooter
        if (!footerBanner.isNullOrEmpty()) {
            adView = AdView(this)
            adView?.setAdSize(AdSize.SMART_BANNER)
            adView?.setAdUnitId(footerBanner)
            val adRequest = AdRequest.Builder().build()
            adView?.loadAd(adRequest)
            adsContainer?.addView(adView)
        }
    }

    /**
     * Reads the whole asset into memory and decodes it with the platform default charset; use
     * closes the stream even if reading throws.
     */
    fun readAsset(assetManager: AssetManager, subdirectory: String, filename: String): String {
        return assetManager.open("$subdirectory/$filename")
                .use { stream ->
                    stream.readBytes().toString(Charset.defaultCharset())
                }
    }

    override fun onRequestStart(url: String) {
        super.onRequestStart(url)
        loadingDialog.visibility = View.VISIBLE
    }

    /**
     * Any missing key makes getString throw a JSONException; the catch turns any failure here into
     * the generic load-error message instead of a crash.
     */
    override fun onRequestSuccess(url: String, data: String) {
        super.onRequestSuccess(url, data)
        loadingDialog.visibility = View.GONE
        try {
            val jsonObject = JSONObject(data)
            remoteId = jsonObject.getString("id")
            recipeName = jsonObject.getString("name")
            imageUrl = jsonObject.getString("image")
            descriptionText = jsonObject.getString("des")
            infoText = jsonObject.getString("info")
            ingredientText = jsonObject.getString("ingredient")
            ingredientList = jsonObject.getString("list_ingredient")
            methodText = jsonObject.getString("method")
            timeDetail = jsonObject.getString("time_detail")
            nutritionText = jsonObject.getString("nutrition")

            if (jsonObject.get("list_ingredient") != null) {
                // The string form of list_ingredient is checked for length, so an empty value
                // skips the array parsing and leaves ingredientJoined unchanged.
                val checkEmpty = jsonObject.get("list_ingredient").toString().length
                if (checkEmpty == 0) { //do nothing

                } else {
                    val list = jsonObject.getString("list_ingredient")
                    val length = JSONArray(list).length()
                    // Example: a list of [" 2 eggs ", "sugar"] is trimmed item by item into "__2
                    // eggs__sugar", and removePrefix below turns that into "2 eggs__sugar". The
                    // array is parsed again on every pass.
                    for (i in 0..length - 1) {
                        ingredientJoined += "__" + JSONArray(list).get(i).toString().trim()
                    }
                    ingredientJoined = ingredientJoined?.removePrefix("__")
                }
            }

            // Only a fully parsed reply reaches this point, so showDetail and the favorite and
            // shopping-list actions never see a Detail built from a partial reply.
            detail = Detail()
            detail!!.id = remoteId
            detail!!.name = recipeName
            detail!!.image = imageUrl
            detail!!.des = descriptionText
            detail!!.info = infoText
            detail!!.ingredient = ingredientText
            detail!!.listIngredient = ingredientList
            detail!!.method = methodText
            detail!!.timeDetail = timeDetail
            detail!!.nutrition = nutritionText
            detail!!.listTp = ingredientJoined
            showDetail(detail)
            updateAdsVisibility()
        } catch (e: Exception) {
            showErrorMessage(getString(R.string.title_load_data_error))
        }
    }

    override fun onRequestError(url: String, errorMessage: String, errorCode: Int) {
        super.onRequestError(url, errorMessage, errorCode)
        loadingDialog.visibility = View.GONE
        showErrorMessage(errorMessage)
    }

    /**
     * Shows the error panel and hides the shopping-list button and ingredient header, so no action
     * can run on a recipe that failed to load.
     */
    fun showErrorMessage(errorMessage: String) {
        AppUtils.Logger.log("showErrorMessage : " + errorMessage)
        layout_error.visibility = View.VISIBLE
        btnAddToShoppingList.visibility = View.GONE
        tvIngredient.visibility = View.GONE
        // The getColor overload that takes a theme exists from API 23 (M); older devices use the
        // one without a theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            layout_error.setBackgroundColor(resources.getColor(R.color.color_divider, theme))
        } else {
            layout_error.setBackgroundColor(resources.getColor(R.color.color_divider))
        }
        tvErrorMessage.text = errorMessage
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.btnAddToShoppingList -> {
                if (detail != null) {
                    addToShoppingList()
                }
            }
            R.id.mToolbar -> {
                handleToolbarClick()
            }
            // Retry hides the error panel and sends the same request again; loadingDialog is shown
            // again through onRequestStart.
            R.id.btnRetry -> {
                layout_error.visibility = View.GONE
                val recipeRepository = DataRepository.getInstance(this@RecipeDetailActivity)
                val url = recipeRepository.getRecipeUrl(recipeId!!, ArgumentKeys.Keys.sourceKey())
                sendRequest(url, true)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main_menu, menu)
        // The menu item with id action_search works as the favorite toggle: a close icon means
        // saved, a save icon means not saved.
        favoriteItem = menu.findItem(R.id.action_search)
        val isFavorite = MyAppication.AppHolder.getInstance()?.favoriteStore?.isFavorite(recipeId!!)!!
        if (isFavorite) {
            favoriteItem?.setIcon(R.drawable.ic_close)
        } else {
            favoriteItem?.setIcon(R.drawable.ic_save)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        if (adView != null) {
            // Releases the last banner created by showAdBanner before the activity goes away.
            adView!!.destroy()
        }
        super.onDestroy()
    }

    /**
     * Favorite state is read again from favoriteStore on each tap, not cached. Removing asks for
     * confirmation first, adding happens at once, and adding is skipped while detail is still null
     * (not loaded yet).
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.action_search) {
            val isFavorite = MyAppication.AppHolder.getInstance()?.favoriteStore?.isFavorite(recipeId!!)!!
            if (isFavorite) {
                val confirmDialog = ConfirmDialog.newInstance("",
                        getString(R.string.message_delete_recipe),
                        getString(R.string.title_ok),
                        getString(R.string.title_cancel))
                confirmDialog.setConfirmCallback(object : ConfirmDialog.ConfirmCallback {
                    override fun onConfirmed() {
                        getRecipeId()?.let { MyAppication.AppHolder.getInstance()?.favoriteStore?.removeFavorite(it) }
                        item.setIcon(R.drawable.ic_save)
                        val toolbar = mToolbar
                        val textView = toolbar?.findViewById(R.id.toolbar_title) as TextView?
                        textView?.text = getRecipeTitle()
                        // The bus event tells other screens that the saved recipes changed.
                        AppEvents.EventCodes.bus().post(AppEvents.EventCodes.favoriteChangedCode())
                    }

                    override fun onCancelled() {

                    }
                })
                confirmDialog.show(supportFragmentManager, "dialog")
            } else if (detail != null) {
                MyAppication.AppHolder.getInstance()?.favoriteStore?.addFavorite(detail!!)
                item.setIcon(R.drawable.ic_close)
                val toolbar = mToolbar
                val textView = toolbar?.findViewById(R.id.toolbar_title) as TextView?
                textView?.text = recipeTitle
                showMessage(getString(R.string.message_add_bookmark_success))
                AppEvents.EventCodes.bus().post(AppEvents.EventCodes.favoriteChangedCode())
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Example of the counter: starting at 0, the first tap stores 2, the second tap (2 < 3) stores
     * 4, and the third tap (4 ≥ 3) calls requestUnlock. After that every tap calls requestUnlock
     * until the counter is reset in initData.
     */
    fun handleToolbarClick() {
        val count = AppPrefs.readInt(this@RecipeDetailActivity, AppPrefs.keyRateCount())
        if (count < 3) {
            AppPrefs.writeInt(this@RecipeDetailActivity, AppPrefs.keyRateCount(), count + 2)
        } else {
            MyAppication.AppHolder.getInstance()?.requestUnlock(object : MyAppication.Callback {
                override fun onUnlocked() {
                    val toolbar = mToolbar
                    val textView = toolbar?.findViewById(R.id.toolbar_title) as TextView?
                    textView?.text = getRecipeTitle()
                }

                // In the locked state the title gets a heart suffix; onUnlocked puts back the
                // plain title.
                override fun onLocked() {
                    val toolbar = mToolbar
                    val textView = toolbar?.findViewById(R.id.toolbar_title) as TextView?
                    textView?.text = getRecipeTitle() + " ♡"
                }
            })
        }
    }

    /**
     * The banner is built only when the network is up and the application has an ads model;
     * otherwise the container is hidden.
     */
    fun updateAdsVisibility() {
        if (AppUtils.Logger.isNetworkAvailable(this) && MyAppication.AppHolder.getInstance()?.adsModel != null) {
            adsContainer.visibility = View.VISIBLE
            showAdBanner()
        } else {
            adsContainer.visibility = View.GONE
        }
    }

    fun addToShoppingList() {
        val shoppingList = ShoppingList()
        // The recipe id must parse as an integer; a non-numeric id throws NumberFormatException
        // here.
        shoppingList.recipe_id = Integer.parseInt(detail!!.id!!)
        shoppingList.name = detail!!.name
        var items = ""
        val selectedItems = ingredients.count { it.check }
        // Example: with ingredients [a, b, c] and only b checked, the stored text is "b"; with
        // none checked it is "a__b__c". No selection means the whole list.
        if(selectedItems >0){
            for (i in ingredients.indices) {
                if (ingredients[i].check) {
                    items += "__" + ingredients[i].ingredient
                }
            }
        }else{
            for (i in ingredients.indices) {
                items += "__" + ingredients[i].ingredient
            }
        }
        shoppingList.ingredient = items.removePrefix("__")
        MyAppication.AppHolder.getInstance()?.favoriteStore?.addShoppingList(shoppingList)
        AppEvents.EventCodes.bus().post(AppEvents.EventCodes.shoppingListChangedCode())
        val confirmDialog = ConfirmDialog.newInstance("",
                getString(R.string.message_add_shopping_list_success),
                getString(R.string.title_close), "")
        confirmDialog.show(supportFragmentManager, "dialog")
    }

    /**
     * Called both for saved recipes and for parsed replies. Each call appends the split
     * ingredients to the shared list and does not clear it first.
     */
    internal fun showDetail(detail: Detail?) {
        AppUtils.Logger.log("detal: " + detail)
        layout_error.setVisibility(View.GONE)
        btnAddToShoppingList.setVisibility(View.VISIBLE)
        tvIngredient.setVisibility(View.VISIBLE)
        recipeTitle = detail?.name
        val toolbar = mToolbar
        if (toolbar != null) {
            val textView = toolbar.findViewById(R.id.toolbar_title) as TextView?
            if (textView != null) {
                textView.text = recipeTitle
            }
        }
        // listTp is the "__"-joined string from onRequestSuccess or from the saved Detail;
        // splitting it gives one Ingredient row per entry.
        if (!detail?.listTp.isNullOrEmpty()) {
            for (item in detail!!.listTp!!.split("__")) {
                val ingredient = Ingredient()
                ingredient.ingredient = item
                ingredients.add(ingredient)
            }
            if (mRecyclerViewIngredient.adapter != null) {
                mRecyclerViewIngredient.adapter.notifyDataSetChanged()
            }
        }
        val requestOptions = RequestOptions()
                .placeholder(R.drawable.ic_no_image)
                .error(R.drawable.ic_no_image)

        // An empty image loads the placeholder drawable directly. The placeholder and error
        // options are applied only in the URL branch.
        val request = if (detail?.image.isNullOrEmpty()) {
            Glide.with(this@RecipeDetailActivity)
                    .load(R.drawable.ic_no_image)
        } else {
            val imageUrl: String = detail!!.image.orEmpty()
            val finalUrl = when {
                imageUrl.startsWith("http") -> ""
                imageUrl.contains("www.") -> "https:"
                else -> AppPrefs.readString(this, AppPrefs.baseUrlKey())
            }

            Glide.with(this@RecipeDetailActivity)
                    .applyDefaultRequestOptions(requestOptions)
                    .load(finalUrl + imageUrl)
        }

        request.into(imvRecipe)

        tvRecipeName?.text = detail?.name.orEmpty()
        tvDesc.text = detail?.des.orEmpty()

        // info holds HTML. The text of the elements with these class names fills the time, skill
        // and other fields. The vegetarian and healthy parts are joined by a newline and trimmed,
        // so a missing part leaves no stray blank line.
        if (!detail?.info.isNullOrEmpty()) {
            val doc = Jsoup.parse(detail?.info)
            tvTime.text = doc.getElementsByClass("teaser-item__info-item teaser-item__info-item--total-time").text().trim()
            tvSkill.text = doc.getElementsByClass("teaser-item__info-item teaser-item__info-item--skill-level").text().trim()
            val tvOtherString = doc.getElementsByClass("teaser-item__info-item teaser-item__info-item--vegetarian").text().trim() + "\n" + doc.getElementsByClass("teaser-item__info-item teaser-item__info-item--healthy").text().trim()
            tvOther.text = tvOtherString.trim()
        }

        // The asset template holds the literal markers recipe_method and recipe_nutrition. Each is
        // replaced by the matching field after Jsoup.clean strips it down to the relaxed whitelist
        // of tags.
        var html = readAsset(assets, "json", "Detail.html")
        html = html.replace("recipe_method", Jsoup.clean(detail?.method + "", Whitelist.relaxed()))
        html = html.replace("recipe_nutrition", Jsoup.clean(detail?.nutrition + "", Whitelist.relaxed()))
        // Rename href attributes so links in the page are not followed
        html = html.replace("href", "hhhh")
        // The page is loaded from a string with an empty base URL and UTF-8 encoding, not from a
        // network address.
        wvDetails.loadDataWithBaseURL("", html, "text/html", "utf-8", "")
    }

}
