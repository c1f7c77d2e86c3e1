package com.pelretra.qaizakms.camera.itusj

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jj.camera.repeatstudy.R
import com.osifnf.ajzksm.PictureItem

/** Grid of pictures, each with a checkbox showing its selection; the view type is the item's type. */
class GridPictureAdapter(list: MutableList<PictureItem>, val type: Int) :
    BaseQuickAdapter<PictureItem, BaseViewHolder>(R.layout.item_grid_picture, list) {

    init {
        addChildClickViewIds(R.id.choose_picture_checkbox)
    }

    fun ЖЖЖㄖㄖЖㄖㄖЖ(list: MutableList<PictureItem>) = setList(list)

    fun ЖЖㄖㄖ(listener: OnItemChildClickListener) = setOnItemChildClickListener(listener)

    override fun getDefItemViewType(position: Int) = data[position].type

    override fun convert(holder: BaseViewHolder, item: PictureItem) {
        Glide.with(context).load(item.url).into(holder.getView<ImageView>(R.id.item_grid_picture_image))
        holder.setImageResource(R.id.choose_picture_checkbox,
            if (item.isChecked) android.R.drawable.checkbox_on_background
            else android.R.drawable.checkbox_off_background)
    }
}
