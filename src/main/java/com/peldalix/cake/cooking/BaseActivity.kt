package com.peldalix.cake.cooking

import android.content.Context
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.HttpURLConnection
import java.net.URL

/**
 * GETs the url off the main thread and hands its status code and body (on failure: 0 and the
 * reason) back on the main thread.
 */
internal fun fetch(url: String, result: (Int, String) -> Unit) {
    Single.fromCallable {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            val code = connection.responseCode
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            Pair(code, stream?.bufferedReader()?.use { it.readText() }.orEmpty())
        } finally {
            connection.disconnect()
        }
    }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result(it.first, it.second) }, { result(0, it.message ?: it.toString()) })
}

open class BaseActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Requests the url; onRequestStart comes first when showLoading is set, then onRequestSuccess
     * for a 2xx answer or onRequestError with the answer's text and status code.
     */
    fun sendRequest(url: String, showLoading: Boolean) {
        if (showLoading) onRequestStart(url)
        fetch(url) { code, body ->
            if (code in 200..299) onRequestSuccess(url, body) else onRequestError(url, body, code)
        }
    }

    open fun onRequestStart(url: String) {}

    open fun onRequestSuccess(url: String, data: String) {}

    open fun onRequestError(url: String, errorMessage: String, statusCode: Int) {}

    override fun onClick(view: View) {}

    open fun onViewsReady() {}

    fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    fun hideKeyboard() {
        val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(window.decorView.windowToken, 0)
    }
}
