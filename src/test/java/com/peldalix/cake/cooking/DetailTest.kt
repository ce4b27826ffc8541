package com.peldalix.cake.cooking

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.TextView
import com.peldalix.cake.cooking.activity.RecipeDetailActivity
import com.peldalix.cake.cooking.activity.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DetailTest {
    @Before
    fun server() = StubServer.use()

    private fun text(activity: RecipeDetailActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun recipeOpenedFromAListShowsTheServersAnswer() {
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        search.findViewById<TextView>(R.id.edtInputSearch).apply { text = "fudge" }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val list = search.findViewById<RecyclerView>(R.id.mRecyclerView)
        waitUntil { list.childCount == 1 }
        list.getChildAt(0).performClick()
        val activity = Robolectric.buildActivity(RecipeDetailActivity::class.java, shadowOf(search).nextStartedActivity).setup().get()
        waitUntil { text(activity, R.id.tvRecipeName).isNotEmpty() }

        assertEquals(View.GONE, activity.findViewById<View>(R.id.loadingDialog).visibility)
        assertEquals("Chocolate fudge cake", text(activity, R.id.toolbar_title))
        assertEquals("1 hr 10 mins", text(activity, R.id.tvTime))
        assertEquals(listOf("200g dark chocolate", "3 eggs", "150g butter"), texts(activity.findViewById(R.id.mRecyclerViewIngredient)))
        val page = shadowOf(activity.findViewById<WebView>(R.id.wvDetails)).lastLoadDataWithBaseURL.data
        assertTrue(page, page.contains("<li>Bake until golden and leave to cool.</li>") && page.contains("520 kcal per serving"))
    }

    @Test
    fun failedRequestShowsTheErrorAndRetryLoadsAgain() {
        val missing = openDetail("99")
        waitUntil { missing.findViewById<View>(R.id.layout_error).visibility == View.VISIBLE }
        assertEquals("Recipe not found", text(missing, R.id.tvErrorMessage))

        StubServer.use("http://127.0.0.1:1/")
        val activity = openDetail("2")
        waitUntil { activity.findViewById<View>(R.id.layout_error).visibility == View.VISIBLE }
        StubServer.use()
        activity.findViewById<View>(R.id.btnRetry).performClick()
        waitUntil { text(activity, R.id.tvRecipeName) == "Victoria sponge cake" }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layout_error).visibility)
    }
}
