package common.util.helper

import android.view.View

object ClickHelper {
    interface OnClickListener {
        fun onClick()
    }

    interface OnClick : OnClickListener

    interface OnClickCallback : OnClickListener

    interface OnEventClickListener : OnClickListener {
        fun onEventClick()
        override fun onClick() = onEventClick()
    }

    fun bind(view: View, listener: OnClickListener) = view.setOnClickListener { listener.onClick() }

    fun setClickListener(view: View, listener: OnClickListener) = bind(view, listener)

    fun setClick(view: View, block: () -> Unit) = view.setOnClickListener { block() }
}
