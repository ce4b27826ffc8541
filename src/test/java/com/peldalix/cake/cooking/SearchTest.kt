/*
 * Robolectric tests of the search screen, run against the stub server. Each test opens
 * MainActivity, taps its search menu item, and builds SearchActivity from the intent that tap
 * started. A test types a keyword and fires the keyboard's search action. It then drives the list
 * through waitUntil, which idles the main looper while requests finish, to check paging, asking
 * again after a failed page, and the empty result.
 */
package com.peldalix.cake.cooking

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.peldalix.cake.cooking.activity.MainActivity
import com.peldalix.cake.cooking.activity.RecipeDetailActivity
import com.peldalix.cake.cooking.activity.SearchActivity
import com.peldalix.cake.cooking.utils.ArgumentKeys
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private lateinit var activity: SearchActivity

    @Before
    fun start() {
        StubServer.use()
        // SearchActivity is built from the intent MainActivity recorded, so it gets whatever
        // extras the menu tap put there.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(main).clickMenuItem(R.id.action_search)
        activity = Robolectric.buildActivity(SearchActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    private fun list() = activity.findViewById<RecyclerView>(R.id.mRecyclerView)

    private fun search(keyword: String) {
        val input = activity.findViewById<EditText>(R.id.edtInputSearch)
        input.setText(keyword)
        // Calling onEditorAction with IME_ACTION_SEARCH acts as a press of the keyboard's search
        // key.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    @Test
    fun searchPagesByTwentyAndOpensARecipe() {
        // The padded keyword must still bring a first page of 20 rows, and the clear-text button
        // must show.
        search(" cake ")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.imvClearText).visibility)
        waitUntil { list().adapter.itemCount == 20 }
        // Scrolling far past the end asks for the next page; the loading row shows until the list
        // grows from 20 to 24.
        list().scrollBy(0, 100000)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layoutLoading).visibility)
        waitUntil { list().adapter.itemCount == 24 }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layoutLoading).visibility)
        // A further scroll at the end must add nothing: waitUntil { true } idles the looper once,
        // so any request the scroll started has a chance to land before the count check.
        list().scrollBy(0, 100000)
        waitUntil { true }
        assertEquals(24, list().adapter.itemCount)

        // After the scroll the last child is the 24th row, and tapping it must open
        // RecipeDetailActivity with recipe id "24".
        list().getChildAt(list().childCount - 1).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(RecipeDetailActivity::class.java.name, intent.component!!.className)
        assertEquals("24", intent.getStringExtra(ArgumentKeys.Keys.recipeIdKey()))
    }

    @Test
    fun aFailedPageIsAskedForAgainOnTheNextScroll() {
        search("cake")
        waitUntil { list().adapter.itemCount == 20 }
        // The next page fails against an unreachable address; once the server is back, the scroll
        // away and back must ask for that page again.
        scrollToEndAfterAFailedPage(activity, list())
        waitUntil { list().adapter.itemCount == 24 }
    }

    @Test
    fun noMatchShowsTheNoRecipeText() {
        // "pizza" gives no rows, so the error layout must show the no-recipe message.
        search("pizza")
        waitUntil { activity.findViewById<View>(R.id.layout_error).visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.message_no_recipe_found),
                activity.findViewById<TextView>(R.id.tvErrorMessage).text.toString())
    }
}
