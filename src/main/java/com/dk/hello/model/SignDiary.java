/*
 * Plain holder for one day's diary entry of a habit; ApiGetTodaySignDiary fills it field by field
 * from the reply.
 */
package com.dk.hello.model;

/**
 * 打卡日记; time is epoch ms, diaryImage may be empty or the text "null".
 */
public class SignDiary {
    /**
     * Stays 0 when the reply had no diary, since the parser then returns a SignDiary it never
     * filled.
     */
    private int diaryId;
    private int habitId;
    private int userId;
    /**
     * Epoch ms as a long; an int would overflow.
     */
    private long time;
    private String diaryContent;
    private String diaryImage;
    /**
     * Set from the reply's boolean "delete" key; false by default.
     */
    private boolean delete;

    public int getDiaryId() {
        return diaryId;
    }

    public void setDiaryId(int diaryId) {
        this.diaryId = diaryId;
    }

    public int getHabitId() {
        return habitId;
    }

    public void setHabitId(int habitId) {
        this.habitId = habitId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getDiaryContent() {
        return diaryContent;
    }

    public void setDiaryContent(String diaryContent) {
        this.diaryContent = diaryContent;
    }

    public String getDiaryImage() {
        return diaryImage;
    }

    public void setDiaryImage(String diaryImage) {
        this.diaryImage = diaryImage;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }
}
