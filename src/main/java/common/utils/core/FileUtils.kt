package common.utils.core

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import java.io.File

object FileUtils {

    fun dirDownload(): File = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

    /** File path behind a file:// Uri, or the DATA column of a content:// Uri; "" when unknown. */
    fun decodeUri(context: Context, uri: Uri?): String {
        if (uri == null) return ""
        if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
                return if (it.moveToFirst()) it.getString(0) ?: "" else ""
            }
            return ""
        }
        return uri.path ?: ""
    }
}
