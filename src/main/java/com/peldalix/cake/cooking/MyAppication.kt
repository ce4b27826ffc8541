package com.peldalix.cake.cooking

import android.app.Application
import appstore.UnlockStore
import com.google.gson.Gson
import com.peldalix.cake.cooking.data.FavoriteStore
import com.peldalix.cake.cooking.model.AdsModel

class MyAppication : Application() {
    var favoriteStore: FavoriteStore? = null
    var adsModel: AdsModel? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
        favoriteStore = FavoriteStore(this)
        adsModel = assets.open("ads.json").reader().use { Gson().fromJson(it, AdsModel::class.java) }
    }

    /**
     * The gate before a detail opens; no interstitial ad is shown here, so it is ready at once.
     */
    fun execute(callback: Callback) = callback.onReady()

    /**
     * Asks the app store whether the unlock is bought.
     */
    fun requestUnlock(callback: Callback) {
        if (UnlockStore.isPurchased()) callback.onUnlocked() else callback.onLocked()
    }

    interface Callback {
        fun onReady() {}

        fun onFailure() {}

        fun onUnlocked() {}

        fun onLocked() {}
    }

    companion object AppHolder {
        private var instance: MyAppication? = null

        fun getInstance() = instance
    }
}
