/*
 * Starts the app headless to capture its first screen. MainActivity runs under Robolectric with
 * native graphics, so drawing the decor view gives real pixels. The texts it shows and a PNG image
 * are written to files.
 */
package com.peldalix.cake.cooking

import android.graphics.Bitmap
import android.graphics.Canvas
import com.peldalix.cake.cooking.activity.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The program's start (README): the stub server on a free port, then MyAppication and MainActivity
 * pointed at it; what the screen shows goes to target/screen.txt and target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        StubServer.use()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val screen = activity.window.decorView
        // The capture waits until "Flavour" is among the shown texts, so it is not taken before
        // the content arrives.
        waitUntil { texts(screen).contains("Flavour") }
        File("target/screen.txt").writeText(texts(screen).joinToString("\n", postfix = "\n"))
        // The bitmap takes the decor view's laid-out size; PNG is lossless, so the quality value
        // of 100 is ignored.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Shown on the screen:\n" + File("target/screen.txt").readText())
    }
}
