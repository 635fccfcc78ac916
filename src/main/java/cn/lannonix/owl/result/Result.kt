/*
 * Base reply: code starts at -1 until filled, and each check compares it with one ResponseCode
 * value.
 */
package cn.lannonix.owl.result

import cn.lannonix.owl.constants.ResponseCode

open class Result {
    private var code = -1
    var msg = ""

    val isSuccess: Boolean
        get() = code == ResponseCode.SUCCESS.code

    fun isTokenExpire(): Boolean {
        return code == ResponseCode.ERROR_101.code
    }

    fun isLoginInvalid(): Boolean {
        return code == ResponseCode.ERROR_103.code
    }

    val isOperatorLimit: Boolean
        get() = code == ResponseCode.ERROR_301.code
}
