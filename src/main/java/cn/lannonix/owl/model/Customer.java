package cn.lannonix.owl.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 客户/成员
 */
public class Customer implements Parcelable {
    /**
     * Parcel order is positional: the constructor must read fields in exactly the order
     * writeToParcel writes them, and a field added to one must be added to the other.
     */
    private long pkUser;
    private long pkMemberOperator;
    /**
     * The empty defaults hold only for objects built with the no-arg constructor. A null string
     * written to the parcel reads back as null.
     */
    private String phone = "";
    private String nameUser = "";
    private String nameCompany = "";
    private String remarkName = "";
    private String avatarUrl = "";
    private String address = "";
    private String socialCode = "";
    private String socialCodePicUrl = "";
    private String licensePesticideBusiness = "";
    private String licensePesticideBusinessPicUrl = "";
    private PurchaseSupplier purchaseSupplier;

    public Customer() {
    }

    protected Customer(Parcel in) {
        pkUser = in.readLong();
        pkMemberOperator = in.readLong();
        phone = in.readString();
        nameUser = in.readString();
        nameCompany = in.readString();
        remarkName = in.readString();
        avatarUrl = in.readString();
        address = in.readString();
        socialCode = in.readString();
        socialCodePicUrl = in.readString();
        licensePesticideBusiness = in.readString();
        licensePesticideBusinessPicUrl = in.readString();
        // The supplier's own class loader is passed so it can be recreated, and a null supplier
        // round-trips as null.
        purchaseSupplier = in.readParcelable(PurchaseSupplier.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(pkUser);
        dest.writeLong(pkMemberOperator);
        dest.writeString(phone);
        dest.writeString(nameUser);
        dest.writeString(nameCompany);
        dest.writeString(remarkName);
        dest.writeString(avatarUrl);
        dest.writeString(address);
        dest.writeString(socialCode);
        dest.writeString(socialCodePicUrl);
        dest.writeString(licensePesticideBusiness);
        dest.writeString(licensePesticideBusinessPicUrl);
        dest.writeParcelable(purchaseSupplier, flags);
    }

    /**
     * No file descriptors are written, hence 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Customer> CREATOR = new Creator<Customer>() {
        @Override
        public Customer createFromParcel(Parcel in) {
            return new Customer(in);
        }

        @Override
        public Customer[] newArray(int size) {
            return new Customer[size];
        }
    };

    public long getPkUser() {
        return pkUser;
    }

    public long getPkMemberOperator() {
        return pkMemberOperator;
    }

    public String getPhone() {
        return phone;
    }

    public String getNameUser() {
        return nameUser;
    }

    public String getNameCompany() {
        return nameCompany;
    }

    public String getRemarkName() {
        return remarkName;
    }

    /**
     * remarkName is the only field with a setter; all other fields change only by parcelling or
     * reflection-based filling.
     */
    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getAddress() {
        return address;
    }

    public String getSocialCode() {
        return socialCode;
    }

    public String getSocialCodePicUrl() {
        return socialCodePicUrl;
    }

    public String getLicensePesticideBusiness() {
        return licensePesticideBusiness;
    }

    public String getLicensePesticideBusinessPicUrl() {
        return licensePesticideBusinessPicUrl;
    }

    public PurchaseSupplier getPurchaseSupplier() {
        return purchaseSupplier;
    }
}
