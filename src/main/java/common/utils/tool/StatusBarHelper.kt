/*
 * Gives activities and views status-bar and navigation-bar insets through ImmersionBar. Its
 * aliases lead to three actions: status-bar padding, the font colour of the status bar, and bottom
 * padding for the navigation bar.
 */
package common.utils.tool

import android.app.Activity
import android.view.View
import com.gyf.immersionbar.ImmersionBar
import com.pelretra.qaizakms.App

// One helper for every status-bar alias: title bars get status-bar padding, dialogs get navigation-bar padding.
object StatusBarHelper {
    /**
     * Uses the application instance, so App.instance has to be set before this runs.
     */
    fun initStatusBar(): Int = ImmersionBar.getStatusBarHeight(App.instance)

    fun setPaddingTop(activity: Activity, view: View) = ImmersionBar.setTitleBar(activity, view)

    /**
     * The dark flag is applied only when init is called on the builder.
     */
    fun setDarkFont(activity: Activity, dark: Boolean) = ImmersionBar.with(activity).statusBarDarkFont(dark).init()

    fun setTopLayout(activity: Activity, view: View) = setPaddingTop(activity, view)

    fun setup(activity: Activity, view: View) = setPaddingTop(activity, view)

    fun init(activity: Activity, view: View) = setPaddingTop(activity, view)

    fun applyImmersion(activity: Activity, dark: Boolean) = setDarkFont(activity, dark)

    /**
     * Always asks for a dark status-bar font.
     */
    fun apply(activity: Activity) = setDarkFont(activity, true)

    // Every caller passes type 1.
    fun bindDialog(activity: Activity, view: View, type: Int) = view.setPadding(view.paddingLeft, view.paddingTop,
        view.paddingRight, view.paddingBottom + ImmersionBar.getNavigationBarHeight(activity))

    /**
     * The navigation-bar height is added to the view's current bottom padding, so every further
     * call on the same view adds it again.
     */
    fun setUp(activity: Activity, view: View, type: Int) = bindDialog(activity, view, type)
}
