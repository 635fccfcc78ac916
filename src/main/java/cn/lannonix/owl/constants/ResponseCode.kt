/*
 * Maps numeric server status codes to display names; only these five codes are known.
 */
package cn.lannonix.owl.constants

/**
 * Http 返回状态码。
 */

enum class ResponseCode(var cName: String, var code: Int) {

    SUCCESS("操作成功", 0),
    ERROR_101("token不存在或过期", 101),
    ERROR_102("token刷新失败", 102),
    ERROR_103("登录过期", 103),
    ERROR_301("操作员上线", 301);

    companion object {

        /**
         * Scans the entries in order and returns the first match's name: 103 yields its name, and
         * an unlisted code such as 200 yields null.
         */
        fun getNameByCode(code: Int): String? {
            for (m in ResponseCode.values()) {
                if (m.code == code) {
                    return m.cName
                }
            }
            return null
        }
    }
}
