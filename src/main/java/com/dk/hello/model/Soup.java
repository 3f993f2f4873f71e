/*
 * Holds one article entry: id, image, title, subtitle and url, each stored as given with no
 * checks.
 */
package com.dk.hello.model;

/**
 * An article (鸡汤) of the discover page.
 */
public class Soup {
    private int soupId;
    /**
     * Image reference as text; null until set.
     */
    private String image;
    private String title;
    private String subTitle;
    /**
     * Stored as given; Util.isHttpUrl can test it before it is opened.
     */
    private String url;

    public int getSoupId() {
        return soupId;
    }

    public void setSoupId(int soupId) {
        this.soupId = soupId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
