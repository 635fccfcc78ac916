/*
 * Abstract Parcelable type that only declares getters for a supplier's key and text fields, so
 * callers can read any implementation through one type. Each subclass must also supply the
 * Parcelable methods.
 */
package cn.lannonix.owl.model;

import android.os.Parcelable;

public abstract class ISupplier implements Parcelable {
    public abstract long getPk();
    public abstract String getSupplierLicensePesticideBusinessPicUrl();
    public abstract String getSupplierLicensePesticideBusiness();
    public abstract String getSupplierContactPhone();
    public abstract String getSupplierContactName();
    public abstract String getSupplierSocialCodePicUrl();
    public abstract String getSupplierSocialCode();
    public abstract String getSupplierPhoto();
    public abstract String getSupplierAddress();
    public abstract String getSupplierName();
}
