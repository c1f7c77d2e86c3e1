package com.osifnf.ajzksm

// A watermark style: its id, whether it is the selected one, its name, and where it sits.
class CameraListener(val id: Int, var select: Boolean, val name: String) {
    var left = 0
    var top = 0
}
