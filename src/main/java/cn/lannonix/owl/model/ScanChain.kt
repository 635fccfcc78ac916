/*
 * Holds one scan record and moves it between Android components as a Parcelable: its ids for the
 * scan, the confirmation, the confirming user, the goods and the org, plus a code, a creation
 * time, a company name, an address and a scan address.
 */
package cn.lannonix.owl.model

import android.os.Parcel
import android.os.Parcelable

data class ScanChain(
  var pkScanChain: Long = 0,
  var pkScanConfirm: Long = 0,
  var code: String? = "",
  var pkUserConfirm: Long = 0,
  var pkGoods: Long = 0,
  var pkOrg: Long = 0,
  var createTime: Long = 0,
  var nameCompany: String? = "",
  var address: String? = "",
  var scanAddress: String? = ""
) : Parcelable {
  /**
   * Reads two longs, a string, four longs and three strings, the same order writeToParcel writes
   * them, so a change on one side must be made on the other.
   */
  constructor(parcel: Parcel) : this(
    parcel.readLong(),
    parcel.readLong(),
    parcel.readString(),
    parcel.readLong(),
    parcel.readLong(),
    parcel.readLong(),
    parcel.readLong(),
    parcel.readString(),
    parcel.readString(),
    parcel.readString()
  )

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeLong(pkScanChain)
    parcel.writeLong(pkScanConfirm)
    parcel.writeString(code)
    parcel.writeLong(pkUserConfirm)
    parcel.writeLong(pkGoods)
    parcel.writeLong(pkOrg)
    parcel.writeLong(createTime)
    parcel.writeString(nameCompany)
    parcel.writeString(address)
    parcel.writeString(scanAddress)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<ScanChain> {
    override fun createFromParcel(parcel: Parcel): ScanChain {
      return ScanChain(parcel)
    }

    override fun newArray(size: Int): Array<ScanChain?> {
      return arrayOfNulls(size)
    }
  }
}
