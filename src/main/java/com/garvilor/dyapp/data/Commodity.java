/*
 * Product entry that carries price, point cost, image and a selection flag, and orders itself by
 * product and price ids so lists of it can be sorted.
 */
package com.garvilor.dyapp.data;

/**
 * The commodity class.
 * {@link #prod_id}  is 商品Id.
 * {@link #name}     is 商品名.
 * {@link #price}    is 商品单价.
 * {@link #points}   is 兑换所需积分.
 */
public class Commodity implements Comparable<Commodity> {
    public String prod_id;

    public String price_id;

    public int prod_count;

    public String mImageUrl;

    public String name;

    public double price;

    public long points;

    public String mIntroBrief;

    public boolean mIsSelected;

    public int mPosition;

    public Commodity(){

    }
    /**
     * Sets every field except prod_count and mPosition, which stay 0, and starts the item
     * unselected.
     */
    public Commodity(String image_url, String intro_brief, String name, long points, double price, String price_id, String product_id) {
        this.mImageUrl = image_url;
        this.mIntroBrief = intro_brief;
        this.name = name;
        this.points = points;
        this.price = price;
        this.price_id = price_id;
        this.prod_id = product_id;
        this.mIsSelected = false;
    }

    @Override
    public String toString() {
        return "Commodity{" +
                "prod_id='" + prod_id + '\'' +
                ", price_id='" + price_id + '\'' +
                ", prod_count=" + prod_count +
                ", name='" + name + '\'' +
                ", price=" + price +
                ", points=" + points +
                ", mIsSelected=" + mIsSelected +
                ", mPosition=" + mPosition +
                '}';
    }

    @Override
    public int compareTo(Commodity commodity) {
        // Keys compare as plain strings, so "A_10" sorts before "A_2"; a null id becomes the text
        // "null" in the key.
        String str = prod_id + "_" + price_id;
        String strToComped = commodity.prod_id + "_" +commodity.price_id;
        return str.compareTo(strToComped);
    }
}
