/*
 * Provides the base for screens that let the user capture or pick media and upload it. The bottom
 * menu dialogs report the user's choice through the OnUploadMenuSelectListener callbacks. Each
 * callback asks for runtime permissions through RxPermissions and then launches a camera, recorder
 * or media picker for a result under a RequestCode value. compressPhoto compresses a photo off the
 * main thread and passes the copy to uploadFile, whose parsed server reply goes to the subclass's
 * onFinishUpload. The index and total arguments tie a batch together: the loading dialog opens
 * with index 0 and closes with the response for total - 1.
 */
package cn.lannonix.owl.activity

import android.Manifest
import android.content.Intent
import android.provider.MediaStore
import android.view.Gravity

import androidx.core.content.FileProvider

import cn.lannonix.common.util.ImageTools
import cn.lannonix.common.util.L
import cn.lannonix.common.util.compressor.Compressor
import cn.lannonix.owl.F
import cn.lannonix.owl.constants.API
import cn.lannonix.owl.constants.RequestCode
import cn.lannonix.owl.dialog.OnUploadMenuSelectListener
import cn.lannonix.owl.dialog.UploadMenuDialog
import cn.lannonix.owl.dialog.UploadMenuVideoDialog
import cn.lannonix.owl.model.MParam
import cn.lannonix.owl.result.ResultUpload
import cn.lannonix.owl.view.certificateCamera.CameraActivity
import cn.lannonix.owl.view.mediapicker.activity.CaptureActivity
import cn.lannonix.owl.view.mediapicker.activity.MediaPickerActivity

import com.tbruyelle.rxpermissions.RxPermissions
import com.tencent.bugly.crashreport.CrashReport
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback

import java.io.File

import okhttp3.Call

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

abstract class UploadPhotoBaseActivity : DataLoadActivity(), OnUploadMenuSelectListener {

    /** 拍照路径  */
    protected var mCapturePhotoPath = ""

    /**
     * Called once per successful upload, from the HTTP callback, with the data field of the parsed
     * ResultUpload.
     */
    protected abstract fun onFinishUpload(fileUrl: String)

    protected fun showUploadMenuDialog() {
        val mUploadMenuDialog = UploadMenuDialog(this)
        mUploadMenuDialog.setOnUploadMenuSelectListener(this)
        // 为了让Dialog全屏
        val p = mUploadMenuDialog.window?.attributes
        // Stretches the dialog to the display width and pins it to the bottom of the window. The
        // video variant below does the same with a different dialog class.
        p?.width = F.mDisplayWidth
        mUploadMenuDialog.window?.attributes = p
        mUploadMenuDialog.window?.setGravity(Gravity.BOTTOM)
        mUploadMenuDialog.show()
    }

    protected fun showUploadMenuVideoDialog() {
        val mUploadMenuDialog = UploadMenuVideoDialog(this)
        mUploadMenuDialog.setOnUploadMenuSelectListener(this)
        // 为了让Dialog全屏
        val p = mUploadMenuDialog.window?.attributes
        p?.width = F.mDisplayWidth
        mUploadMenuDialog.window?.attributes = p
        mUploadMenuDialog.window?.setGravity(Gravity.BOTTOM)
        mUploadMenuDialog.show()
    }

    /**
     * In takePicture, takeVideo and fromGallery, RxPermissions emits one combined result, so
     * refusing any requested permission leads only to the toast.
     */
    override fun takePicture() {
        RxPermissions(this@UploadPhotoBaseActivity)
                .request(Manifest.permission.CAMERA)
                .subscribe { granted ->
                    if (granted!!) {
                        // The path is stored in mCapturePhotoPath before the camera starts
                        // because, when EXTRA_OUTPUT is set, the returned Intent is not guaranteed
                        // to carry the image location.
                        val f = File(F.imageFolder, System.currentTimeMillis().toString() + ".jpg")
                        mCapturePhotoPath = f.absolutePath
                        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        // The camera app writes to a content URI from the FileProvider whose
                        // authority is packageName + ".FileProvider".
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                FileProvider.getUriForFile(
                                        this@UploadPhotoBaseActivity,
                                        packageName + ".FileProvider",
                                        f
                                )
                        )
                        startActivityForResult(intent, RequestCode.CAPTURE_PHOTO)
                    } else {
                        showToast("相机权限授权失败，请到设置里开启权限")
                    }
                }

    }

    override fun takeVideo() {
        RxPermissions(this)
                .request(
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                )
                .subscribe { granted ->
                    if (granted!!) {
                        val captureIntent = Intent(
                                this@UploadPhotoBaseActivity,
                                CaptureActivity::class.java
                        )
                        captureIntent.putExtra("type", 2)
                        captureIntent.putExtra("destnationPath", F.imageFolder)
                        // 10 * 1000 = 10000 is passed to CaptureActivity as maxDuration, together
                        // with F.imageFolder as the output folder.
                        captureIntent.putExtra("maxDuration", 10 * 1000)
                        startActivityForResult(captureIntent, RequestCode.CAPTURE_VIDEO, null)
                    } else {
                        showToast("相机/录音权限授权失败，请到设置里开启权限")
                    }
                }
    }

    override fun fromGallery(hasVideo: Boolean) {
        RxPermissions(this)
                .request(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                )
                .subscribe { granted ->
                    if (granted!!) {
                        val intent = Intent(
                                this@UploadPhotoBaseActivity,
                                MediaPickerActivity::class.java
                        )
                        intent.putExtra("maxSum", maxUploadSum())
                        // hasVideo selects type 3, otherwise type 1, and the picker is told it may
                        // return up to maxUploadSum() items.
                        intent.putExtra("type", if (hasVideo) 3 else 1)
                        startActivityForResult(intent, RequestCode.SELECT_MEDIA, null)
                    } else {
                        showToast("手机存储权限授权失败，请到设置里开启权限")
                    }
                }

    }

    /**
     * 从相册中选择的图片最大数量
     */
    protected open fun maxUploadSum(): Int {
        // The default allows one item, and subclasses override this to allow picking several.
        return 1
    }

    /**
     * Unlike the launchers above, this one requests no permission first and uses the caller's
     * request code, so the result arrives under requestCode.
     */
    protected fun takeCertificatePhoto(type: Int, requestCode: Int) {
        val intent = Intent(
                this@UploadPhotoBaseActivity,
                CameraActivity::class.java
        )
        intent.putExtra("type", type)
        startActivityForResult(intent, requestCode)
    }

    protected fun compressPhoto(photo: String, index: Int, total: Int) {
        // Only the first item of a batch opens the loading dialog, and later items reuse it.
        if (index == 0) {
            showLoadingDialog()
        }
        // Compression runs on an io thread and the compressed copy, written to F.imageFolder, is
        // delivered on the main thread to uploadFile. On failure the dialog is closed and the
        // error message shown, and that item is not uploaded.
        Compressor.Builder(this@UploadPhotoBaseActivity)
                .setDestinationDirectoryPath(F.imageFolder)
                .build()
                .compressToFileAsObservable(File(photo))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { file -> uploadFile(file!!.path, index, total) }
                ) { throwable ->
                    dismissLoadingDialog()
                    showToast(throwable.message.toString())
                }
    }

    /**
     * 上传图片
     */
    protected fun uploadFile(filePath: String, index: Int, total: Int) {
        if (index == 0) {
            showLoadingDialog()
        }
        // The map is keyed by path, so it holds only this one file, which is posted under the form
        // field name file.
        val files = HashMap<String, File>()
        files.put(filePath, File(filePath))
        OkHttpUtils.post()
                .files("file", files)
                .url(MParam(API.OSS_UPLOAD, false).getRequestUrl())
                .build()
                .execute(object : StringCallback() {
                    // On a request failure the exception is printed, reported to Bugly and shown
                    // as a toast, and the loading dialog is closed.
                    override fun onError(call: Call?, e: Exception?, id: Int) {
                        e!!.printStackTrace()
                        CrashReport.postCatchedException(e)
                        showToast(e.message.toString())
                        dismissLoadingDialog()
                    }

                    override fun onResponse(response: String?, id: Int) {
                        // A null body is ignored. Otherwise the body is logged, parsed into
                        // ResultUpload and its data passed on.
                        response?.let {
                            L.d(it)
                            val result = fromJson(it, ResultUpload::class.java)
                            onFinishUpload(result.data)
                            // With total = 3, the dialog closes on the response for index 2.
                            if (index == total - 1) {
                                dismissLoadingDialog()
                            }
                        }
                    }
                })
    }

    override fun onDestroy() {
        // 删除本地临时文件
        ImageTools.deleteAllPhoto(F.imageFolder)
        super.onDestroy()
    }

}
