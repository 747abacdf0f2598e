/*
 * Plain mutable holder for one video record. Every field is a String, status included, so status
 * values are compared as text and nothing checks that a value is one of the known codes.
 */
package com.norroza.model;

/**
 * One recorded video row of "simulation.db". Status is "0" queued, "5" uploading, "2" waiting,
 * "1" uploaded or "4" failed.
 */
public class M_Video {
    private String id;
    private String session_name;
    private String session_path;
    /**
     * Date and duration are kept as given; no format is parsed or checked here.
     */
    private String date;
    private String duration;
    private String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSession_name() {
        return session_name;
    }

    public void setSession_name(String session_name) {
        this.session_name = session_name;
    }

    public String getSession_path() {
        return session_path;
    }

    public void setSession_path(String session_path) {
        this.session_path = session_path;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
