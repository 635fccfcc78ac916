package cn.lannonix.owl.dialog

/**
 * Upload menu dialog listener.
 */

interface OnUploadMenuSelectListener {

    fun takePicture()

    fun takeVideo()

    /**
     * hasVideo is true only from UploadMenuVideoDialog, false from UploadMenuDialog.
     */
    fun fromGallery(hasVideo: Boolean)

}
