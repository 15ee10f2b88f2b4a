package com.talribex.sigma.multiscreen;

/**
 * One multi-screen state: its status code (the MultiScreenSDK.CODE_ values), name, server message
 * and the ping interval in seconds.
 */
public class DataMultilScreen {
    private int status;
    private String statusName;
    private String message;
    private int interval;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }
}
