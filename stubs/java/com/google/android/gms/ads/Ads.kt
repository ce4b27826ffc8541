// Stand-in for the outside ads SDK (not rebuilt: no ad service here). AdView is a plain view that
// keeps its size and unit id and draws an empty banner; loadAd and destroy fetch and free nothing.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.view.View

class AdSize private constructor(val heightDp: Int) {
    companion object {
        @JvmField
        val SMART_BANNER = AdSize(50)
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdView(context: Context) : View(context) {
    private var adSize: AdSize? = null
    private var adUnitId: String? = null

    init {
        setBackgroundColor(Color.LTGRAY)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = ((adSize?.heightDp ?: 0) * resources.displayMetrics.density).toInt()
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), height)
    }

    fun setAdSize(adSize: AdSize) {
        this.adSize = adSize
    }

    fun setAdUnitId(adUnitId: String) {
        this.adUnitId = adUnitId
    }

    fun getAdUnitId() = adUnitId

    fun loadAd(request: AdRequest) {}

    fun destroy() {}
}
