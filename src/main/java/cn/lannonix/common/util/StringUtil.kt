/*
 * Builds a string of length characters, each picked from the 62 letters and digits by one shared
 * Random; length 0 gives an empty string.
 */
package cn.lannonix.common.util

import java.util.Random

object StringUtil {
    private const val CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
    private val random = Random()

    fun getRandomString(length: Int): String {
        val sb = StringBuilder(length)
        repeat(length) { sb.append(CHARS[random.nextInt(CHARS.length)]) }
        return sb.toString()
    }
}
