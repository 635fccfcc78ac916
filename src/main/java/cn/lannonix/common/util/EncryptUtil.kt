/*
 * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex digits, two per digest byte.
 */
package cn.lannonix.common.util

import java.security.MessageDigest

object EncryptUtil {
    fun md5(str: String): String =
        MessageDigest.getInstance("MD5").digest(str.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
