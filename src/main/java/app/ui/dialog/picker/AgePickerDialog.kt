/*
 * Shows a wheel of ages at width ratio 0.8 and keeps the value the wheel last reported. When the
 * confirm button is tapped, it passes that value to the registered listener. setupViews fills the
 * wheel and wires both buttons. The listener is read only at click time, so it can be set before
 * or after setup.
 */
package app.ui.dialog.picker

import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import app.base.common.BaseDialog
import common.utils.tool.StatusBarHelper
import com.common.ui.home.wheel.WheelView
import com.jj.camera.repeatstudy.R

class AgePickerDialog(context: Context) : BaseDialog(context) {

    interface OnAgeSelectListener {
        fun onAgeSelected(year: Int)
    }

    /**
     * Strings from 5 to 70 inclusive give 66 items, with index 0 holding "5".
     */
    private var ages: MutableList<String> = (5..70).map { it.toString() }.toMutableList()
    /**
     * Starts at the first item's value, 5, and changes only when the wheel reports a selection.
     */
    private var selectedAge: Int = 5
    private var listener: OnAgeSelectListener? = null
    private val mLayoutId: Int = 2131492922

    public override fun layoutId(): Int {
        return mLayoutId;
    }

    public override fun headerLayoutId(): Void? {
        return null
    }

    public override fun footerLayoutId(): Void? {
        return null
    }

    public override fun setupViews() {
        // The host context must be an Activity, or this cast throws ClassCastException.
        val activity = hostContext() as Activity
        val fyAge = findViewById<FrameLayout>(R.id.fy_selector_age)
        StatusBarHelper.setUp(activity, fyAge, 1)
        val scrollAge: WheelView = findViewById(R.id.scroll_age_select_age)
        scrollAge.setItems(ages)
        scrollAge.setOnWheelViewListener(object : WheelView.OnWheelViewListener {
            override fun onSelected(index: Int, item: String) {
                // Every item comes from ages and is numeric, so toInt cannot fail here.
                selectedAge = item.toInt()
            }
        })
        findViewById<TextView>(R.id.tv_age_select_sure).setOnClickListener {
            // The listener is optional; with none set, confirming only closes the dialog.
            listener?.onAgeSelected(selectedAge)
            dismiss()
        }
        findViewById<TextView>(R.id.tv_age_select_cancel).setOnClickListener {
            dismiss()
        }

    }

    public override fun widthRatio(): Float {
        return 0.8f
    }

    fun setSelectedYear(selectedYear: Int) {
        // Passes the argument unchanged to setSelection; selectedAge changes only if the wheel
        // then calls onSelected.
        findViewById<WheelView>(R.id.scroll_age_select_age).setSelection(selectedYear)
    }

    fun setOnAgeSelectListener(listener: OnAgeSelectListener) {
        this.listener = listener
    }
}
