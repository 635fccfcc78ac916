/*
 * Carries the data for a scan-page confirmation (owner keys, order number, scanned codes, photo
 * and address) and passes it between Android components as a Parcelable. The parcel constructor
 * and writeToParcel must keep the same field order.
 */
package cn.lannonix.owl.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 扫描页面操作
 */
data class ScanConfirm(
        var pkOrgBelong: Long = 0,
        var pkGoodsBelong: Long = 0,
        @Transient
        var pkUserConfirmParent: Long = 0,
        var orderNo: String? = "",
        @Transient
        var supplier: ISupplier? = null,
        @Transient
        var goodsInfo: GoodsInfo? = null,
        var codes: MutableList<String> = arrayListOf(),
        var scenePhotoUrl: String? = "",
        var scanAddress: String? = ""
) : Parcelable {
    /**
     * Reads three longs, orderNo, the codes list and the two strings in the order writeToParcel
     * writes them. supplier and goodsInfo are never written, so they always come back null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readLong(),
            parcel.readLong(),
            parcel.readLong(),
            parcel.readString(),
            null,
            null,
            parcel.readArrayList(String.javaClass.classLoader) as ArrayList<String>,
            parcel.readString(),
            parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(pkOrgBelong)
        parcel.writeLong(pkGoodsBelong)
        parcel.writeLong(pkUserConfirmParent)
        parcel.writeString(orderNo)
        parcel.writeList(codes)
        parcel.writeString(scenePhotoUrl)
        parcel.writeString(scanAddress)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ScanConfirm> {
        override fun createFromParcel(parcel: Parcel): ScanConfirm {
            return ScanConfirm(parcel)
        }

        override fun newArray(size: Int): Array<ScanConfirm?> {
            return arrayOfNulls(size)
        }
    }

}
