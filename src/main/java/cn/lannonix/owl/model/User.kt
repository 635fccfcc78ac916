/*
 * Holds the signed-in user as two groups of fields: session state (token, expire, isNew, isLogin),
 * refreshed by update, and profile details, refreshed by setUserInfo, so either group can change
 * without touching the other. It is written to a Parcel field by field, so the Parcel constructor
 * must read in exactly the order writeToParcel writes.
 */
package cn.lannonix.owl.model

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

/**
 * Only token, expire and isNew are in the primary constructor, so the generated equals, hashCode,
 * toString and copy ignore every property declared in the body.
 */
data class User(
        var token: String, //登录token
        var expire: Long, //有效期
        var isNew: String?, //是否新用户
) : Parcelable {
    var pkUser: Long = 0
    var phone: String? = ""
    var nameUser: String? = ""
    var nameCompany: String? = ""
    var address: String? = ""
    var operators: String? = ""
    var createTime: String? = "" //创建时间
    var socialCode: String? = ""    //统一社会信用代码
    var socialCodePicUrl: String? = ""    //统一社会信用证代码电子版图片地址
    var licensePesticideBusiness: String? = ""    //营业许可证编号
    var licensePesticideBusinessPicUrl: String? = ""  //营业许可证电子版图片地址
    var avatarUrl: String? = ""

    /**
     * Starts false in every constructor except the Parcel one, which reads it back; update also
     * copies it.
     */
    var isLogin: Boolean = false

    /**
     * Falls back to phone when nameUser is null or empty, so nameUser "" shows the phone, which
     * may itself be empty.
     */
    fun getName(): String? {
        return if (!TextUtils.isEmpty(nameUser)) nameUser else phone
    }

    /**
     * Copies only the session fields; profile fields stay as they were.
     */
    fun update(user: User) {
        token = user.token
        expire = user.expire
        isNew = user.isNew
        isLogin = user.isLogin
    }

    /**
     * Copies only profile fields; token, expire, isNew and isLogin are kept.
     */
    fun setUserInfo(user: User) {
        pkUser = user.pkUser
        phone = user.phone
        nameUser = user.nameUser
        nameCompany = user.nameCompany
        address = user.address
        operators = user.operators
        createTime = user.createTime
        socialCode = user.socialCode
        socialCodePicUrl = user.socialCodePicUrl
        licensePesticideBusiness = user.licensePesticideBusiness
        licensePesticideBusinessPicUrl = user.licensePesticideBusinessPicUrl
        avatarUrl = user.avatarUrl
    }

    /**
     * Empty session: blank token, expire 0 and isNew "1".
     */
    constructor() : this("", 0, "1")

    constructor(parcel: Parcel) : this(
            parcel.readString().toString(),
            parcel.readLong(),
            parcel.readString()) {
        pkUser = parcel.readLong()
        phone = parcel.readString()
        nameUser = parcel.readString()
        nameCompany = parcel.readString()
        address = parcel.readString()
        operators = parcel.readString()
        createTime = parcel.readString()
        socialCode = parcel.readString()
        socialCodePicUrl = parcel.readString()
        licensePesticideBusiness = parcel.readString()
        licensePesticideBusinessPicUrl = parcel.readString()
        avatarUrl = parcel.readString()
        // Read last, matching the final byte written; any nonzero byte means true.
        isLogin = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(token)
        parcel.writeLong(expire)
        parcel.writeString(isNew)
        parcel.writeLong(pkUser)
        parcel.writeString(phone)
        parcel.writeString(nameUser)
        parcel.writeString(nameCompany)
        parcel.writeString(address)
        parcel.writeString(operators)
        parcel.writeString(createTime)
        parcel.writeString(socialCode)
        parcel.writeString(socialCodePicUrl)
        parcel.writeString(licensePesticideBusiness)
        parcel.writeString(licensePesticideBusinessPicUrl)
        parcel.writeString(avatarUrl)
        parcel.writeByte(if (isLogin) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this object by the name CREATOR to rebuild User instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<User> {
        override fun createFromParcel(parcel: Parcel): User {
            return User(parcel)
        }

        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }
    }
}
