package cn.lannonix.owl.model

/**
 * App版本信息
 */
data class AppVersion(
    var versionCode: Int = 0,
    var versionName: String = "",
    var url: String = "",
    var isForceUpdate: Boolean = false,
    var notes: String = ""
)
