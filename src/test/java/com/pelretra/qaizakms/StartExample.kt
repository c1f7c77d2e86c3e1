/*
 * Starts the app under Robolectric the way a device launcher would. It resolves the launcher
 * activity from the manifest, brings it up, and prints every visible text or content description
 * in its view tree.
 */
package com.pelretra.qaizakms

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The README's start command: Robolectric hosts the app, opens its launcher activity and prints the home screen. */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Takes the launcher intent from the manifest. The !! fails the run when no launcher
        // activity is declared.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(launcher, launch).setup().get()
        // Runs posted UI work so that the printed tree shows the settled screen.
        shadowOf(Looper.getMainLooper()).idle()
        // Prints whether a global Koin context exists after startup.
        println("${app.javaClass.name} started Koin: ${KoinContextHandler.getOrNull() != null}")
        println("${launcher.name} shows:")
        show(activity.window.decorView)
        stopKoin()
    }

    private fun show(view: View) {
        // A view that is not shown hides its children too, so returning here skips the whole
        // subtree.
        if (!view.isShown) return
        // A TextView's own text comes first, and other views fall back to their content
        // description.
        val text = (view as? TextView)?.text ?: view.contentDescription
        if (!text.isNullOrBlank()) println("  [${view.javaClass.simpleName}] $text")
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i))
    }
}
