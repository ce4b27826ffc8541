package com.peldalix.cake.cooking

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.appyvet.materialrangebar.RangeBar
import com.peldalix.cake.cooking.activity.MainActivity
import com.peldalix.cake.cooking.activity.RecipeDetailActivity
import com.peldalix.cake.cooking.category.CategoryRecipesFragment
import com.peldalix.cake.cooking.custom.ConfirmDialog
import com.peldalix.cake.cooking.utils.ArgumentKeys
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FilterTest {
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        StubServer.use()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { texts(activity.window.decorView).contains("Flavour") }
    }

    private fun list() = activity.findViewById<RecyclerView>(R.id.mRecyclerView)

    private fun filter(vararg items: String) {
        items.forEach { viewWithText(list(), it)!!.performClick() }
        waitUntil { true }
        viewWithText(activity.window.decorView, "Filter")!!.performClick()
        waitUntil { activity.supportFragmentManager.findFragmentById(R.id.container) is CategoryRecipesFragment }
    }

    @Test
    fun startShowsTheCategoriesFromTheServer() {
        val shown = texts(list())
        assertTrue(shown.toString(), shown.containsAll(listOf("Flavour", "Chocolate", "Occasion", "Birthday", "Diet")))
    }

    @Test
    fun filterListsTheMatchingRecipesAndOpensOne() {
        activity.findViewById<RangeBar>(R.id.rangeBar).setRangePinsByValue(300f, 500f)
        filter("Chocolate", "Birthday")
        waitUntil { list().adapter.itemCount > 0 }
        assertEquals(listOf("Coffee and walnut cake", "Carrot cake", "Flourless chocolate cake", "Chocolate orange cake"),
                texts(list()).filterIndexed { i, _ -> i % 4 == 0 })

        list().getChildAt(1).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(RecipeDetailActivity::class.java.name, intent.component!!.className)
        assertEquals("6", intent.getStringExtra(ArgumentKeys.Keys.recipeIdKey()))

        activity.findViewById<View>(R.id.imvBack).performClick()
        waitUntil { texts(activity.window.decorView).contains("Flavour") }
    }

    @Test
    fun failedCategoryLoadShowsTheErrorAndRetryLoadsThem() {
        StubServer.use("http://127.0.0.1:1/")
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { activity.findViewById<View>(R.id.layout_error).isShown }
        assertEquals(activity.getString(R.string.message_get_category_error),
                activity.findViewById<TextView>(R.id.tvErrorMessage).text.toString())
        StubServer.use()
        activity.findViewById<View>(R.id.btnRetry).performClick()
        waitUntil { texts(list()).contains("Flavour") }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layout_error).visibility)
    }

    @Test
    fun filterWithNothingSelectedShowsTheDialogOnly() {
        viewWithText(activity.window.decorView, "Filter")!!.performClick()
        waitUntil { activity.supportFragmentManager.findFragmentByTag("dialog") is ConfirmDialog }
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
    }

    @Test
    fun loadMoreAsksAgainForAFailedPageAndStopsAtTheTotal() {
        filter("Chocolate", "Birthday", "Tea time", "Vegetarian", "Gluten free")
        waitUntil { list().adapter.itemCount == 20 }
        scrollToEndAfterAFailedPage(activity, list())
        waitUntil { list().adapter.itemCount == 22 }
        list().scrollBy(0, 100000)
        waitUntil { true }
        assertEquals(22, list().adapter.itemCount)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layoutLoading).visibility)
    }
}
