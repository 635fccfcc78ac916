/*
 * Holds one product record (names, ingredient, packing, licenses and timestamps) and lets it pass
 * between Android components as a Parcelable. The secondary constructor rebuilds an instance by
 * reading the fields back in exactly the order writeToParcel wrote them. The CREATOR companion
 * hands that constructor to the platform. Equality, hashing and the text form are written out by
 * hand over all fourteen properties.
 */
package cn.lannonix.owl.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Every property has a default, so GoodsInfo() builds an empty record. String fields start empty
 * but may still be set to null, which parceling, equals and hashCode all tolerate.
 */
data class GoodsInfo(
    var pkGoods: Long = 0,
    var pkOrg: Long = 0,
    /**商品名称*/
    var nameGoods: String? = "",
    /**拉丁文学名*/
    var nameScientific: String? = "",
    /**有效成分及含量*/
    var ingredient: String? = "",
    /**包装规格*/
    var packingSize: String? = "",
    /**生产日期*/
    var productionDate: Long = 0,
    /**简介*/
    var introduction: String? = "",
    /**生产许可证号*/
    var licenseProduction: String? = "",
    /**农药登记证号*/
    var licensePesticideRegistration: String? = "",
    /**生产企业*/
    var licenseHolder: String? = "",
    var productId: Long = 0,
    var createTime: Long = 0,
    var delFlag: Int = 0
) : Parcelable {
    /**
     * Reads must match writeToParcel one for one in both type and order: Long, Long, four Strings,
     * Long, four Strings, Long, Long, Int. Swapping two reads of the same type silently puts
     * values into the wrong fields, and a type mismatch shifts every later field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readInt()
    )

    /**
     * This order is the layout the Parcel constructor depends on, so a new property has to be
     * written and read at the same position in both places.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(pkGoods)
        parcel.writeLong(pkOrg)
        parcel.writeString(nameGoods)
        parcel.writeString(nameScientific)
        parcel.writeString(ingredient)
        parcel.writeString(packingSize)
        parcel.writeLong(productionDate)
        parcel.writeString(introduction)
        parcel.writeString(licenseProduction)
        parcel.writeString(licensePesticideRegistration)
        parcel.writeString(licenseHolder)
        parcel.writeLong(productId)
        parcel.writeLong(createTime)
        parcel.writeInt(delFlag)
    }

    /**
     * Returning 0 declares that the flattened form carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares all fourteen properties. Strings compare by value, and null equals only null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GoodsInfo) return false

        if (pkGoods != other.pkGoods) return false
        if (pkOrg != other.pkOrg) return false
        if (nameGoods != other.nameGoods) return false
        if (nameScientific != other.nameScientific) return false
        if (ingredient != other.ingredient) return false
        if (packingSize != other.packingSize) return false
        if (productionDate != other.productionDate) return false
        if (introduction != other.introduction) return false
        if (licenseProduction != other.licenseProduction) return false
        if (licensePesticideRegistration != other.licensePesticideRegistration) return false
        if (licenseHolder != other.licenseHolder) return false
        if (productId != other.productId) return false
        if (createTime != other.createTime) return false
        return delFlag == other.delFlag
    }

    /**
     * Folds each property into result with the multiply-by-31 step, with a null String adding 0.
     * For example, with pkGoods = 1 and pkOrg = 2, the first two steps give 31*1+2 = 33. Every
     * property is a var, so changing one after the object is stored in a hash-based collection
     * changes its hash, and the collection can no longer find it.
     */
    override fun hashCode(): Int {
        var result = pkGoods.hashCode()
        result = 31 * result + pkOrg.hashCode()
        result = 31 * result + (nameGoods?.hashCode() ?: 0)
        result = 31 * result + (nameScientific?.hashCode() ?: 0)
        result = 31 * result + (ingredient?.hashCode() ?: 0)
        result = 31 * result + (packingSize?.hashCode() ?: 0)
        result = 31 * result + productionDate.hashCode()
        result = 31 * result + (introduction?.hashCode() ?: 0)
        result = 31 * result + (licenseProduction?.hashCode() ?: 0)
        result = 31 * result + (licensePesticideRegistration?.hashCode() ?: 0)
        result = 31 * result + (licenseHolder?.hashCode() ?: 0)
        result = 31 * result + productId.hashCode()
        result = 31 * result + createTime.hashCode()
        result = 31 * result + delFlag
        return result
    }

    override fun toString(): String {
        return "GoodsInfo(pkGoods=$pkGoods, pkOrg=$pkOrg, nameGoods=$nameGoods, nameScientific=$nameScientific, ingredient=$ingredient, packingSize=$packingSize, productionDate=$productionDate, introduction=$introduction, licenseProduction=$licenseProduction, licensePesticideRegistration=$licensePesticideRegistration, licenseHolder=$licenseHolder, productId=$productId, createTime=$createTime, delFlag=$delFlag)"
    }

    /**
     * The name CREATOR is what the platform looks up when unparceling. createFromParcel delegates
     * to the Parcel constructor, and newArray returns a null-filled array for the caller to fill.
     */
    companion object CREATOR : Parcelable.Creator<GoodsInfo> {
        override fun createFromParcel(parcel: Parcel): GoodsInfo {
            return GoodsInfo(parcel)
        }

        override fun newArray(size: Int): Array<GoodsInfo?> {
            return arrayOfNulls(size)
        }
    }
}
