package com.norroza.model;

/**
 * A bookmark of a video: its position label ("MM:SS" or "H:MM:SS") and its description.
 */
public class M_Video_bookmark {
    private String b_id;
    private String b_duration;
    private String b_description;

    public String getB_id() {
        return b_id;
    }

    public void setB_id(String b_id) {
        this.b_id = b_id;
    }

    public String getB_duration() {
        return b_duration;
    }

    public void setB_duration(String b_duration) {
        this.b_duration = b_duration;
    }

    public String getB_description() {
        return b_description;
    }

    public void setB_description(String b_description) {
        this.b_description = b_description;
    }
}
