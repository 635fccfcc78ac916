/*
 * Launches the system camera to write a photo or video into a new file named by timestamp. If the
 * camera reports success, the file path is returned in the result Intent; the activity finishes
 * either way. The path survives recreation, so the result can still be reported after the activity
 * is rebuilt.
 */
package cn.lannonix.owl.view.mediapicker.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import androidx.core.content.FileProvider
import cn.lannonix.owl.F
import java.io.File

/**
 * 调用系统相机拍照（"type" 为 2 时录像），结果以 select_photo_code/select_photo_path 返回
 */
open class CaptureActivity : Activity() {

    private var mPath = ""

    protected open fun isVideo() = intent.getIntExtra("type", 1) == 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the camera has already been launched, so only the path is restored and
        // onActivityResult delivers the result.
        if (savedInstanceState != null) {
            mPath = savedInstanceState.getString("path", "")
            return
        }
        val video = isVideo()
        // The folder comes from the "destnationPath" extra, spelled exactly as here, or else
        // F.imageFolder. The file name is the current milliseconds plus .mp4 or .jpg.
        val file = File(intent.getStringExtra("destnationPath") ?: F.imageFolder,
                System.currentTimeMillis().toString() + if (video) ".mp4" else ".jpg")
        file.parentFile?.mkdirs()
        mPath = file.absolutePath
        val capture = Intent(if (video) MediaStore.ACTION_VIDEO_CAPTURE else MediaStore.ACTION_IMAGE_CAPTURE)
        // The camera app writes through a content URI. The authority must match a FileProvider
        // named <package>.FileProvider, or getUriForFile throws.
        capture.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "$packageName.FileProvider", file))
        // The "maxDuration" extra is in milliseconds and is converted to whole seconds; the
        // default of 10000 gives 10 s.
        if (video) capture.putExtra(MediaStore.EXTRA_DURATION_LIMIT, intent.getIntExtra("maxDuration", 10000) / 1000)
        startActivityForResult(capture, 1)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("path", mPath)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On cancel or failure no result is set, so the caller receives RESULT_CANCELED.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, Intent().putExtra("select_photo_code", 100)
                    .putStringArrayListExtra("select_photo_path", arrayListOf(mPath)))
        }
        finish()
    }
}
