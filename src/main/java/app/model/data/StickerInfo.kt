/*
 * Mutable holder for a bitmap or resource id, three rectangles, rotation degrees, center point and
 * a selection flag.
 */
package app.model.data

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF

class StickerInfo {
    var rectF: RectF? = null
    var remoteDst: Rect? = null
    var deleteDst: Rect? = null
    var degrees = 0
    var centerX = 0
    var centerY = 0
    var bitmap: Bitmap? = null
    var resId: Int? = null
    var select: Boolean? = false

    /**
     * Lists every field, but under a fixed label in place of the class name.
     */
    override fun toString(): String {
        return "ISJJMXSC(rectF=$rectF, remoteDst=$remoteDst, deleteDst=$deleteDst, degrees=$degrees, centerX=$centerX, centerY=$centerY, bitmap=$bitmap, resId=$resId, select=$select)"
    }
}
