/*
 * Bundles a list of Supplier orgs and a list of Account users into one Parcelable, writing orgs
 * first and users second, and reading them back in that order.
 */
package cn.lannonix.owl.model

import android.os.Parcel
import android.os.Parcelable

data  class PurchaseSupplier(var orgs: MutableList<Supplier>, var users: MutableList<Account>) :
    Parcelable {
    /**
     * A null list read from the parcel becomes an empty mutable list, so both properties hold a
     * list after unparceling.
     */
    constructor(parcel: Parcel) : this(
        parcel.readArrayList(Supplier.CREATOR::class.java.getClassLoader()) as MutableList<Supplier>? ?: mutableListOf(),
        parcel.readArrayList(Account.CREATOR::class.java.getClassLoader()) as MutableList<Account>? ?: mutableListOf())
    

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeList(orgs)
        parcel.writeList(users)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PurchaseSupplier> {
        override fun createFromParcel(parcel: Parcel): PurchaseSupplier {
            return PurchaseSupplier(parcel)
        }

        override fun newArray(size: Int): Array<PurchaseSupplier?> {
            return arrayOfNulls(size)
        }
    }
}
