package u416u3116u3116u3116.u3116u3116u416u3116

object u3116u416u416u3116u3116 {

    /** Orders the queried image paths for the grid: newest MediaStore rows first. */
    fun ЖЖㄖЖㄖㄖㄖЖЖ(paths: List<String>): List<String> = paths.reversed()
}
