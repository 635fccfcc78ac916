/*
 * CaptureActivity variant that always takes a photo, whatever the "type" extra says.
 */
package cn.lannonix.owl.view.certificateCamera

import cn.lannonix.owl.view.mediapicker.activity.CaptureActivity

/**
 * 拍摄证件照（"type" 为证件类型），照片存入 F.imageFolder
 */
class CameraActivity : CaptureActivity() {
    override fun isVideo() = false
}
