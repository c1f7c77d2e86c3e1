package com.common.ui.home.wheel

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

/**
 * A vertical wheel of text items, three rows high. When scrolling stops, the wheel snaps to the
 * row in the middle and reports it through OnWheelViewListener.
 */
class WheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ScrollView(context, attrs) {

    interface OnWheelViewListener {
        fun onSelected(index: Int, item: String)
    }

    private val box = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private val itemHeight = (40 * resources.displayMetrics.density).toInt()
    private var items: List<String> = emptyList()
    private var listener: OnWheelViewListener? = null
    private var lastScrollY = -1

    private val settleCheck = object : Runnable {
        override fun run() {
            if (scrollY != lastScrollY) {
                lastScrollY = scrollY
                postDelayed(this, 50)
                return
            }
            if (items.isEmpty()) return
            val index = ((scrollY + itemHeight / 2) / itemHeight).coerceIn(0, items.size - 1)
            scrollTo(0, index * itemHeight)
            listener?.onSelected(index, items[index])
        }
    }

    init {
        isVerticalScrollBarEnabled = false
        addView(box)
    }

    fun setItems(list: List<String>) {
        items = list
        box.removeAllViews()
        (listOf("") + list + "").forEach { text ->
            box.addView(TextView(context).apply {
                this.text = text
                gravity = Gravity.CENTER
                textSize = 18f
            }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight))
        }
    }

    fun setSelection(position: Int) {
        post {
            scrollTo(0, position.coerceIn(0, maxOf(items.size - 1, 0)) * itemHeight)
            settle()
        }
    }

    fun setOnWheelViewListener(listener: OnWheelViewListener) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * 3, MeasureSpec.EXACTLY))
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_UP || ev.actionMasked == MotionEvent.ACTION_CANCEL) settle()
        return super.onTouchEvent(ev)
    }

    private fun settle() {
        lastScrollY = -1
        removeCallbacks(settleCheck)
        post(settleCheck)
    }
}
