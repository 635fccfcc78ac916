/*
 * Holds process-wide app settings and state: init fills server domains, keys, storage folders,
 * display size and version, sets up MMKV, Gson and the image viewer, then restores the saved user.
 * Login and logout change mUser and write it back as JSON under one MMKV key, so the user survives
 * restarts. The key-value and JSON helpers use mKv and mGson, which are lateinit, so calling any
 * of them before init throws. isDebug must be set before init, since init and initDomain branch on
 * it.
 */
package cn.lannonix.owl

import android.content.Context
import cn.lannonix.common.util.L
import cn.lannonix.common.util.ScreenUtil
import cn.lannonix.common.util.VersionUtil
import cn.lannonix.owl.model.User
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import java.io.File
import java.lang.reflect.Type
import net.mikaelzero.mojito.Mojito
import net.mikaelzero.mojito.loader.glide.GlideImageLoader
import net.mikaelzero.mojito.view.sketch.SketchImageLoadFactory

object F {

    var VERSION_CODE = 0
    var VERSION_NAME = ""


    var domain = ""
    var h5Domain = ""
    var imageFolder = ""
    var saveFolder = ""
    var downloadFolder = ""
    var appKey = ""
    var appSecret = ""


    /**
     * Read only during init, so changing it afterwards does not switch domains or logging.
     */
    var isDebug = false


    var mDisplayWidth: Int = 0
    var mDisplayHeight: Int = 0

    private lateinit var mKv: MMKV
    private lateinit var mGson: Gson

    /**
     * Holds a default User until loadUserInfo replaces it; login and logout then change this same
     * object through update.
     */
    var mUser = User()

    fun init(context: Context) {
        if (isDebug) {
            L.enableLogging()
        } else {
            L.disableLogging()
        }
        initDomain(context)
        initAppDataFolderPath(context)
        initDisplayInfo(context)
        // Must run before loadUserInfo, which reads through mKv and mGson.
        initPrefAndGson(context)
        initVersionInfo(context)
        initMojito(context)
        loadUserInfo(context)
    }

    private fun initDomain(context: Context) {
        domain = if (isDebug) {
            context.getString(R.string.test_domain)
        } else {
            context.getString(R.string.domain)
        }
        L.d("domain", "domain:$domain")
        h5Domain = if (isDebug) {
            context.getString(R.string.test_h5_domain)
        } else {
            context.getString(R.string.h5_domain)
        }
        L.d("h5Domain", "h5Domain:$h5Domain")
        appKey = context.getString(R.string.app_key)
        L.d("appKey", "appKey:$appKey")
        appSecret = context.getString(R.string.app_secret)
    }

    private fun initAppDataFolderPath(context: Context) {
        // getExternalFilesDir returns null when shared storage is unavailable, and the !! then
        // throws during init.
        imageFolder = context.getExternalFilesDir("image")!!.absolutePath
        var imageFile = File(imageFolder)
        if (!imageFile.exists()) {
            imageFile.mkdirs()
        }
        saveFolder = context.getExternalFilesDir("save")!!.absolutePath
        var saveFile = File(saveFolder)
        if (!saveFile.exists()) {
            saveFile.mkdirs()
        }
        downloadFolder = context.getExternalFilesDir("download")!!.absolutePath
        var downloadFile = File(downloadFolder)
        if (!downloadFile.exists()) {
            downloadFile.mkdirs()
        }
    }


    private fun initDisplayInfo(context: Context) {
        mDisplayWidth = ScreenUtil.getDisplayWidth(context)
        mDisplayHeight = ScreenUtil.getDisplayHeight(context)
        L.d("initDisplayInfo", "Width:$mDisplayWidth,Height:$mDisplayHeight")
    }

    private fun initPrefAndGson(context: Context) {
        mKv = MMKV.defaultMMKV()
        mGson = Gson()
    }

    private fun initVersionInfo(context: Context) {
        VERSION_CODE = VersionUtil.getVersionCode(context)
        VERSION_NAME = VersionUtil.getVersionName(context)
    }

    private fun initMojito(context: Context) {
        Mojito.initialize(GlideImageLoader.with(context), SketchImageLoadFactory())
    }

    private fun loadUserInfo(context: Context) {
        // Falls back to the JSON of a fresh User when nothing is stored, so a first launch yields
        // a default User.
        var json = getString("sp_user_info", toJson(User()))
        L.json(json ?: "")
        json = getString("sp_user_info", toJson(User()))
        mUser = fromJson(json ?: "", User::class.java)

        isLogin()
    }

    fun isLogin(): Boolean {
        return mUser.isLogin
    }

    fun login(context: Context, user: User) {
        // The flag is set on the incoming user before mUser.update merges it, then the merged user
        // is saved.
        user.isLogin = true
        mUser.update(user)
        updateUserInfo()
    }

    fun logout(context: Context) {
        // Merges a fresh User into mUser rather than replacing the object, then saves it.
        mUser.update(User())
        updateUserInfo()
    }

    fun updateUserInfo() {
        // Overwrites the same key that loadUserInfo reads on the next start.
        putString("sp_user_info", toJson(mUser))
    }


    fun putString(key: String, value: String) {
        mKv.encode(key, value)
    }


    /**
     * Nullable because MMKV's decodeString returns String?.
     */
    fun getString(key: String, defValue: String): String? {
        return mKv.decodeString(key, defValue)
    }

    fun putBoolean(key: String, value: Boolean) {
        mKv.encode(key, value)
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return mKv.decodeBool(key, defValue)
    }

    fun putLong(key: String, value: Long) {
        mKv.encode(key, value)
    }


    fun getLong(key: String, defValue: Long): Long {
        return mKv.decodeLong(key, defValue)
    }

    fun putInt(key: String, value: Int) {
        mKv.encode(key, value)
    }


    fun getInt(key: String, defValue: Int): Int {
        return mKv.decodeInt(key, defValue)
    }

    fun toJson(src: Any): String {
        return mGson.toJson(src)
    }

    fun <T> fromJson(json: String, clazz: Class<T>): T {
        return mGson.fromJson(json, clazz)
    }

    /**
     * Use this overload for generic targets such as List<User>, passing a Gson TypeToken's type.
     */
    fun <T> fromJson(json: String, typeOfT: Type): T {
        return mGson.fromJson<T>(json, typeOfT)
    }

}
