package cn.lannonix.owl.constants

/**
 * Intent 请求码。
 */

object RequestCode {

    var REQUEST_IMAGE = 1//进入图库选择图片界面

    var CAPTURE_PHOTO = 2//拍照选择图片(相当于进入相机拍照界面)

    var CAPTURE_VIDEO = 3//拍摄视频

    var SELECT_MEDIA = 4//进入选择图片界面

    var SELECT_DEVICE = 5//连接设备

    var SELECT_MAP_ADDRESS = 6//进入高德地图选点界面

    var LICENSE_NO_1 = 7//选择营业执照照片1

    var LICENSE_NO_2 = 10//选择营业执照照片2

    var MODIFY_REMARK = 8//修改供应商备注

    var SELECT_SUPPLIER = 9//扫码收货选择供应商

    /**
     * Codes must stay distinct; 0x10 is 16, clear of 1 to 10 above.
     */
    var REQUEST_CODE_GPS = 0x10//请求GPS权限

}
