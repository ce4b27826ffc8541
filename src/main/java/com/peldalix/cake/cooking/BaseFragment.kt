package com.peldalix.cake.cooking

import android.support.v4.app.Fragment
import android.view.View

open class BaseFragment : Fragment(), View.OnClickListener {

    /**
     * As BaseActivity.sendRequest; an answer that comes after the view is gone is dropped.
     */
    fun sendRequest(url: String, showLoading: Boolean) {
        if (showLoading) onRequestStart(url)
        fetch(url) { code, body ->
            if (view == null) return@fetch
            if (code in 200..299) onRequestSuccess(url, body) else onRequestError(url, body, code)
        }
    }

    open fun onRequestStart(url: String) {}

    open fun onRequestSuccess(url: String, data: String) {}

    open fun onRequestError(url: String, errorMessage: String, statusCode: Int) {}

    override fun onClick(view: View) {}
}
