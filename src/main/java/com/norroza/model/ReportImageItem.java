package com.norroza.model;

/**
 * An image attached to an issue report: its file name, its path on the device and, once
 * uploaded, the blob name it was stored under.
 */
public class ReportImageItem {
    private String imageName;
    private String picturePath;
    private String responseText;

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }

    public String getResponseText() {
        return responseText;
    }

    public void setResponseText(String responseText) {
        this.responseText = responseText;
    }
}
