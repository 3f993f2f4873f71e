/*
 * Plain record of one goods exchange: the goods it concerns, the price paid, when it happened and
 * the receiver's contact fields. Setters store their argument unchanged with no checks, so strings
 * stay null and numbers stay zero until set.
 */
package com.dk.hello.model;

/**
 * One goods exchange record with the receiver's contact data; exchangeTime is epoch ms.
 */
public class GoodsExchange {
    private int id;
    private int userId;
    /**
     * goodsName is kept next to goodsId, so a record carries the name it was stored with.
     */
    private int goodsId;
    private String goodsName;
    /**
     * An int, so the price is a whole number; no unit is fixed here.
     */
    private int exchangePrice;
    private long exchangeTime;
    /**
     * The four person fields are free text; no format of phone, mail or address is checked here.
     */
    private String personName;
    private String personPhone;
    private String personMail;
    private String personAddress;
    /**
     * Free text describing the exchange; null until set.
     */
    private String exchangeDescription;

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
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

    public int getExchangePrice() {
        return exchangePrice;
    }

    public void setExchangePrice(int exchangePrice) {
        this.exchangePrice = exchangePrice;
    }

    public long getExchangeTime() {
        return exchangeTime;
    }

    public void setExchangeTime(long exchangeTime) {
        this.exchangeTime = exchangeTime;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getPersonPhone() {
        return personPhone;
    }

    public void setPersonPhone(String personPhone) {
        this.personPhone = personPhone;
    }

    public String getPersonMail() {
        return personMail;
    }

    public void setPersonMail(String personMail) {
        this.personMail = personMail;
    }

    public String getPersonAddress() {
        return personAddress;
    }

    public void setPersonAddress(String personAddress) {
        this.personAddress = personAddress;
    }

    public String getExchangeDescription() {
        return exchangeDescription;
    }

    public void setExchangeDescription(String exchangeDescription) {
        this.exchangeDescription = exchangeDescription;
    }
}
