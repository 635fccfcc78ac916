/*
 * Lets an organization's key, name and avatar URL travel between Android components as a
 * Parcelable, written to and read back from a Parcel field by field.
 */
package cn.lannonix.owl.model

import android.os.Parcel
import android.os.Parcelable

data class OrgInfo(var pkOrg: Long = 0, var nameOrg: String? = "", var avatarUrl: String? = "") : Parcelable {
  /**
   * Reads fields in the same order that writeToParcel writes them, so reordering either side would
   * swap the two strings.
   */
  constructor(parcel: Parcel) : this(
    parcel.readLong(),
    parcel.readString(),
    parcel.readString()
  ) {
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeLong(pkOrg)
    parcel.writeString(nameOrg)
    parcel.writeString(avatarUrl)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<OrgInfo> {
    override fun createFromParcel(parcel: Parcel): OrgInfo {
      return OrgInfo(parcel)
    }

    override fun newArray(size: Int): Array<OrgInfo?> {
      return arrayOfNulls(size)
    }
  }
}
