/*
 * Writes a bitmap as a PNG into a new temp file in the external cache directory and returns it, or
 * null when writing fails.
 */
package com.pelrorex.schedules.library.utils

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import java.io.File
import java.io.FileOutputStream

object ImageFileWriter {

    /**
     * Failures creating the temp file are thrown to the caller; only compress and stream errors
     * become null.
     */
    fun saveBitmapToTempFile(fileName: String, bitmap: Bitmap, context: Context): File? {
        // create a file to write bitmap data
        val f = File.createTempFile(fileName, ".png", context.externalCacheDir)

        var outputStream: FileOutputStream? = null
        try {
            outputStream = FileOutputStream(f)
            // PNG is lossless, so quality 100 has no effect.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) return null

        } catch (e: Exception) {
            Log.e("FileUtil", "writeFile", e)
            return null
        } finally {
            outputStream?.close()
        }

        return f
    }
}
