/*
 * Holds one record tied to a user and a habit: its id, type, notes value and time, plus the id,
 * name, head and time of a steal user. Only getters and setters act on it, and nothing checks the
 * ids or times.
 */
package com.dk.hello.model;

public class ExpNotes {
    private int userId;
    private int id;
    private int habitId;
    private int type;
    private int notes;
    private long time;
    private int stealUserId;
    private String stealUserName;
    private String stealUserHead;
    private long stealTime;

    /**
     * Both times start at 0, the same as Java's default, so a new record reports 0 until they are
     * set; the string fields stay null.
     */
    public ExpNotes(){
        time = 0;
        stealTime = 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getHabitId() {
        return habitId;
    }

    public void setHabitId(int habitId) {
        this.habitId = habitId;
    }

    public int getNotes() {
        return notes;
    }

    public void setNotes(int notes) {
        this.notes = notes;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getStealUserId() {
        return stealUserId;
    }

    public void setStealUserId(int stealUserId) {
        this.stealUserId = stealUserId;
    }

    public String getStealUserName() {
        return stealUserName;
    }

    public void setStealUserName(String stealUserName) {
        this.stealUserName = stealUserName;
    }

    public String getStealUserHead() {
        return stealUserHead;
    }

    public void setStealUserHead(String stealUserHead) {
        this.stealUserHead = stealUserHead;
    }

    public long getStealTime() {
        return stealTime;
    }

    public void setStealTime(long stealTime) {
        this.stealTime = stealTime;
    }
}
