/*
 * Shows a bottom sheet listing fifteen named styles in a three-column grid, with at most one
 * marked as selected. Tapping an item clears every select flag, marks that item, reports it to the
 * listener and redraws the grid. The clear button reports onClear and unmarks all items, and only
 * the down button closes the sheet, because cancelling is turned off. Until
 * setOnStyleSelectListener is called, taps only change the highlight.
 */
package com.pelretra.qaizakms.camera.sheet

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jj.camera.repeatstudy.R
import com.osifnf.ajzksm.CameraListener

class StylePickerDialog(context: Context) : BottomSheetDialog(context, 2131821259) {

    /**
     * Null until onCreate runs, so refreshAdapter called earlier does nothing.
     */
    private var adapter: StyleAdapter? = null
    private var listener: OnStyleSelectListener? = null
    private val items = mutableListOf<CameraListener>()

    init {
        // Ids run 1 to 15 in display order, and every item starts unselected.
        items.add(CameraListener(1, false, "经典时间地点"))
        items.add(CameraListener(2, false, "电子时钟"))
        items.add(CameraListener(3, false, "考勤打卡"))
        items.add(CameraListener(4, false, "会议记录"))
        items.add(CameraListener(5, false, "假日生活"))
        items.add(CameraListener(6, false, "时间水印"))
        items.add(CameraListener(7, false, "专属日历"))
        items.add(CameraListener(8, false, "爱心地点"))
        items.add(CameraListener(9, false, "新闻风"))
        items.add(CameraListener(10, false, "地点水印"))
        items.add(CameraListener(11, false, "经纬度水印"))
        items.add(CameraListener(12, false, "平安喜乐"))
        items.add(CameraListener(13, false, "杂志风"))
        items.add(CameraListener(14, false, "日记本"))
        items.add(CameraListener(15, false, "会议时钟"))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(2131493008)
        super.onCreate(savedInstanceState)
        // Back presses and taps outside the sheet do not close it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        findViewById<ImageView>(R.id.iv_off).setOnClickListener { clearSelection(it) }
        findViewById<ImageView>(R.id.iv_off_down).setOnClickListener { dismissSheet(it) }

        val layoutManager = GridLayoutManager(context, 3)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = layoutManager

        adapter = StyleAdapter(context).apply {

            setOnItemClickListener { quickAdapter, _, position -> onItemClick(quickAdapter, position) }
            setNewData(items)
        }

        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
    }

    private fun dismissSheet(view: View) {
        this.dismiss()
    }

    private fun clearSelection(view: View) {
        listener?.onClear()
        adapter?.data?.forEach { it.select = false }
        adapter?.notifyDataSetChanged()
    }

    private fun onItemClick(quickAdapter: BaseQuickAdapter<*, *>, position: Int) {
        // Clearing every flag before setting one keeps a single selection; tapping position 4
        // leaves only the item with id 5 selected.
        quickAdapter.data.forEach { s ->
            (s as CameraListener).select = false
        }
        val item = quickAdapter.data[position] as CameraListener
        item.select = true
        // The listener is called before the redraw and already sees select set to true on the
        // item.
        listener?.onStyleSelected(item)
        quickAdapter.notifyDataSetChanged()
    }

    fun setOnStyleSelectListener(listener: OnStyleSelectListener) {
        this.listener = listener
    }

    /**
     * Redraws the grid from the items' current select flags.
     */
    fun refreshAdapter() {
        adapter?.notifyDataSetChanged()
    }

    interface OnStyleSelectListener {
        fun onStyleSelected(item: CameraListener)
        fun onClear()
    }
}
