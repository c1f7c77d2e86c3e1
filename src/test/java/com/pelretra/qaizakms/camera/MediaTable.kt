package com.pelretra.qaizakms.camera

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import org.robolectric.Robolectric

/** Test stand-in for a device's MediaStore images table (DATA only); Robolectric's own refuses DATA. */
class MediaTable : ContentProvider() {
    val paths = mutableListOf<String>()

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        paths += values!!.getAsString(MediaStore.Images.Media.DATA)
        return Uri.withAppendedPath(uri, paths.size.toString())
    }

    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { paths.forEach { addRow(arrayOf(it)) } }

    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0

    companion object {
        fun install(): MediaTable = Robolectric.setupContentProvider(MediaTable::class.java, MediaStore.AUTHORITY)
    }
}
