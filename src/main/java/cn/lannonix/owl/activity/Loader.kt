package cn.lannonix.owl.activity

import android.content.Context
import android.content.Intent
import cn.lannonix.owl.F
import cn.lannonix.owl.constants.API
import cn.lannonix.owl.constants.HttpMethod
import cn.lannonix.owl.model.MParam
import cn.lannonix.owl.result.Result
import cn.lannonix.owl.result.ResultLogin
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import okhttp3.MediaType

/**
 * DataLoadActivity / DataLoadFragment 共用的请求发送：101 刷新 token 后重发，103 重新登录
 */
internal object Loader {

    private val JSON = MediaType.parse("application/json; charset=utf-8")

    /**
     * Callers get done(api, null) on a network error and the raw response otherwise. Login-invalid
     * and token-expired replies never reach done.
     */
    fun load(
        ctx: Context, api: API, showLoading: Boolean, fill: (MParam) -> Unit,
        loading: (Boolean) -> Unit, done: (API, String?) -> Unit
    ) {
        val param = MParam(api, showLoading)
        fill(param)
        if (showLoading) loading(true)
        // The token is captured before sending so refreshToken can tell whether it has already
        // been replaced by the time the reply arrives.
        val token = F.mUser.token
        send(param, object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                if (showLoading) loading(false)
                done(api, null)
            }

            override fun onResponse(response: String?, id: Int) {
                if (showLoading) loading(false)
                val r = parse(response, Result::class.java)
                when {
                    r?.isLoginInvalid() == true -> relogin(ctx)
                    r?.isTokenExpire() == true -> refreshToken(ctx, token) {
                        // The retry runs the whole load again, so fill and the loading indicator
                        // run a second time.
                        load(ctx, api, showLoading, fill, loading, done)
                    }
                    else -> done(api, response)
                }
            }
        })
    }

    private fun send(param: MParam, cb: StringCallback) {
        // POST_JSON sends the parameter map as a JSON body, and every other method sends form
        // parameters.
        if (param.api.httpMethod == HttpMethod.POST_JSON) {
            OkHttpUtils.postString().url(param.getRequestUrl()).headers(param.getHeaders())
                .content(F.toJson(param.getParamsMap())).mediaType(JSON).build().execute(cb)
        } else {
            OkHttpUtils.post().url(param.getRequestUrl()).headers(param.getHeaders())
                .params(param.getParams()).build().execute(cb)
        }
    }

    /**
     * A null response is parsed as an empty string. Any parse failure yields null, which load
     * passes on to done as an ordinary response.
     */
    private fun <T> parse(json: String?, clazz: Class<T>): T? =
        try {
            F.fromJson(json ?: "", clazz)
        } catch (e: Exception) {
            null
        }

    /** Token being refreshed and the retries waiting for it (callbacks run on the main thread). */
    private var waiting: Pair<String, MutableList<() -> Unit>>? = null

    private fun refreshToken(ctx: Context, sentToken: String, retry: () -> Unit) {
        // Another request already refreshed the token, so the retry goes out at once with the new
        // one.
        if (F.mUser.token != sentToken) return retry() // refreshed meanwhile
        // A refresh for this same token is in flight, so this retry is queued and no second
        // refresh is sent.
        waiting?.takeIf { it.first == sentToken }?.let { it.second.add(retry); return }
        val retries = mutableListOf(retry).also { waiting = sentToken to it }
        send(MParam(API.REFRESH_TOKEN, false), object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                // Cleared first so a later expiry starts a fresh refresh. On failure the queued
                // retries are dropped and the user is sent to log in.
                waiting = null
                relogin(ctx)
            }

            override fun onResponse(response: String?, id: Int) {
                waiting = null
                val user = parse(response, ResultLogin::class.java)?.takeIf { it.isSuccess }?.data
                if (user == null) {
                    relogin(ctx)
                    return
                }
                F.mUser.token = user.token
                F.mUser.expire = user.expire
                F.updateUserInfo()
                // Retries run only after the new token is stored and persisted, so each one is
                // sent with it.
                retries.forEach { it() }
            }
        })
    }

    private fun relogin(ctx: Context) {
        F.logout(ctx)
        // The role selection is reset to the first entry, so the next login starts from the user's
        // own role.
        F.putInt("role_select_pos", 0)
        ctx.startActivity(
            Intent(ctx, LoginActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
    }
}
