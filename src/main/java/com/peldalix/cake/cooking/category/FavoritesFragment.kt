/*
 * Shows the user's favorite recipes in a list loaded from the application's favoriteStore, with a
 * toggle that switches the rows into edit mode. setupViews runs once the view exists: it fills the
 * list, shows an empty message when there are no favorites, sends row taps to the recipe detail
 * screen and sends delete taps to a confirm dialog. A confirmed delete removes the entry from the
 * store and posts a favorite-changed code on the event bus, and the bus subscription answers by
 * calling resetEditMode to rebuild the list from the store. onDestroyView disposes that
 * subscription.
 */
package com.peldalix.cake.cooking.category

import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.peldalix.cake.cooking.BaseActivity
import com.peldalix.cake.cooking.BaseFragment
import com.peldalix.cake.cooking.MyAppication
import com.peldalix.cake.cooking.R
import com.peldalix.cake.cooking.activity.RecipeDetailActivity
import com.peldalix.cake.cooking.adapter.DetailAdapter
import com.peldalix.cake.cooking.utils.AppUtils
import com.peldalix.cake.cooking.utils.ArgumentKeys
import com.peldalix.cake.cooking.custom.AppEvents
import com.peldalix.cake.cooking.custom.ConfirmDialog
import com.peldalix.cake.cooking.custom.DetailClickListener
import com.peldalix.cake.cooking.model.Detail
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_favorites.*

class FavoritesFragment : BaseFragment() {

    private var rootView: View? = null
    // Copied into every Detail's edit flag when tvEdit is tapped, and set back to false on each
    // reload.
    private var editMode: Boolean = false
    private var subscription: Disposable? = null

    // Handed to the adapter once and later changed in place with clear and addAll, so each change
    // has to be followed by notifyDataSetChanged.
    private val items = ArrayList<Detail>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_favorites, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    fun setupViews() {
        mSwipeRefreshLayout.setRefreshing(false)
        // Pull-to-refresh is switched off, so the list reloads only through resetEditMode.
        mSwipeRefreshLayout.setEnabled(false)
        mRecyclerView.layoutManager = LinearLayoutManager(activity)
        ViewCompat.setNestedScrollingEnabled(mRecyclerView, false)
        AppUtils.setupRecyclerView(mRecyclerView, activity as BaseActivity, DividerItemDecoration.VERTICAL)
        // The double-bang throws if the app holder or its favoriteStore is null, so the store must
        // exist before this view is built.
        items.addAll(MyAppication.AppHolder.getInstance()?.favoriteStore?.getAllDetails()!!)
        if (items.size > 0) {
            layout_error.visibility = View.GONE
        } else {
            layout_error.visibility = View.VISIBLE
            // INVISIBLE hides the retry button but still keeps its space in the error layout.
            btnRetry.visibility = View.INVISIBLE
            tvErrorMessage.text = getString(R.string.message_bookmark_empty)
        }
        mRecyclerView.adapter = DetailAdapter(activity as BaseActivity, items, object : DetailClickListener {
            override fun onItemClick(position: Int) {
                // The detail screen opens only once onReady fires; on failure the tap does nothing.
                MyAppication.AppHolder.getInstance()?.execute(object : MyAppication.Callback {
                    override fun onReady() {
                        var intent = Intent(activity, RecipeDetailActivity::class.java)
                        // The position is read from items when onReady runs, not when the row is
                        // tapped.
                        intent.putExtra(ArgumentKeys.Keys.recipeIdKey(), items[position].id)
                        startActivity(intent)
                    }

                    override fun onFailure() {
                    }

                })
            }

            override fun onDeleteClick(position: Int) {
                val dialog = ConfirmDialog.newInstance(
                    "",
                    getString(R.string.message_delete_recipe),
                    getString(R.string.title_ok),
                    getString(R.string.title_cancel)
                )
                dialog.setConfirmCallback(object : ConfirmDialog.ConfirmCallback {
                    override fun onConfirmed() {
                        MyAppication.AppHolder.getInstance()?.favoriteStore
                            ?.removeFavorite(items[position].id + "")
                        AppEvents.EventCodes.bus().post(AppEvents.EventCodes.favoriteChangedCode())
                    }

                    override fun onCancelled() {

                    }

                })
                // Cancelling the dialog does nothing, so the favorite and the list stay as they
                // were.
                dialog.show(fragmentManager, "dialog")
            }

        })
        // Both clicks go to onClick, which handles only tvEdit itself; btnRetry reaches only
        // super.onClick.
        btnRetry.setOnClickListener(this)
        tvEdit.setOnClickListener(this)
        // Reload the list whenever a favorites change is posted, while the list is shown
        subscription = AppEvents.EventCodes.bus().observe()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Int> {
                override fun accept(code: Int?) {
                    if (code != null && code == AppEvents.EventCodes.favoriteChangedCode()) {
                        resetEditMode()
                    }
                }
            })
    }

    override fun onDestroyView() {
        // Disposing stops events from calling resetEditMode after the synthetic views it updates
        // are gone.
        subscription?.dispose()
        super.onDestroyView()
    }

    // Clears edit mode, then reloads the list from the store, so rows deleted elsewhere drop out
    // and the empty message reappears once the store is empty.
    fun resetEditMode() {
        editMode = false
        tvEdit.text = getString(R.string.title_edit)
        items.clear()
        items.addAll(MyAppication.AppHolder.getInstance()?.favoriteStore?.getAllDetails()!!)
        mRecyclerView.adapter?.notifyDataSetChanged()
        if (items.size > 0) {
            layout_error.visibility = View.GONE
        } else {
            layout_error.visibility = View.VISIBLE
            btnRetry.visibility = View.INVISIBLE
            tvErrorMessage.text = getString(R.string.message_bookmark_empty)
        }
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.tvEdit -> {
                // If editMode is false with three items, the tap sets it to true, sets all three
                // edit flags to true and changes the label to the done title.
                editMode = !editMode
                for (i in 0 until items.size) {
                    items[i].edit = editMode
                }
                mRecyclerView.adapter?.notifyDataSetChanged()
                tvEdit.text = getString(if (editMode) R.string.title_done else R.string.title_edit)
            }
        }
    }

    companion object {
        /**
         * The getter builds a new fragment on every access, so two reads return two different
         * instances.
         */
        val newInstance: FavoritesFragment
            get() = FavoritesFragment()
    }
}
