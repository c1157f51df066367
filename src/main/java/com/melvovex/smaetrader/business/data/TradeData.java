/*
 * Packs one position row into a Parcelable so it can travel in a Bundle to the closing screen.
 * writeToParcel writes all thirteen fields as one string array, and CREATOR rebuilds the object by
 * reading that array back by index, so the field order in both places must match. The goods code
 * and name are set only through the constructor; the rest start empty and are filled through
 * setters.
 */
package com.melvovex.smaetrader.business.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 持仓行交给平仓界面的数据（Bundle 中的 "DATAOBJ"）
 */
public class TradeData implements Parcelable {

    /**
     * There are no setters for these two, so goodsCode and goodsName change only through the
     * constructor or CREATOR.
     */
    private String goodsCode;
    private String goodsName;
    private String volume = "";
    private String direction = "";
    // 单号；汇总行没有单号
    private String orderNo = "";
    private String holdPrice = "";
    private String slPrice = "";
    private String tpPrice = "";
    private String askPrice = "";
    private String bidPrice = "";
    private String slOrderNo = "";
    private String tpOrderNo = "";
    private String deadline = "";

    public TradeData(String goodsCode, String goodsName) {
        this.goodsCode = goodsCode;
        this.goodsName = goodsName;
    }

    public String getGoodsCode() { return goodsCode; }
    public String getGoodsName() { return goodsName; }
    public String getVolume() { return volume; }
    public void setVolume(String volume) { this.volume = volume; }
    public String getDirection() { return direction; }
    public void setDirection(String direction) { this.direction = direction; }
    public String getOrderNo() { return orderNo; }
    public void setOrderNo(String orderNo) { this.orderNo = orderNo; }
    public String getHoldPrice() { return holdPrice; }
    public void setHoldPrice(String holdPrice) { this.holdPrice = holdPrice; }
    public String getSlPrice() { return slPrice; }
    public void setSlPrice(String slPrice) { this.slPrice = slPrice; }
    public String getTpPrice() { return tpPrice; }
    public void setTpPrice(String tpPrice) { this.tpPrice = tpPrice; }
    public String getAskPrice() { return askPrice; }
    public void setAskPrice(String askPrice) { this.askPrice = askPrice; }
    public String getBidPrice() { return bidPrice; }
    public void setBidPrice(String bidPrice) { this.bidPrice = bidPrice; }
    public String getSlOrderNo() { return slOrderNo; }
    public void setSlOrderNo(String slOrderNo) { this.slOrderNo = slOrderNo; }
    public String getTpOrderNo() { return tpOrderNo; }
    public void setTpOrderNo(String tpOrderNo) { this.tpOrderNo = tpOrderNo; }
    public String getDeadline() { return deadline; }
    public void setDeadline(String deadline) { this.deadline = deadline; }

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Each field's place in this array is its index in createFromParcel, from goodsCode at 0
        // to deadline at 12; adding a field means appending it here and reading the new index
        // there.
        out.writeStringArray(new String[] { goodsCode, goodsName, volume, direction, orderNo,
                holdPrice, slPrice, tpPrice, askPrice, bidPrice, slOrderNo, tpOrderNo, deadline });
    }

    public static final Parcelable.Creator<TradeData> CREATOR = new Parcelable.Creator<TradeData>() {
        @Override
        public TradeData createFromParcel(Parcel in) {
            // Null fields survive the round trip, since writeStringArray and createStringArray
            // keep null entries.
            String[] v = in.createStringArray();
            TradeData d = new TradeData(v[0], v[1]);
            // Assigns the fields directly, so the restored values bypass the setters.
            d.volume = v[2];
            d.direction = v[3];
            d.orderNo = v[4];
            d.holdPrice = v[5];
            d.slPrice = v[6];
            d.tpPrice = v[7];
            d.askPrice = v[8];
            d.bidPrice = v[9];
            d.slOrderNo = v[10];
            d.tpOrderNo = v[11];
            d.deadline = v[12];
            return d;
        }

        @Override
        public TradeData[] newArray(int size) {
            // Required by Parcelable.Creator for arrays of this type; every slot starts null.
            return new TradeData[size];
        }
    };
}
