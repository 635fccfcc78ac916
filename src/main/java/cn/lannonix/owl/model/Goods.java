/*
 * Parcelable record linking order and confirmation numbers with the supplier, organisation,
 * confirming account and goods details, so it can travel in a Parcel. The Parcel constructor and
 * writeToParcel must handle the fields in the same order. CREATOR rebuilds instances through that
 * constructor.
 */
package cn.lannonix.owl.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 收货记录
 */
public class Goods implements Parcelable {
    private long pkScanConfirm;
    /**
     * These empty-string defaults hold only for instances made with the no-arg constructor. The
     * Parcel constructor replaces them with whatever was written, which may include null.
     */
    private String orderNo = "";
    private String confirmNo = "";
    private int cntCode;
    /**
     * Kept as a String, so the default here is the text "0", not a number.
     */
    private String clientsConfirmed = "0";
    private String scenePhotoUrl = "";
    private long createTime;
    private long pkUserSupplier;
    private Account userSupplier;
    private OrgInfo orgInfo;
    private Account userConfirm;
    private GoodsInfo goodsInfo;

    public Goods() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field must go at the same
     * position in both methods, or every later field is read wrongly.
     */
    protected Goods(Parcel in) {
        pkScanConfirm = in.readLong();
        orderNo = in.readString();
        confirmNo = in.readString();
        cntCode = in.readInt();
        clientsConfirmed = in.readString();
        scenePhotoUrl = in.readString();
        createTime = in.readLong();
        pkUserSupplier = in.readLong();
        // Each nested object may be null: writeParcelable writes null as a marker and
        // readParcelable restores it. The class loader lets readParcelable find each type's
        // CREATOR.
        userSupplier = in.readParcelable(Account.class.getClassLoader());
        orgInfo = in.readParcelable(OrgInfo.class.getClassLoader());
        userConfirm = in.readParcelable(Account.class.getClassLoader());
        goodsInfo = in.readParcelable(GoodsInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(pkScanConfirm);
        dest.writeString(orderNo);
        dest.writeString(confirmNo);
        dest.writeInt(cntCode);
        dest.writeString(clientsConfirmed);
        dest.writeString(scenePhotoUrl);
        dest.writeLong(createTime);
        dest.writeLong(pkUserSupplier);
        dest.writeParcelable(userSupplier, flags);
        dest.writeParcelable(orgInfo, flags);
        dest.writeParcelable(userConfirm, flags);
        dest.writeParcelable(goodsInfo, flags);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are needed.
        return 0;
    }

    /**
     * Android looks up this static field to rebuild Goods from a parcel and to create typed arrays
     * of Goods.
     */
    public static final Creator<Goods> CREATOR = new Creator<Goods>() {
        @Override
        public Goods createFromParcel(Parcel in) {
            return new Goods(in);
        }

        @Override
        public Goods[] newArray(int size) {
            return new Goods[size];
        }
    };

    public long getPkScanConfirm() {
        return pkScanConfirm;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getConfirmNo() {
        return confirmNo;
    }

    public int getCntCode() {
        return cntCode;
    }

    public String getClientsConfirmed() {
        return clientsConfirmed;
    }

    public String getScenePhotoUrl() {
        return scenePhotoUrl;
    }

    /**
     * scenePhotoUrl is the only field with a setter. The other fields are read-only from outside
     * this class.
     */
    public void setScenePhotoUrl(String scenePhotoUrl) {
        this.scenePhotoUrl = scenePhotoUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getPkUserSupplier() {
        return pkUserSupplier;
    }

    public Account getUserSupplier() {
        return userSupplier;
    }

    public OrgInfo getOrgInfo() {
        return orgInfo;
    }

    public Account getUserConfirm() {
        return userConfirm;
    }

    public GoodsInfo getGoodsInfo() {
        return goodsInfo;
    }
}
