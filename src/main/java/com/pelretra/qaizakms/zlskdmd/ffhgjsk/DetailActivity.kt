package com.pelretra.qaizakms.zlskdmd.ffhgjsk

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.pelretra.qaizakms.camera.ComicCameraActivity
import com.pelretra.qaizakms.camera.ResultCameraTTBaseActivity

// A home feature: takes a photo in ComicCameraActivity and shows it in ResultCameraTTBaseActivity,
// whose "保存" adds it to the album (so the camera is not asked to add it too: isTake is false).
class DetailActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            startActivityForResult(Intent(this, ComicCameraActivity::class.java)
                .putExtra("homeDisplayType", intent.getIntExtra("type", 1))
                .putExtra("isTake", false), 1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            startActivity(Intent(this, ResultCameraTTBaseActivity::class.java)
                .putExtra("savePath", data?.getStringExtra("imageUri")))
        }
        finish()
    }
}
