/*
 * Parses numeric strings without throwing: each parser logs the exception and returns zero or the
 * given default, and two helpers round a float to a fixed number of decimals.
 */
package cn.lannonix.common.util

object NumberParser {
    private val TAG = "NumberParser"


    fun parseLong(s: String): Long {
        var r = 0L
        try {
            // Spaces, decimal points or values outside the Long range throw here, so the fallback
            // is returned.
            r = java.lang.Long.parseLong(s)
        } catch (e: Exception) {
            L.e(TAG, e.toString())
        }

        return r
    }

    fun parseLong(s: String, defaultValue: Long): Long {
        var r = defaultValue
        try {
            r = java.lang.Long.parseLong(s)
        } catch (e: Exception) {
            L.e(TAG, e.toString())
        }

        return r
    }

    fun parseInt(s: String): Int {
        var r = 0
        try {
            r = Integer.parseInt(s)
        } catch (e: Exception) {
            L.e(TAG, e.toString())
        }

        return r
    }


    fun parseInt(s: String, defaultValue: Int): Int {
        var r = defaultValue
        try {
            r = Integer.parseInt(s)
        } catch (e: Exception) {
            L.e(TAG, e.toString())
        }

        return r
    }

    fun parseDouble(s: String): Double {
        var r = 0.0
        try {
            r = java.lang.Double.parseDouble(s)
        } catch (e: Exception) {
            L.e(TAG, e.toString())
        }

        return r
    }


    fun parseDouble(s: String, defaultValue: Double): Double {
        var r = defaultValue
        try {
            // Unlike the integer parsers, Double.parseDouble ignores surrounding whitespace, so "
            // 2.5 " parses.
            r = java.lang.Double.parseDouble(s)
        } catch (e: Exception) {
            L.e(TAG, e.toString())
        }

        return r
    }

    // 四舍五入
    // m:保留几位小数点第几位
    fun NumberFormat(f: Float, m: Int): String {
        // Locale.ROOT keeps the separator a dot, so 3.14159f with m=2 gives "3.14"; m must not be
        // negative.
        return String.format(java.util.Locale.ROOT, "%." + m + "f", f)

    }
    fun NumberFormatFloat(f: Float, m: Int): Float {
        return NumberFormat(f,m).toFloat()
    }
}
