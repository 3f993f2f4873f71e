/*
 * One VIP purchase option: current price, a sale flag, the price before the sale, a month count
 * and a unit text. Prices are floats, so decimal amounts are approximate, and every field is
 * public.
 */
package com.dk.hello.model;

public class VipSet {
    public float price;
    public boolean isSale;
    public float saleBeforePrice;
    public int monNum;
    public String unit;

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public boolean isSale() {
        return isSale;
    }

    public void setSale(boolean sale) {
        isSale = sale;
    }

    public float getSaleBeforePrice() {
        return saleBeforePrice;
    }

    public void setSaleBeforePrice(float saleBeforePrice) {
        this.saleBeforePrice = saleBeforePrice;
    }

    public int getMonNum() {
        return monNum;
    }

    public void setMonNum(int monNum) {
        this.monNum = monNum;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
