/*
 * Shows a captured picture whose path arrives in the "savePath" extra and lets the user save it to
 * the device gallery once or leave. While the completion button reads "保存", a tap saves: the file
 * is registered with MediaStore, the media scanner is asked to index it and its path is put first
 * in the "templates" list in Prefs. After a 2000 ms delay the loading state is hidden and the
 * button is relabelled "完成", so the next tap finishes the activity. The `saved` flag and one
 * shared Handler tie these steps together, and onDestroy clears that handler.
 */
package com.pelretra.qaizakms.camera

import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.pelretra.qaizakms.hfjajs.BaseActivity2
import com.jj.camera.repeatstudy.R

import java.util.ArrayList

import app.ui.dialog.ExitDialog
import common.util.helper.ClickHelper
import common.utils.tool.Prefs
import common.utils.tool.StatusBarHelper

class ResultCameraTTBaseActivity : BaseActivity2() {
    
    /**
     * Created on the first close tap and reused for later taps.
     */
    private var dialog: ExitDialog? = null
    private var savePath: String? = null
    /**
     * Becomes true as soon as a save attempt starts, even one that later fails, so the click
     * handler never starts a second insert in this activity instance.
     */
    private var saved: Boolean = false
    
    private val handler = Handler()
    /**
     * Kept in a field so the same instance can be removed before re-posting and when the activity
     * is destroyed.
     */
    private val completeRunnable = Runnable { showSaveSuccess() }

    override fun getLayoutId(): Int {
        return 2131492997
    }

    override fun initView(savedInstanceState: Bundle?) {
        val titleBar: RelativeLayout = findViewById(R.id.rl_title)
        StatusBarHelper.setup(this, titleBar)

        // A missing extra leaves savePath null, which makes the save branch of the click handler
        // do nothing.
        savePath = intent.getStringExtra("savePath")

        Glide.with(this)
            .load(savePath)
            .into(findViewById<ImageView>(R.id.iv_now_picture))
    }

    override fun initListeners() {
        // Close button - show exit dialog
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { showExitDialog(it) }

        val completeBtn: TextView = findViewById(R.id.tv_complte)
        ClickHelper.bind(completeBtn, object : ClickHelper.OnClick {
            override fun onClick() {
                // The label picks the mode: "保存" means the picture is not saved yet, and any other
                // text, such as the "完成" set by showSaveSuccess, closes the screen.
                if (findViewById<TextView>(R.id.tv_complte).text == "保存") {
                    if (savePath != null && !saved) {
                        saveToGallery()
                    }
                } else {
                    finish()
                }
            }
        })
    }

    private fun showExitDialog(view: View) {
        if (dialog == null) {
            dialog = ExitDialog(this)
        }
        // The callback is set again on every show; with the reused dialog this just replaces it
        // with an equivalent one.
        dialog?.setCallback(object : ExitDialog.Callback {
            override fun onExit() {
                finish()
            }
        })
        dialog?.show()
    }

    private fun saveToGallery() {
        saved = true
        if (savePath == null) return
        showLoading(2131755124)
        try {
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DATA, savePath)
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
            // A null result from insert throws here and lands in the catch, so the scan broadcast,
            // the templates entry and the success message are skipped.
            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
            //发送广播，通知刷新图库的显示
            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$savePath")))
        } catch (e: Exception) {
            e.printStackTrace()
            hideLoading()
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show()
            return
        }

        // Newest path goes first: a stored list [a, b] becomes [savePath, a, b], and an empty list
        // is replaced by a new one holding only savePath.
        var resultList = Prefs.getInstance().getDataList<String>("templates")
        if (resultList.size > 0) {
            resultList.add(0, savePath!!)
        } else {
            resultList = ArrayList()
            resultList.add(savePath!!)
        }
        Prefs.getInstance().putDataList("templates", resultList)
        // Clearing first means only one success callback is pending. It runs 2000 ms later.
        handler.removeCallbacks(completeRunnable)
        handler.postDelayed(completeRunnable, 2000L)
    }

    private fun showSaveSuccess() {
        hideLoading()
        findViewById<TextView>(R.id.tv_complte).text = "完成"
        Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending success runnable, so it cannot change the button or show a toast once
        // the activity is gone.
        handler.removeCallbacksAndMessages(null)
    }
}
