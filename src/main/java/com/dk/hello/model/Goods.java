/*
 * Describes one goods item: its id, type and name, two prices (rmb and exp), inventory and sold
 * counts, a sort id, a put-away flag, two picture addresses and two description texts. It has no
 * logic beyond getters, setters and the constructor defaults.
 */
package com.dk.hello.model;

public class Goods {
    private int goodsId;
    private int goodsType;
    private String goodsName;
    private int rmbPrice;
    private int expPrice;
    private int inventory;
    private int beenSale;
    private int sortId;
    private boolean isPutaway;
    private String smallPic;
    private String detailPic;
    private String goodsDescription;
    private String exchangeDescription;

    /**
     * Sets both prices, inventory and sold count to 0 and the item to not put away. These equal
     * Java's defaults, and goodsId, goodsType, sortId and every string also keep their defaults of
     * 0 or null.
     */
    public Goods(){
        rmbPrice = 0;
        expPrice = 0;
        inventory = 0;
        beenSale = 0;
        isPutaway = false;
    }

    public int getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public int getRmbPrice() {
        return rmbPrice;
    }

    public void setRmbPrice(int rmbPrice) {
        this.rmbPrice = rmbPrice;
    }

    public int getExpPrice() {
        return expPrice;
    }

    public void setExpPrice(int expPrice) {
        this.expPrice = expPrice;
    }

    public int getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(int goodsType) {
        this.goodsType = goodsType;
    }

    public int getInventory() {
        return inventory;
    }

    public void setInventory(int inventory) {
        this.inventory = inventory;
    }

    public int getBeenSale() {
        return beenSale;
    }

    public void setBeenSale(int beenSale) {
        this.beenSale = beenSale;
    }

    /**
     * Under JavaBeans naming, the isPutaway/setPutaway pair forms a boolean property called
     * putaway, not isPutaway.
     */
    public boolean isPutaway() {
        return isPutaway;
    }

    public void setPutaway(boolean putaway) {
        isPutaway = putaway;
    }

    public int getSortId() {
        return sortId;
    }

    public void setSortId(int sortId) {
        this.sortId = sortId;
    }

    public String getSmallPic() {
        return smallPic;
    }

    public void setSmallPic(String smallPic) {
        this.smallPic = smallPic;
    }

    public String getDetailPic() {
        return detailPic;
    }

    public void setDetailPic(String detailPic) {
        this.detailPic = detailPic;
    }

    public String getGoodsDescription() {
        return goodsDescription;
    }

    public void setGoodsDescription(String goodsDescription) {
        this.goodsDescription = goodsDescription;
    }

    public String getExchangeDescription() {
        return exchangeDescription;
    }

    public void setExchangeDescription(String exchangeDescription) {
        this.exchangeDescription = exchangeDescription;
    }
}
