/*
 * Robolectric tests of the recipe detail screen's unlock prompt and its banner, run against the
 * stub server. UnlockStore answers unpaid unless a test sets it, and the @After step resets it so
 * one test's purchase never reaches the next. loadedDetail makes each check run only once the
 * recipe name is shown.
 */
package com.peldalix.cake.cooking

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import appstore.UnlockStore
import com.google.android.gms.ads.AdView
import com.peldalix.cake.cooking.activity.RecipeDetailActivity
import com.peldalix.cake.cooking.utils.ArgumentKeys
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UnlockAndAdsTest {
    @Before
    fun server() = StubServer.use()

    @After
    fun unpaid() = UnlockStore.setPurchasedForTest(false)

    /**
     * Taps the toolbar the given number of times and returns the title after the last tap.
     */
    private fun tapTitle(detail: RecipeDetailActivity, times: Int): String {
        repeat(times) { detail.findViewById<View>(R.id.mToolbar).performClick() }
        return detail.findViewById<TextView>(R.id.toolbar_title).text.toString()
    }

    @Test
    fun thirdToolbarTapAsksForTheUnlock() {
        // Two taps leave the title plain, and the third adds a heart to it.
        val detail = loadedDetail("1")
        assertEquals("Chocolate fudge cake", tapTitle(detail, 2))
        assertEquals("Chocolate fudge cake ♡", tapTitle(detail, 1))

        // This copy is opened with the extraFlag extra set, and the unlock is bought before its
        // third tap, so there the title must stay plain.
        val again = loadedDetail("1", Bundle().apply { putBoolean(ArgumentKeys.Keys.extraFlag(), true) })
        assertEquals("Chocolate fudge cake", tapTitle(again, 2))
        UnlockStore.setPurchasedForTest(true)
        assertEquals("Chocolate fudge cake", tapTitle(again, 1))
    }

    @Test
    fun bannerShowsOnlineWithTheSettingsUnitId() {
        // Online, the container must show and hold an AdView whose unit id is "footer-banner".
        val container = loadedDetail("1").findViewById<ViewGroup>(R.id.adsContainer)
        assertEquals(View.VISIBLE, container.visibility)
        assertEquals("footer-banner", (container.getChildAt(0) as AdView).getAdUnitId())

        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)
        // Clearing the active network makes the device look offline, so a detail screen opened
        // after that must hide the container.
        shadowOf(connectivity as ConnectivityManager).setActiveNetworkInfo(null)
        assertEquals(View.GONE, loadedDetail("1").findViewById<View>(R.id.adsContainer).visibility)
    }
}
