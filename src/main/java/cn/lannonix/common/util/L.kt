/*
 * Logging switch over Logger. A single flag, on by default, is checked by every output method, so
 * disableLogging() silences them all until enableLogging(). The tag overloads go through
 * Logger.t(tag).
 */
package cn.lannonix.common.util

import com.orhanobut.logger.Logger

object L {
    private var enabled = true

    fun enableLogging() {
        enabled = true
    }

    fun disableLogging() {
        enabled = false
    }

    fun d(tag: String, msg: String) {
        if (enabled) Logger.t(tag).d(msg)
    }

    fun d(msg: String) {
        if (enabled) Logger.d(msg)
    }

    fun e(tag: String, msg: String) {
        if (enabled) Logger.t(tag).e(msg)
    }

    fun json(json: String) {
        if (enabled) Logger.json(json)
    }
}
