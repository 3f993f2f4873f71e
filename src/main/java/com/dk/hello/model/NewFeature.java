/*
 * Holds one feature item: an id, a title and its like count, each set and read without checks.
 */
package com.dk.hello.model;

/**
 * A new feature item of the discover page.
 */
public class NewFeature {
    private int featureId;
    private String title;
    /**
     * A plain int; nothing here keeps it from going negative.
     */
    private int likeNum;

    public int getFeatureId() {
        return featureId;
    }

    public void setFeatureId(int featureId) {
        this.featureId = featureId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }
}
