package com.pelretra.qaizakms.camera.itusj

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jj.camera.repeatstudy.R

/** Strip of the selected paths; each delete icon reports its position. */
class CheckedPictureAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_checked_picture) {

    interface OnDeleteListener {
        fun delete(position: Int)
    }

    private var onDeleteListener: OnDeleteListener? = null

    init {
        addChildClickViewIds(R.id.item_checked_picture_delete)
        setOnItemChildClickListener { _, _, position -> onDeleteListener?.delete(position) }
    }

    fun ЖЖЖㄖㄖЖㄖㄖЖ(list: List<String>) = setList(list)

    fun setOnDeleteListener(listener: OnDeleteListener) {
        onDeleteListener = listener
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(context).load(item).into(holder.getView<ImageView>(R.id.item_checked_picture_image))
    }
}
