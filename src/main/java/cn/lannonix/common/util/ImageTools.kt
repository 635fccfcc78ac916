/*
 * Saves a Bitmap as PNG, creating the directory if needed and overwriting any file with the same
 * name. Also clears the regular files directly inside a directory, leaving subfolders in place; a
 * missing directory does nothing.
 */
package cn.lannonix.common.util

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

object ImageTools {
    fun savePhotoToSDCard(photo: Bitmap, path: String, photoName: String) {
        val dir = File(path)
        if (!dir.exists()) dir.mkdirs()
        FileOutputStream(File(dir, photoName)).use { photo.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    fun deleteAllPhoto(path: String) {
        File(path).listFiles()?.forEach { if (it.isFile) it.delete() }
    }
}
