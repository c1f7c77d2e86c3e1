/*
 * Lets the user pick between two and six images from the device's image store and pass their paths
 * to PuzzleActivity. Once storage permission is granted, queryImages rebuilds imageList and hands
 * it to the grid adapter. Clicking a grid item's checkbox flips its isChecked flag and adds or
 * removes its path in selectedPaths, which feeds the horizontal checked strip and the count label.
 * Deleting from the strip reverses this. selectedPaths is the lasting record of the selection:
 * onRestart reloads the images, and each rebuilt item is re-marked from that list.
 */
package com.pelretra.qaizakms.camera

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelretra.qaizakms.camera.itusj.CheckedPictureAdapter
import com.pelretra.qaizakms.camera.itusj.GridPictureAdapter
import com.pelretra.qaizakms.hfjajs.BaseActivity2
import com.jj.camera.repeatstudy.R
import com.osifnf.ajzksm.PictureItem
import common.util.helper.PermissionHelper
import common.util.helper.ClickHelper
import common.utils.tool.Prefs
import common.utils.tool.StatusBarHelper
import lib.toast.util.ToastHelper
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.File

import u416u3116u3116u3116.u3116u3116u416u3116.u3116u416u416u3116u3116

class ChoosePictureTTBaseActivity : BaseActivity2() {
    var gridAdapter: GridPictureAdapter? = null
    /**
     * Feeds the horizontal strip of chosen images, always from selectedPaths.
     */
    var checkedAdapter = CheckedPictureAdapter()
    /**
     * The same code goes to the permission request and to the PuzzleActivity launch, and
     * onActivityResult matches on it.
     */
    val requestCode = 2
    private var pictureType = 1
    private val imageList = mutableListOf<PictureItem>()
    /**
     * Kept in the order the images were checked, and an ArrayList so it can go straight into
     * putStringArrayListExtra.
     */
    val selectedPaths = arrayListOf<String>()
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result from the puzzle screen closes the picker; a cancel comes back
        // with the selection intact.
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {
            finish()
        }
    }

    override fun onRestart() {
        super.onRestart()
        // Reloads the images after the activity returns from the background, so photos added or
        // removed meanwhile show up while checked paths stay marked.
        requestStoragePermission()
    }

    @SuppressLint("CheckResult")
    fun requestStoragePermission() {
        PermissionHelper.request(
            this@ChoosePictureTTBaseActivity,
            PermissionHelper.WRITE_EXTERNAL_STORAGE,
            requestCode,
            fun() {
                queryImages(this@ChoosePictureTTBaseActivity)
                // imageList is cleared and refilled in place by queryImages before it is handed to
                // the adapter again.
                gridAdapter?.ЖЖЖㄖㄖЖㄖㄖЖ(imageList)
            })
    }

    override fun initView() {
        gridAdapter = GridPictureAdapter(imageList, pictureType)
        // The grid has 4 columns (set in initJkView), so a viewType 2 item takes 3 of the 4 cells
        // in a row and a normal item takes 1.
        gridAdapter!!.setGridSpanSizeLookup { _, viewType, _ ->
            //根据需求自行修改，返回值0无效的
            when (viewType) {
                1 -> 1 // 正常item占1列
                2 -> 3 // 某个特殊item占3列
                else -> 1
            }
        }
        gridAdapter!!.ЖЖㄖㄖ { adapter, view, position ->
            onImageItemClick(this@ChoosePictureTTBaseActivity, adapter, view, position)
        }
        findViewById<RecyclerView>(R.id.choose_picture_recycler_list).adapter = gridAdapter
    }

    companion object {
        private fun onImageItemClick(
            activity: ChoosePictureTTBaseActivity,
            adapter: BaseQuickAdapter<*, *>,
            view: View,
            position: Int
        ) {
            // Assumes every entry in the adapter's data is a PictureItem.
            val imageItem = adapter.data[position] as PictureItem
            val srcPath = imageItem.url
            // The whole file is decoded on every click, so an unreadable file is refused before
            // any checkbox logic runs.
            val bitmap = BitmapFactory.decodeFile(srcPath)
            if (bitmap == null) {
                ToastHelper.show("该图片显示错误，请选择其他图片")
                return
            }
            // A height of 3000 px passes and 3001 px is refused, whichever view inside the item
            // was clicked.
            if (bitmap.height > 3000) {
                ToastHelper.show("该图片过大，请选择其他图片")
                return
            }
            // Only the checkbox view changes the selection; other clicks stop after the decode
            // checks.
            if (view.id == R.id.choose_picture_checkbox) {
                imageItem.isChecked = !imageItem.isChecked
                if (imageItem.isChecked) {
                    activity.selectedPaths.add(imageItem.url)
                } else {
                    // Removes by value, so the path's position in the strip does not matter.
                    activity.selectedPaths.remove(imageItem.url)
                }
                activity.gridAdapter!!.notifyItemChanged(position)
                activity.checkedAdapter.ЖЖЖㄖㄖЖㄖㄖЖ(activity.selectedPaths)
                // Scrolls to the newest selection; the guard keeps size - 1 from being -1 when the
                // list is empty.
                if (activity.selectedPaths.isNotEmpty()) {
                    activity.findViewById<RecyclerView>(R.id.choose_picture_recycler_checked)
                        .smoothScrollToPosition(activity.selectedPaths.size - 1)
                }
                activity.findViewById<TextView>(R.id.choose_picture_selected_quantity)
                    .text = activity.selectedPaths.size.toString()
            }
        }
    }

    override fun getLayoutId(): Int {
        return 2131492996
    }

    override fun initJkView(savedInstanceState: Bundle?) {
        // Both flags are written on every opening of this screen.
        Prefs.put("isedit", true)
        Prefs.put("isFirst", true)

        val choosePictureRl = findViewById<RelativeLayout>(R.id.choose_picture_rl)
        StatusBarHelper.init(this, choosePictureRl)
        StatusBarHelper.apply(this)
        pictureType = intent.getIntExtra("type", 1)
        val isFromCamera = intent.getBooleanExtra("isCameraToGallery", false)
        setCameraToGallery(isFromCamera)

        // This column count is what the span lookup in initView divides.
        val gridLayoutManager = GridLayoutManager(this, 4)
        gridLayoutManager.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.choose_picture_recycler_list).layoutManager =
            gridLayoutManager
        //取消item刷新闪烁效果
        findViewById<RecyclerView>(R.id.choose_picture_recycler_list).itemAnimator = null

        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = RecyclerView.HORIZONTAL
        findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).layoutManager =
            linearLayoutManager
        //取消item刷新闪烁效果
        findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).itemAnimator = null
        findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).adapter = checkedAdapter

        requestStoragePermission()

        ClickHelper.bind(
            findViewById<ImageView>(R.id.choose_picture_close),
            object : ClickHelper.OnEventClickListener {
                override fun onEventClick() {
                    finish()
                }
            })

        ClickHelper.bind(
            findViewById<TextView>(R.id.choose_picture_start_puzzle),
            object : ClickHelper.OnEventClickListener {
                override fun onEventClick() {
                    PermissionHelper.check(this@ChoosePictureTTBaseActivity) {
                        // The allowed range is 2 to 6 inclusive: one selected image or seven both
                        // stop here with a toast.
                        if (selectedPaths.size < 2) {
                            ToastHelper.show("请选择至少2张图片")
                            return@check
                        }
                        if (selectedPaths.size > 6) {
                            ToastHelper.show("图片不能超过6张")
                            return@check
                        }
                        setLoading(2131755123)
                        // Shows the loading state for 1200 ms, then starts PuzzleActivity with the
                        // selected paths under "imageUriList".
                        GlobalScope.launch {
                            delay(1200)
                            hideLoading()
                            val intent = Intent(
                                this@ChoosePictureTTBaseActivity, PuzzleActivity::class.java
                            )
                            intent.putStringArrayListExtra("imageUriList", selectedPaths)
                            startActivityForResult(intent, requestCode)
                        }
                    }
                }
            })

        checkedAdapter.setOnDeleteListener(object : CheckedPictureAdapter.OnDeleteListener {
            override fun delete(position: Int) {
                // Look the item up before removeAt, since removal shifts the indices; a selected
                // path whose image has left imageList has no grid item to uncheck.
                val imageItem = imageList.firstOrNull { it.url == selectedPaths[position] }
                imageItem?.isChecked = false
                // Refreshes the whole grid because the item's grid position is not known here.
                gridAdapter!!.notifyDataSetChanged()
                // Runs after the lookup above; the strip and the count are then redrawn from the
                // shortened list.
                selectedPaths.removeAt(position)
                checkedAdapter.ЖЖЖㄖㄖЖㄖㄖЖ(selectedPaths)
                findViewById<TextView>(R.id.choose_picture_selected_quantity).text =
                    selectedPaths.size.toString()
            }
        })
    }

    fun setCameraToGallery(isFromCamera: Boolean) {
        //是否是从相机到相册
    }

    @SuppressLint("Recycle")
    private fun queryImages(context: Context): List<String>? {
        // Clearing first lets the method run on every permission grant and onRestart without
        // piling up duplicate items.
        imageList.clear()
        val imgPaths = mutableListOf<String>()
        val imgUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val mContentResolver = context.contentResolver
        // Queries every column with no filter and no sort order, so rows come back in the
        // provider's default order.
        val cursor = mContentResolver.query(imgUri, null, null, null, null)
        // When there is no cursor or it has no rows, imageList stays empty and null is returned.
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val path =
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                // The suffix is taken from the last dot and lowercased, so "/DCIM/IMG_1.JPG"
                // gives "jpg" and passes the filter.
                val suffix = path.substring(path.lastIndexOf(".") + 1, path.length).lowercase()
                when (suffix) {
                    "jpg", "jpeg", "png", "bmp" -> {
                        val imgPath = File(path)
                        // Skips rows whose file is no longer on disk, such as a deleted photo
                        // still listed by the media store.
                        if (!imgPath.exists()) {
                            continue
                        }
                        imgPaths.add(path)
                    }

                    else -> continue
                }
            }
            u3116u416u416u3116u3116.ЖЖㄖЖㄖㄖㄖЖЖ(imgPaths).forEach {
                // Each path becomes a type 1 item that is checked if it is already in
                // selectedPaths, so a reload keeps the marks.
                imageList.add(PictureItem(it, 1).apply { isChecked = url in selectedPaths })
            }
            cursor.close()
            // Returns the paths that passed the suffix and existence filters, before the call
            // above processes them.
            return imgPaths
        }
        cursor?.close()
        return null
    }
}
