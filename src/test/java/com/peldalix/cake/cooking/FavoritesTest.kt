package com.peldalix.cake.cooking

import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.peldalix.cake.cooking.activity.MainActivity
import com.peldalix.cake.cooking.activity.RecipeDetailActivity
import com.peldalix.cake.cooking.utils.ArgumentKeys
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FavoritesTest {
    private val store get() = MyAppication.AppHolder.getInstance()!!.favoriteStore!!

    @Before
    fun server() = StubServer.use()

    private fun favorites(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(main).clickMenuItem(R.id.action_favorites)
        waitUntil { main.findViewById<View>(R.id.tvEdit) != null }
        return main
    }

    private fun shownNames(main: MainActivity) =
            texts(main.findViewById<RecyclerView>(R.id.mRecyclerView)).filterIndexed { i, _ -> i % 5 == 0 }

    @Test
    fun savedRecipeIsListedOpenedAndDeletedInTheList() {
        shadowOf(loadedDetail("1")).clickMenuItem(R.id.action_search)
        assertTrue(store.isFavorite("1"))

        val main = favorites()
        assertEquals(listOf("Chocolate fudge cake"), shownNames(main))
        StubServer.use("http://127.0.0.1:1/")
        main.findViewById<RecyclerView>(R.id.mRecyclerView).getChildAt(0).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals("1", intent.getStringExtra(ArgumentKeys.Keys.recipeIdKey()))
        val fromStore = Robolectric.buildActivity(RecipeDetailActivity::class.java, intent).setup().get()
        assertEquals(listOf("200g dark chocolate", "3 eggs", "150g butter"), texts(fromStore.findViewById(R.id.mRecyclerViewIngredient)))

        main.findViewById<View>(R.id.tvEdit).performClick()
        waitUntil { true }
        assertEquals("Done", main.findViewById<TextView>(R.id.tvEdit).text.toString())
        main.findViewById<View>(R.id.rlDelete).performClick()
        answerDialog(main, BUTTON_POSITIVE)
        waitUntil { shownNames(main).isEmpty() }
        assertFalse(store.isFavorite("1"))
        assertEquals(main.getString(R.string.message_bookmark_empty), main.findViewById<TextView>(R.id.tvErrorMessage).text.toString())
    }

    @Test
    fun shoppingListTakesTheCheckedIngredients() {
        val detail = loadedDetail("1")
        detail.findViewById<RecyclerView>(R.id.mRecyclerViewIngredient).getChildAt(1).performClick()
        detail.findViewById<View>(R.id.btnAddToShoppingList).performClick()
        store.readableDatabase.rawQuery("SELECT recipe_id, name, ingredient FROM shopping_list", null).use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals(listOf("1", "Chocolate fudge cake", "3 eggs"), (0..2).map { i -> it.getString(i) })
        }
        answerDialog(detail, BUTTON_POSITIVE)
    }

    @Test
    fun removingInDetailAsksFirstAndTheOpenListReloads() {
        val detail = loadedDetail("3")
        shadowOf(detail).clickMenuItem(R.id.action_search)
        val main = favorites()
        assertEquals(listOf("Lemon drizzle cake"), shownNames(main))

        shadowOf(detail).clickMenuItem(R.id.action_search)
        answerDialog(detail, BUTTON_NEGATIVE)
        assertTrue(store.isFavorite("3"))

        shadowOf(detail).clickMenuItem(R.id.action_search)
        answerDialog(detail, BUTTON_POSITIVE)
        assertFalse(store.isFavorite("3"))
        waitUntil { shownNames(main).isEmpty() }

        var crash: Throwable? = null
        RxJavaPlugins.setErrorHandler { crash = it }
        main.onBackPressed()
        shadowOf(detail).clickMenuItem(R.id.action_search)
        waitUntil { true }
        RxJavaPlugins.reset()
        assertEquals(null, crash)
        assertTrue(store.isFavorite("3"))
    }
}
