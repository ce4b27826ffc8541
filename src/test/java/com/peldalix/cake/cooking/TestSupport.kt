/*
 * Shared helpers for the Robolectric tests. StubServer starts the Python stub once and writes its
 * URL to the app's base URL setting, and waitUntil pumps the main looper under a ten-second limit.
 * The other helpers collect shown texts, find a view by its text, open RecipeDetailActivity the
 * way a list row does, and answer the confirm dialog. Tests call StubServer.use before building an
 * activity, so the setting is in place when the activity starts.
 */
package com.peldalix.cake.cooking

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.peldalix.cake.cooking.activity.RecipeDetailActivity
import com.peldalix.cake.cooking.utils.AppPrefs
import com.peldalix.cake.cooking.utils.ArgumentKeys
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.ServerSocket
import java.time.Duration

/**
 * The stub recipe server (stubs/server), started once on a free port, and the app's base URL
 * setting pointed at it.
 */
object StubServer {
    /**
     * lazy makes the first read start the server; later reads in the same JVM, from any test
     * class, reuse it.
     */
    val baseUrl: String by lazy {
        // Port 0 makes the OS pick a free port; the socket is closed right away so the script can
        // take that port.
        val port = ServerSocket(0).use { it.localPort }
        val process = ProcessBuilder("python3", File("stubs/server/recipe_server.py").absolutePath, "$port")
                .redirectErrorStream(true).start()
        // The hook stops the script when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        // Blocks until the script prints its first line, with stdout and stderr merged; the line
        // itself is dropped, and if the script exits first readLine gives null and the URL is
        // still returned.
        process.inputStream.bufferedReader().readLine()
        "http://127.0.0.1:$port/"
    }

    /**
     * With no argument this writes the stub's URL; a test may pass another address, as
     * scrollToEndAfterAFailedPage does.
     */
    fun use(url: String = baseUrl) = AppPrefs.writeString(RuntimeEnvironment.getApplication(), AppPrefs.baseUrlKey(), url)
}

/** Runs the main looper until the condition holds, while background requests finish. */
fun waitUntil(condition: () -> Boolean) {
    // Ten seconds of wall time; each round idles 20 ms of looper time, then sleeps 10 ms of real
    // time so background threads can post their results.
    val deadline = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (condition()) return
        // Once the deadline passes with the condition still false, check throws
        // IllegalStateException("timed out"); a condition that holds right after an idle always
        // returns first.
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(10)
    }
}

/**
 * Scrolls list to its end while the server can't be reached, then, with the server back, away
 * from the end and to it again.
 */
fun scrollToEndAfterAFailedPage(activity: Activity, list: RecyclerView) {
    // Points the app at port 1 on the local host so the next page request fails; waiting until the
    // loading row is gone means that failure has been handled.
    StubServer.use("http://127.0.0.1:1/")
    list.scrollBy(0, 100000)
    waitUntil { activity.findViewById<View>(R.id.layoutLoading).visibility == View.GONE }
    StubServer.use()
    // Moving away from the end and back gives the list a fresh arrival at its end, which the
    // caller expects to ask for the page again.
    list.scrollBy(0, -100000)
    list.scrollBy(0, 100000)
}

/** The texts of the shown text views under view, in screen order. */
fun texts(view: View): List<String> = when {
    // isShown is false when the view or any ancestor is not visible, so hidden subtrees give
    // nothing.
    !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString())
    // Children are walked depth first in index order.
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** The first text view under root that shows text. */
fun viewWithText(root: View, text: String): TextView? = when {
    // The match is on exact text, depth first in child order; the result is null when no view
    // matches.
    root is TextView && root.text.toString() == text -> root
    root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { viewWithText(root.getChildAt(it), text) }
    else -> null
}

/** RecipeDetailActivity opened on a recipe id, as a list row's tap opens it. */
fun openDetail(id: String, extras: Bundle = Bundle()): RecipeDetailActivity {
    // putExtras comes after the id, so a test's extras add flags, or replace the id if they carry
    // the same key.
    val intent = Intent(RuntimeEnvironment.getApplication(), RecipeDetailActivity::class.java)
            .putExtra(ArgumentKeys.Keys.recipeIdKey(), id).putExtras(extras)
    return Robolectric.buildActivity(RecipeDetailActivity::class.java, intent).setup().get()
}

/** openDetail, once the recipe is on the screen. */
fun loadedDetail(id: String, extras: Bundle = Bundle()) = openDetail(id, extras).also { detail ->
    waitUntil { detail.findViewById<TextView>(R.id.tvRecipeName).text.isNotEmpty() }
}

/** Taps a button (DialogInterface.BUTTON_POSITIVE or _NEGATIVE) of the open ConfirmDialog. */
fun answerDialog(activity: FragmentActivity, button: Int) {
    // The dialog is found by the tag "dialog". Waiting for it covers a show that happens in a
    // later looper step, and waiting for it to go makes the dismissal finish before the caller
    // goes on.
    waitUntil { activity.supportFragmentManager.findFragmentByTag("dialog") != null }
    val dialog = activity.supportFragmentManager.findFragmentByTag("dialog") as DialogFragment
    (dialog.dialog as AlertDialog).getButton(button).performClick()
    waitUntil { activity.supportFragmentManager.findFragmentByTag("dialog") == null }
}
