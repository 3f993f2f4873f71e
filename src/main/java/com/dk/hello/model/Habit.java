/*
 * Models one habit: id, name, the days signed in, start and end times, a state code, deposit and
 * refund fields, record-limit times and celebration card data. From signList it derives the total
 * sign-in count, the current streak, a progress percentage, and whether today or yesterday is
 * signed. Three of these also store their answer in totalDay, isSignToday or isSignYesterday. So
 * getStateTotalDay, getStateIsSignToday and getStateIsSignYesterday return only what the last
 * computation or setter left there.
 */
package com.dk.hello.model;

import com.dk.hello.Global;
import com.dk.hello.util.Util;
import com.dk.hello.widget.calendarview.CalendarDay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Habit {

    /**
     * Possible values of state. setState accepts any int without checking it, and because these
     * are not final, any code can reassign them.
     */
    public static int HABIT_STATE_ING = 0;
    public static int HABIT_STATE_DONE = 1;
    public static int HABIT_STATE_FAIL = 2;
    public static int HABIT_STATE_ABANDON = 3;
    /**
     * Written by isSignToday() and setIsSignToday(); read back by getStateIsSignToday().
     */
    private boolean isSignToday;
    /**
     * Written by isSignYesterday() and setSignYesterday(); read back by getStateIsSignYesterday().
     */
    private boolean isSignYesterday;

    // 庆祝卡
    private int cardId;
    private int cardUserId;
    private String cardUserName;
    private String cardHead;
    private long cardCreateTime;
    private String cardContent;
    private String cardImage;


    private int habitId;
    private String name;
    /**
     * The streak logic treats the last element as the most recent day, so entries are expected in
     * ascending date order. A null list counts as no sign-ins in every derived method.
     */
    private ArrayList<CalendarDay> signList;
    private long startTime;
    private long endTime;
    private int state;

    private int rechargeId;
    private boolean isRechargeSucceed;
    private int depositTotal;

    private long limitStartTime;     //习惯记录限制开始时间
    private long limitEndTime;       //习惯记录限制结束时间
    private long lastSetLimitTime;      //上次设置记录时间时间
    private boolean refund;             //已退款

    /**
     * Stored count behind getStateTotalDay. It changes only through setTotalDay or a call to
     * getTotalDay, so it can disagree with signList in between.
     */
    private int totalDay;

    private int todaySignAdd;           //今天签到时奖励经验

    /**
     * The three limit times start at 0, so a new habit reports 0 for each until they are set.
     */
    public Habit(){
        limitStartTime = 0;
        limitEndTime = 0;
        lastSetLimitTime = 0;
    }

    public int getHabitId() {
        return habitId;
    }

    public void setHabitId(int habitId) {
        this.habitId = habitId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<CalendarDay> getSignList() {
        return signList;
    }

    public void setSignList(ArrayList<CalendarDay> signList) {
        this.signList = signList;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getRechargeId() {
        return rechargeId;
    }

    public void

    setRechargeId(int rechargeId) {
        this.rechargeId = rechargeId;
    }

    public boolean isRechargeSucceed() {
        return isRechargeSucceed;
    }

    public void setRechargeSucceed(boolean rechargeSucceed) {
        isRechargeSucceed = rechargeSucceed;
    }

    public int getDepositTotal() {
        return depositTotal;
    }

    public void setDepositTotal(int depositTotal) {
        this.depositTotal = depositTotal;
    }

    public boolean isRefund() {
        return refund;
    }

    public void setRefund(boolean refund) {
        this.refund = refund;
    }

    public int getStateTotalDay(){
        return totalDay;
    }

    public int getTodaySignAdd() {
        return todaySignAdd;
    }

    public void setTodaySignAdd(int todaySignAdd) {
        this.todaySignAdd = todaySignAdd;
    }

    public long getLimitStartTime() {
        return limitStartTime;
    }

    public void setLimitStartTime(long limitStartTime) {
        this.limitStartTime = limitStartTime;
    }

    public long getLimitEndTime() {
        return limitEndTime;
    }

    public void setLimitEndTime(long limitEndTime) {
        this.limitEndTime = limitEndTime;
    }

    public long getLastSetLimitTime() {
        return lastSetLimitTime;
    }

    public void setLastSetLimitTime(long lastSetLimitTime) {
        this.lastSetLimitTime = lastSetLimitTime;
    }

    public int getCardId() {
        return cardId;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    public int getCardUserId() {
        return cardUserId;
    }

    public void setCardUserId(int cardUserId) {
        this.cardUserId = cardUserId;
    }

    public String getCardUserName() {
        return cardUserName;
    }

    public void setCardUserName(String cardUserName) {
        this.cardUserName = cardUserName;
    }

    public String getCardHead() {
        return cardHead;
    }

    public void setCardHead(String cardHead) {
        this.cardHead = cardHead;
    }

    public long getCardCreateTime() {
        return cardCreateTime;
    }

    public void setCardCreateTime(long cardCreateTime) {
        this.cardCreateTime = cardCreateTime;
    }

    public String getCardContent() {
        return cardContent;
    }

    public void setCardContent(String cardContent) {
        this.cardContent = cardContent;
    }

    public String getCardImage() {
        return cardImage;
    }

    public void setCardImage(String cardImage) {
        this.cardImage = cardImage;
    }

    /**
     * Counts list entries, not distinct days, so a day listed twice counts twice. It also
     * refreshes the stored totalDay.
     */
    public int getTotalDay() {
        if (signList !=null){
            totalDay = signList.size();
            return signList.size();
        }else {
            totalDay = 0;
            return 0;
        }
    }

    public void setTotalDay(int totalDay) {
        this.totalDay = totalDay;
    }

    /**
     * Always returns 0 without computing anything.
     */
    public int getMaxContinueDays(){
        return 0;
    }

    public int getContinueDays() {
        ArrayList<CalendarDay> dayList = signList;
        int continueDay = 0;
        // An empty or null list gives 0. So does a run whose last day matches neither today nor
        // Util.getFrontDate(-1), so an old run is not reported.
        if (dayList!=null && dayList.size()!=0){
            Date lastDay = dayList.get(dayList.size()-1).getDate();
            if (Util.isSameDay(lastDay, new Date()) ||
                    Util.isSameDay(lastDay, Util.getFrontDate(-1))){
                // Walks back from the newest entry and checks each day against Util.getFrontDate
                // of the entry before it with offset 1; the first failed check stops the walk.
                // Example: with three entries where only the last pair passes, the loop adds 1 and
                // breaks at the middle entry, and the final increment makes 2.
                for (int i = dayList.size()-1; i>=0; i--){
                   Date day = dayList.get(i).getDate();
                    if (i>0){
                        if (Util.isSameDay(day, Util.getFrontDate(dayList.get(i-1).getDate(), 1))){
                            continueDay++;
                        }else {
                            break;
                        }
                    }
                }
                // The loop counts the gaps between adjacent days, so one is added for the first
                // day of the run; a single sign-in gives 1.
                continueDay++;
                return continueDay;
            }else {
                return continueDay;
            }
        }else {
            return continueDay;
        }
    }

    /**
     * Total sign-ins as a float percentage of Global.OK_DAY, so 7 against a target of 28 gives
     * 25.0. There is no cap, so the value can exceed 100. A zero target gives Infinity, or NaN
     * when there are no sign-ins. It also refreshes totalDay through getTotalDay.
     */
    public float getProgress(){
        return (float)getTotalDay() /(float)Global.OK_DAY *100.00f;
    }

    public boolean getStateIsSignToday() {
        return isSignToday;
    }

    public void setIsSignToday(boolean todaySign) {
        isSignToday = todaySign;
    }

    /**
     * Scans from the end of the list, where the newest days sit, and stops at the first entry
     * equal to CalendarDay.today(). The answer is also stored for getStateIsSignToday.
     */
    public boolean isSignToday() {
        ArrayList<CalendarDay> dayList = getSignList();
        if (dayList!=null && dayList.size()>0){
            for (int i = dayList.size()-1; i>=0; i--){
                CalendarDay day = dayList.get(i);
                if (day.equals(CalendarDay.today())){
                    isSignToday = true;
                    return true;
                }
            }
            isSignToday = false;
            return false;
        }else {
            isSignToday = false;
            return false;
        }
    }

    public boolean getStateIsSignYesterday() {
        return isSignYesterday;
    }

    /**
     * Yesterday is the current time minus one calendar day in the default time zone. Each entry is
     * compared with CalendarDay.from of that date, and the answer is stored for
     * getStateIsSignYesterday.
     */
    public boolean isSignYesterday() {
        // 设置日历时间
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(new Date());
        // 昨天-1 明天+1
        calendar.add(Calendar.DATE, -1);
        // 获得日历时间
        Date yesterday = calendar.getTime();

        ArrayList<CalendarDay> dayList = getSignList();
        if (dayList!=null && dayList.size()>0){
            for (int i = dayList.size()-1; i>=0; i--){
                CalendarDay day = dayList.get(i);
                if (day.equals(CalendarDay.from(yesterday))){
                    isSignYesterday = true;
                    return true;
                }
            }
            isSignYesterday = false;
            return false;
        }else {
            isSignYesterday = false;
            return false;
        }
    }

    public void setSignYesterday(boolean signYesterday) {
        isSignYesterday = signYesterday;
    }
}
