package cn.lannonix.owl.model

import android.os.Parcelable

abstract class ISupplier : Parcelable {
    abstract val pk: Long
    abstract val supplierLicensePesticideBusinessPicUrl: String
    abstract val supplierLicensePesticideBusiness: String
    abstract val supplierContactPhone: String
    abstract val supplierContactName: String
    abstract val supplierSocialCodePicUrl: String
    abstract val supplierSocialCode: String
    abstract val supplierPhoto: String
    abstract val supplierAddress: String
    abstract val supplierName: String
}
