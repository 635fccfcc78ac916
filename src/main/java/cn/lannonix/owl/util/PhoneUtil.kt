/*
 * Accepts exactly 11 digits starting with 1. Spaces, a leading + or 12 digits all fail.
 */
package cn.lannonix.owl.util

object PhoneUtil {

    private val MOBILE = Regex("^1\\d{10}$")

    /** 是否为大陆手机号：1开头的11位数字 */
    fun isMobileNum(phone: String): Boolean = MOBILE.matches(phone)
}
