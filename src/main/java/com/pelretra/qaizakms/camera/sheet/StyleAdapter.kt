package com.pelretra.qaizakms.camera.sheet

import android.content.Context
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jj.camera.repeatstudy.R
import com.osifnf.ajzksm.CameraListener

class StyleAdapter(context: Context) : BaseQuickAdapter<CameraListener, BaseViewHolder>(R.layout.item_style) {
    private val selectedColor = ContextCompat.getColor(context, R.color.style_selected)
    private val normalColor = ContextCompat.getColor(context, R.color.style_normal)

    override fun convert(holder: BaseViewHolder, item: CameraListener) {
        holder.setText(R.id.tv_style_name, item.name)
            .setBackgroundColor(R.id.tv_style_name, if (item.select) selectedColor else normalColor)
    }
}
