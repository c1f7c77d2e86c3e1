package com.pelretra.qaizakms.camera

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.jj.camera.repeatstudy.R
import common.utils.core.FileUtils
import java.io.File
import java.io.FileOutputStream
import kotlin.math.min

/**
 * Joins the images of "imageUriList" one below the other at one width (at most 1080 px), saves
 * the picture under Download/<app_name>/, shows it in ResultCameraTTBaseActivity and returns RESULT_OK.
 */
class PuzzleActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bitmaps = intent.getStringArrayListExtra("imageUriList").orEmpty().mapNotNull { BitmapFactory.decodeFile(it) }
        if (bitmaps.isEmpty()) {
            finish()
            return
        }
        val width = min(1080, bitmaps.maxOf { it.width })
        val heights = bitmaps.map { it.height * width / it.width }
        val joined = Bitmap.createBitmap(width, heights.sum(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(joined)
        var top = 0
        bitmaps.forEachIndexed { i, bitmap ->
            canvas.drawBitmap(bitmap, null, Rect(0, top, width, top + heights[i]), null)
            top += heights[i]
        }
        val dir = File(FileUtils.dirDownload(), getString(R.string.app_name)).apply { mkdirs() }
        val file = File(dir, "${System.currentTimeMillis()}.png")
        FileOutputStream(file).use { joined.compress(Bitmap.CompressFormat.PNG, 100, it) }
        startActivity(Intent(this, ResultCameraTTBaseActivity::class.java).putExtra("savePath", file.path))
        setResult(RESULT_OK)
        finish()
    }
}
