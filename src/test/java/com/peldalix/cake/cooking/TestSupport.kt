package com.peldalix.cake.cooking

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.peldalix.cake.cooking.utils.AppPrefs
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
    val baseUrl: String by lazy {
        val port = ServerSocket(0).use { it.localPort }
        val process = ProcessBuilder("python3", File("stubs/server/recipe_server.py").absolutePath, "$port")
                .redirectErrorStream(true).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        process.inputStream.bufferedReader().readLine()
        "http://127.0.0.1:$port/"
    }

    fun use(url: String = baseUrl) = AppPrefs.writeString(RuntimeEnvironment.getApplication(), AppPrefs.baseUrlKey(), url)
}

/** Runs the main looper until the condition holds, while background requests finish. */
fun waitUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (condition()) return
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(10)
    }
}

/** The texts of the shown text views under view, in screen order. */
fun texts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
