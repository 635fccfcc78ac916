/*
 * Base fragment for choosing, capturing, compressing and uploading media: a bottom menu dialog
 * calls back into takePicture, takeVideo or fromGallery, which ask for runtime permissions through
 * RxPermissions and then start an activity under a RequestCode. Subclasses handle those results,
 * reading mCapturePhotoPath after a camera capture, and feed each chosen file to compressPhoto or
 * uploadFile with its index in the batch. Both methods open the loading dialog at index 0.
 * uploadFile closes it when the last index succeeds, or at once on any error. Every finished
 * upload reaches the subclass through onFinishUpload, and onDestroy clears the photos kept in
 * F.imageFolder.
 */
package cn.lannonix.owl.fragment

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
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
import java.util.HashMap

import okhttp3.Call

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

abstract class UploadPhotoBaseFragment : DataLoadFragment(), OnUploadMenuSelectListener {
    /**
     * Absolute path the camera was told to write to. It is set just before the capture intent
     * starts, so it is still empty if nothing has been captured yet, and each new capture
     * overwrites it.
     */
    protected var mCapturePhotoPath = ""

    /**
     * 显示上传图片菜单对话框
     */
    protected fun showUploadMenuDialog() {
        val dialog = UploadMenuDialog(mContext!!)
        dialog.setOnUploadMenuSelectListener(this)

        // The attributes are read, widened and then assigned back, because assigning them is what
        // applies the new width to the window; if the window is null the dialog keeps its default
        // size.
        val lp = dialog.window?.attributes
        lp?.width = F.mDisplayWidth
        dialog.window?.attributes = lp

        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.show()
    }


    /**
     * 显示上传视频菜单对话框
     */
    protected fun showUploadMenuVideoDialog() {
        val dialog = UploadMenuVideoDialog(mContext!!)
        dialog.setOnUploadMenuSelectListener(this)

        val lp = dialog.window?.attributes
        lp?.width = F.mDisplayWidth
        dialog.window?.attributes = lp

        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.show()
    }


    override fun takePicture() {
        val rxPermissions = RxPermissions(requireActivity())
        // The subscriber runs once the user answers; a denial only shows a toast and starts
        // nothing.
        rxPermissions.request(android.Manifest.permission.CAMERA)
            .subscribe { isOK ->
                if (isOK!!) {
                    // Naming the file by the current time in milliseconds gives each capture a new
                    // file in F.imageFolder.
                    val srcFile = File(F.imageFolder, "${System.currentTimeMillis()}.jpg")
                    mCapturePhotoPath = srcFile.absolutePath

                    val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    // 启动照相机程序
                    //指定图片输出地址
                    val cameraUri = FileProvider.getUriForFile(mContext!!, context?.packageName + ".FileProvider", srcFile)
                    // The camera app writes the full image to this content URI rather than
                    // returning it in the result. The authority is the package name plus
                    // ".FileProvider", and getUriForFile throws unless a FileProvider with that
                    // authority is declared.
                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
                    startActivityForResult(captureIntent, RequestCode.CAPTURE_PHOTO)
                } else {
                    showToast("相机权限授权失败，请到设置里开启权限")
                }
            }


    }

    override fun takeVideo() {
        val rxPermissions = RxPermissions(requireActivity())
        // RxPermissions emits true only when all four permissions are granted, so refusing any one
        // of them lands in the toast branch.
        rxPermissions.request(
            CAMERA,
            RECORD_AUDIO,
            WRITE_EXTERNAL_STORAGE,
            READ_EXTERNAL_STORAGE
        )
            .subscribe { isOK ->
                if (isOK!!) {
                    val captureIntent = Intent(mContext, CaptureActivity::class.java)
                    // Extras are matched by their exact key strings, so renaming a key such as
                    // destnationPath changes what the receiving activity sees; maxDuration is 10 *
                    // 1000 = 10000.
                    captureIntent.putExtra("type", 2)
                    captureIntent.putExtra("destnationPath", F.imageFolder)
                    captureIntent.putExtra("maxDuration", 10 * 1000)
                    startActivityForResult(captureIntent, RequestCode.CAPTURE_VIDEO, null)
                } else {
                    showToast("相机/录音权限授权失败，请到设置里开启权限")
                }
            }
    }


    /**
     * @param hasVideo 是否可以挑视频
     */
    override fun fromGallery(hasVideo: Boolean) {
        RxPermissions(requireActivity())
            .request(
                WRITE_EXTERNAL_STORAGE,
                READ_EXTERNAL_STORAGE
            )
            .subscribe { isOK ->
                if (isOK!!) {
                    val intent = Intent(mContext, MediaPickerActivity::class.java)
                    intent.putExtra("maxSum", maxUploadSum())
                    // The type is 3 when videos may be picked and 1 for images only.
                    intent.putExtra("type", if (hasVideo) 3 else 1)
                    startActivityForResult(intent, RequestCode.SELECT_MEDIA, null)
                } else {
                    showToast("手机存储权限授权失败，请到设置里开启权限")
                }
            }
    }

    /**
     * Passed to the picker as maxSum; subclasses override it to allow more than one item per pick.
     */
    protected open fun maxUploadSum(): Int {
        return 1
    }

    /**
     * 拍摄证件图片
     */
    protected fun takeCertificatePhoto(type: Int, requestCode: Int) {
        // The caller chooses the requestCode, so each kind of certificate can be told apart in the
        // result it sends back.
        val intent = Intent(mContext, CameraActivity::class.java)
        intent.putExtra("type", type)
        startActivityForResult(intent, requestCode)
    }


    /**
     * 压缩图片
     */
    protected fun compressPhoto(photo: String, index: Int, total: Int) {
        // Callers number a batch 0 to total - 1. Only the first call opens the loading dialog, and
        // uploadFile closes it later.
        if (index == 0) {
            showLoadingDialog()
        }

        // Compression runs on the io scheduler and its result is delivered on the main thread. The
        // compressed copy in F.imageFolder, not the source file, is what gets uploaded.
        Compressor.Builder(mContext)
            .setDestinationDirectoryPath(F.imageFolder)
            .build()
            .compressToFileAsObservable(File(photo))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ compress ->
                uploadFile(compress!!.path, index, total)
            }, { throwable ->
                dismissLoadingDialog()
                // A failed compression closes the loading dialog and skips the upload for that
                // index.
                showToast(throwable.message.toString())
            })
    }


    /**
     * 上传一个文件
     */
    protected fun uploadFile(filePath: String, index: Int, total: Int) {
        if (index == 0) {
            showLoadingDialog()
        }

        val files = HashMap<String, File>()
        val file = File(filePath)
        // The map holds a single entry keyed by its own path, and it is sent under the form field
        // "file".
        files[filePath] = file

        OkHttpUtils.post()
            .files("file", files)
            .url(MParam(API.OSS_UPLOAD, false).getRequestUrl())
            .build()
            .execute(object : StringCallback() {
                override fun onResponse(response: String?, id: Int) {
                    // A null body is ignored: onFinishUpload is not called and the dialog is not
                    // closed here.
                    if (null != response) {
                        L.d(response)
                        val upload = fromJson(response, ResultUpload::class.java)
                        // Called once per successful upload, in the order the responses arrive,
                        // not necessarily in index order.
                        onFinishUpload(upload.data)
                        // With total 3, the dialog closes when the response for index 2 arrives;
                        // responses for indexes 0 and 1 leave it open.
                        if (index == total - 1) {
                            dismissLoadingDialog()
                        }
                    }
                }

                // Any failure, whatever its index, reports the exception, shows its message and
                // closes the loading dialog.
                override fun onError(call: Call?, e: Exception?, id: Int) {
                    e?.printStackTrace()
                    CrashReport.postCatchedException(e)
                    showToast(e?.message.toString())
                    dismissLoadingDialog()
                }
            })
    }

    /**
     * 当上传一个文件完成时调用
     */
    protected abstract fun onFinishUpload(fileUrl: String)

    override fun onDestroy() {
        // Deletes the photos in F.imageFolder, which include camera captures and compressed
        // copies, before the fragment itself is torn down.
        ImageTools.deleteAllPhoto(F.imageFolder)
        super.onDestroy()
    }
}
