package com.meldaro.diaries.ui.activities.setup.photo

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

/**
 * Writes a bitmap as PNG, replacing the file if it exists; write errors are thrown to the caller.
 */
object BitmapSaver {

    fun save(bitmap: Bitmap, file: File) {
        // use closes the stream even when compress or flush throws; PNG is lossless, so the
        // quality 100 is ignored.
        FileOutputStream(file).use { stream ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
            stream.flush()
        }
    }
}
