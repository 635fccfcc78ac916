/*
 * Holds a merchant organisation's record and exposes it through the ISupplier getters, with parcel
 * support for all eleven fields. Identity rests on pkOrg alone: two Suppliers with the same pkOrg
 * are equal and hash alike whatever their other fields hold, which governs how they behave in sets
 * and maps. Getters for the display fields never return null, while the code and licence getters
 * pass null through.
 */
package cn.lannonix.owl.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 商户信息
 */
data class Supplier(
        var pkOrg: Long = 0,
        var nameOrg: String? = "",
        var address: String? = "",
        var avatarUrl: String? = "",
        var contactName: String? = "",
        var contactPhone: String? = "",
        var createTime: Long = 0,
        var socialCode: String? = "",//统一社会信用代码
        var licensePesticideBusiness: String? = "",//农药经营许可证号
        var socialCodePicUrl: String? = "",//营业执照
        var licensePesticideBusinessPicUrl: String? = ""//农药经营许可证
) : ISupplier() {
    /**
     * Reads pkOrg, five strings, createTime and then the four licence strings, in the same order
     * writeToParcel writes them. A change to either side must be mirrored in the other.
     */
    constructor(parcel: Parcel) : this(
            parcel.readLong(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readLong(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(pkOrg)
        parcel.writeString(nameOrg)
        parcel.writeString(address)
        parcel.writeString(avatarUrl)
        parcel.writeString(contactName)
        parcel.writeString(contactPhone)
        parcel.writeLong(createTime)
        parcel.writeString(socialCode)
        parcel.writeString(licensePesticideBusiness)
        parcel.writeString(socialCodePicUrl)
        parcel.writeString(licensePesticideBusinessPicUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only another Supplier can match. For example, Supplier(pkOrg = 5, nameOrg = "A") equals
     * Supplier(pkOrg = 5, nameOrg = "B"), while an object of any other class is never equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other is Supplier) {
            return this.pkOrg == other.pkOrg
        }
        return false
    }

    // equality is by pkOrg only, so the hash must be too
    override fun hashCode(): Int {
        return pkOrg.hashCode()
    }

    /**
     * Returns pkOrg, the same key that equality and hashing use.
     */
    override fun getPk(): Long {
        return pkOrg
    }

    /**
     * orEmpty turns a null avatarUrl into an empty string, so callers always get a non-null value.
     */
    override fun getSupplierPhoto(): String {
        return avatarUrl.orEmpty()
    }

    override fun getSupplierName(): String {
        return nameOrg.orEmpty()
    }

    override fun getSupplierAddress(): String {
        return address.orEmpty()
    }

    override fun getSupplierContactName(): String {
        return contactName.orEmpty()
    }

    override fun getSupplierContactPhone(): String {
        return contactPhone.orEmpty()
    }

    /**
     * Unlike the display getters above, this getter and the three below return the field
     * unchanged, so null reaches the caller.
     */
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

    companion object CREATOR : Parcelable.Creator<Supplier> {
        override fun createFromParcel(parcel: Parcel): Supplier {
            return Supplier(parcel)
        }

        override fun newArray(size: Int): Array<Supplier?> {
            return arrayOfNulls(size)
        }
    }

}
