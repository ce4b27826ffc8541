package com.peldalix.cake.cooking

import android.support.v7.widget.RecyclerView
import com.peldalix.cake.cooking.activity.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FilterTest {
    @Before
    fun server() = StubServer.use()

    @Test
    fun startShowsTheCategoriesFromTheServer() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { texts(activity.window.decorView).contains("Flavour") }
        val shown = texts(activity.findViewById<RecyclerView>(R.id.mRecyclerView))
        assertTrue(shown.toString(), shown.containsAll(listOf("Flavour", "Chocolate", "Occasion", "Birthday", "Diet")))
    }
}
