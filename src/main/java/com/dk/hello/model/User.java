/*
 * Plain holder for a user's account, device, membership, sync and experience fields; setters store
 * their argument unchanged with no checks. Numbers stay zero and strings stay null until set.
 */
package com.dk.hello.model;

/**
 * User of the app; also a row of the exp board. Times are epoch ms.
 */
public class User {
    private int userId;
    private String deviceId;
    private String deviceType;
    private long createTime;
    private String weChatId;
    private String userName;
    private String head;
    /**
     * vip and vipDeadTime are separate fields. Nothing here clears vip when vipDeadTime has
     * passed, so read both together.
     */
    private boolean vip;
    private long vipDeadTime;
    /**
     * Epoch ms; 0 until set.
     */
    private long lastSync;
    /**
     * Token string kept with the user. The request classes read their token from HabitSharedPre,
     * not from this field.
     */
    private String token;
    private String phoneNumber;
    /**
     * exp, todayTotalAdd, level and levelName are independent; setting exp does not update the
     * level fields.
     */
    private int exp;
    private int todayTotalAdd;
    /**
     * Epoch ms paired with todayTotalAdd; Util.isSameDay can check whether it falls on today
     * before the total is used.
     */
    private long todayTotalAddTime;
    private int level;
    private String levelName;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setWeChatId(String weChatId) {
        this.weChatId = weChatId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public long getVipDeadTime() {
        return vipDeadTime;
    }

    public void setVipDeadTime(long vipDeadTime) {
        this.vipDeadTime = vipDeadTime;
    }

    public long getLastSync() {
        return lastSync;
    }

    public void setLastSync(long lastSync) {
        this.lastSync = lastSync;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public int getExp() {
        return exp;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }

    public int getTodayTotalAdd() {
        return todayTotalAdd;
    }

    public void setTodayTotalAdd(int todayTotalAdd) {
        this.todayTotalAdd = todayTotalAdd;
    }

    public long getTodayTotalAddTime() {
        return todayTotalAddTime;
    }

    public void setTodayTotalAddTime(long todayTotalAddTime) {
        this.todayTotalAddTime = todayTotalAddTime;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }
}
