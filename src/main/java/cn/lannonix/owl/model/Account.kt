/*
 * Account holds a user's login, contact and company licensing details, and it is built either from
 * a User or from a Parcel. writeToParcel and the Parcel constructor must keep the same field order
 * for an Account to survive being passed between Android components. It serves as an ISupplier by
 * mapping its fields onto the supplier getters, and its equality rests only on pkUser.
 */
package cn.lannonix.owl.model

import android.os.Parcel
import android.os.Parcelable

data class Account(
    var pkUser: Long = 0,
    var phone: String? = "",// 用户登陆账号
    var nameUser: String? = "",// 用户名
    var nameCompany: String? = "",// 用户所属公司名称/供应商名称
    var avatar: String? = "",// 用户上传的真实头像
    var avatarUrl: String? = "",// 请求头像的相对地址
    var address: String? = "",// 公司注册地址
    var createTime: String? = "",// 在溯源系统中创建的时间
    var operators: String? = "",// 颁发签章/操作者
    var socialCode: String? = "",// 统一社会信用代码
    var licensePesticideBusiness: String? = "",// 农药经营(生产)许可证号
    var socialCodePicUrl: String? = "",// 社会统一信用代码照片路径
    var licensePesticideBusinessPicUrl: String? = ""// 农药经营(生产)许可证照片路径

) :ISupplier() {
    /**
     * Copies every field from User except avatar, which stays at its default "".
     */
    constructor(user: User) : this(
        pkUser = user.pkUser,
        phone = user.phone,
        nameUser = user.nameUser,
        nameCompany = user.nameCompany,
        avatarUrl = user.avatarUrl,
        address = user.address,
        createTime = user.createTime,
        operators = user.operators,
        socialCode = user.socialCode,
        licensePesticideBusiness = user.licensePesticideBusiness,
        socialCodePicUrl = user.socialCodePicUrl,
        licensePesticideBusinessPicUrl = user.licensePesticideBusinessPicUrl
    )


    /**
     * Reads back the long and the twelve strings in exactly the order writeToParcel writes them;
     * adding or moving a field means changing both at the same position, or the values land in the
     * wrong properties.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * writeString accepts null and readString returns it, so the nullable fields round-trip
     * unchanged.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(pkUser)
        parcel.writeString(phone)
        parcel.writeString(nameUser)
        parcel.writeString(nameCompany)
        parcel.writeString(avatar)
        parcel.writeString(avatarUrl)
        parcel.writeString(address)
        parcel.writeString(createTime)
        parcel.writeString(operators)
        parcel.writeString(socialCode)
        parcel.writeString(licensePesticideBusiness)
        parcel.writeString(socialCodePicUrl)
        parcel.writeString(licensePesticideBusinessPicUrl)
    }

    override fun describeContents(): Int {
        return 0
    }


    /**
     * Replaces the data-class equality, so two accounts with the same pkUser are equal even when
     * every other field differs, which affects contains, distinct and set membership.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Account) {
            return false
        }
        return pkUser == other.pkUser
    }

    // equality is by pkUser only, so the hash must be too
    override fun hashCode(): Int {
        return pkUser.hashCode()
    }

    override fun getPk(): Long {
        return pkUser
    }

    /**
     * The photo, name, address and contact getters turn null into "" through orEmpty, while the
     * social-code and license getters below pass null through.
     */
    override fun getSupplierPhoto(): String {
        return avatarUrl.orEmpty()
    }

    override fun getSupplierName(): String {
        return nameCompany.orEmpty()
    }

    override fun getSupplierAddress(): String {
        return address.orEmpty()
    }

    override fun getSupplierContactName(): String {
        return nameUser.orEmpty()
    }

    /**
     * Declared nullable but never returns null, because orEmpty maps null to "".
     */
    override fun getSupplierContactPhone(): String? {
        return phone.orEmpty()
    }

    override fun getSupplierSocialCode(): String? {
        return socialCode
    }

    override fun getSupplierLicensePesticideBusiness(): String? {
        return licensePesticideBusiness
    }

    override fun getSupplierSocialCodePicUrl(): String? {
        return socialCodePicUrl
    }

    override fun getSupplierLicensePesticideBusinessPicUrl(): String? {
        return licensePesticideBusinessPicUrl
    }

    /**
     * Naming the companion CREATOR gives Account the static CREATOR field that Parcelable
     * unmarshalling looks up by name.
     */
    companion object CREATOR : Parcelable.Creator<Account> {
        override fun createFromParcel(parcel: Parcel): Account {
            return Account(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<Account?> {
            return arrayOfNulls(size)
        }
    }
}
