package com.peldalix.cake.cooking.utils

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.RecyclerView
import android.util.Log

object AppUtils {
    /**
     * Adds a divider between the rows; orientation is DividerItemDecoration's.
     */
    fun setupRecyclerView(recyclerView: RecyclerView, activity: Activity, orientation: Int) {
        recyclerView.addItemDecoration(DividerItemDecoration(activity, orientation))
    }

    object Logger {
        fun log(message: String) {
            Log.d("Cooking", message)
        }

        @Suppress("DEPRECATION")
        fun isNetworkAvailable(context: Context): Boolean {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return manager.activeNetworkInfo?.isConnected == true
        }
    }
}
