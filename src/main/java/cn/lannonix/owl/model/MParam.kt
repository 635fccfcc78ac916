/*
 * Collects the parameters for one API call and turns them into the request URL, the body and the
 * signed headers. Values go in through setParams, addParam or addParams. For GET calls
 * getRequestUrl appends them as a query string, and getParamsMap supplies the body. getHeaders
 * builds a nonce, a timestamp and an MD5 signature over that body. Parameters should be complete
 * before getHeaders runs, because the signature is taken from them at that moment.
 */
package cn.lannonix.owl.model

import cn.lannonix.common.util.EncryptUtil
import cn.lannonix.common.util.L
import cn.lannonix.common.util.StringUtil
import cn.lannonix.owl.F
import cn.lannonix.owl.constants.API
import cn.lannonix.owl.constants.HttpMethod
import java.net.URLEncoder
import java.util.TreeMap

class MParam constructor (var api: API, var loadHint: Boolean) {
   /**
    * After setParams this field is the caller's own map, so later addParam calls change that map
    * too.
    */
   private var params: HashMap<String, Any> = HashMap()

    /**
     * Converts each value with toString. getParamsMap and getSign use the raw values instead.
     */
    fun getParams(): Map<String, String> {
        val stringParams = LinkedHashMap<String, String>()
        for ((key, value) in params.entries) {
            stringParams[key] = value.toString()
        }
        return stringParams
    }

    fun getParamsMap(): Any {
        // SCAN_CONFIRM 只使用 KEY 的值，而不是整个参数表
        return when (api) {
            API.SCAN_CONFIRM -> {
                params["KEY"] ?: ""
            }
            else -> {
                params
            }
        }
    }

    fun setParams(params: HashMap<String, Any>) {
        this.params = params
    }

    fun addParam(key: String, value: Any) {
        this.params.put(key, value)
    }

    fun addParams(params: Map<String, Any>) {
        this.params.putAll(params)
    }

    fun getRequestUrl(): String {
        val builder = StringBuilder(api.getUrl())
        when (api.httpMethod) {
            HttpMethod.GET -> {
                builder.append("?")
                for ((key, value) in params.entries) {
                    builder.append("$key=${URLEncoder.encode(value.toString(), "UTF-8")}&")
                }
                // Drops the trailing '&', so a=1&b=2& becomes a=1&b=2. When there are no
                // parameters it drops the bare '?' instead.
                builder.deleteCharAt(builder.length - 1)
            }

            else -> {
            }
        }
        return builder.toString()
    }

    fun getHeaders(): Map<String, String> {
        val headers = LinkedHashMap<String, String>()
        val randomString = StringUtil.getRandomString(6)
        headers.put("nonceStr", randomString)
        headers.put("timestamp", System.currentTimeMillis().toString())
        // The signature is computed while headers holds only nonceStr and timestamp, so appKey,
        // token and isSlave are not covered by it.
        headers.put("sign", getSign(headers))
        headers.put("appKey", F.appKey)

        if (F.isLogin()) {
            headers.put("token", F.mUser.token)
        }
        if (F.getInt("role_select_pos", 0) > 0) {
            headers.put("isSlave", "1")

        }
        val json = F.toJson(headers.filterKeys { it != "token" })
        L.json(json)
        return headers
    }

    /**
     * 生成数字签名
     */
    private fun getSign(headers: Map<String, String>): String {

        // TreeMap sorts the keys case-sensitively as appSecret, nonceStr, param, timestamp. The
        // keys are then lowercased, so the signed text reads
        // appsecret=…&noncestr=…&param=…&timestamp=… before hashing.
        val dataMap = TreeMap<String, String>()
        dataMap["param"] = F.toJson(getParamsMap())
        dataMap.putAll(headers)
        dataMap["appSecret"] = F.appSecret

        val sb = StringBuilder()
        dataMap.keys
            .forEach {
                sb.append("${it.toLowerCase()}=${dataMap[it]}")
                sb.append("&")
            }

        if (sb.isNotEmpty()) sb.deleteCharAt(sb.length - 1)

        return EncryptUtil.md5(sb.toString())
    }
}
