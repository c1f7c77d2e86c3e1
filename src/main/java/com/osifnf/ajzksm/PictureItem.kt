package com.osifnf.ajzksm

/** One image of the picker grid: its file path, its view type and whether it is selected. */
class PictureItem(val url: String, val type: Int) {
    var isChecked: Boolean = false
}
