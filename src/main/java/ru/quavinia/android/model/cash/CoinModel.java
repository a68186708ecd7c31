/*
 * Value holder with no setters, passed between screens as a Parcelable. writeToParcel and the
 * Parcel constructor handle the fields in the same order (sku, coins, bonus, totalCoins, price),
 * and CREATOR rebuilds instances from that stream.
 */
package ru.quavinia.android.model.cash;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Coin pack offered for purchase (pay/cash variants): store sku, coins, bonus coins, coins in
 * total and the server price.
 */
public class CoinModel implements Parcelable {

    private String sku;
    private int coins;
    private int bonus;
    /**
     * Stored as its own field rather than computed from coins plus bonus; nothing here checks that
     * it equals their sum.
     */
    private int totalCoins;
    /**
     * Kept as received text, not a number, so no arithmetic is done on it here.
     */
    private String price;

    public CoinModel(String sku, int coins, int bonus, int totalCoins, String price) {
        this.sku = sku;
        this.coins = coins;
        this.bonus = bonus;
        this.totalCoins = totalCoins;
        this.price = price;
    }

    /**
     * Must read in exactly the order writeToParcel writes, because a Parcel carries no field
     * names; swapping two of the ints would silently swap their values.
     */
    public CoinModel(Parcel in) {
        this.sku = in.readString();
        this.coins = in.readInt();
        this.bonus = in.readInt();
        this.totalCoins = in.readInt();
        this.price = in.readString();
    }

    public String getSku() {
        return sku;
    }

    public int getCoins() {
        return coins;
    }

    public int getBonus() {
        return bonus;
    }

    public int getTotalCoins() {
        return totalCoins;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sku);
        dest.writeInt(this.coins);
        dest.writeInt(this.bonus);
        dest.writeInt(this.totalCoins);
        dest.writeString(this.price);
    }

    public static final Parcelable.Creator<CoinModel> CREATOR = new Parcelable.Creator<CoinModel>() {
        @Override
        public CoinModel createFromParcel(Parcel source) {
            return new CoinModel(source);
        }

        @Override
        public CoinModel[] newArray(int size) {
            return new CoinModel[size];
        }
    };
}
