/*
 * Plain data holder for one event. It goes from callers into DataHandler.save, and back out of
 * DataHandler.load into ReportHandler's upload.
 */
package com.elvano.analysis.internal;

/**
 * One analytics event. DataHandler fills the row id and time when it reads the event back.
 */
public class InternalInfo {

    /**
     * Package-private SQLite _id. It has meaning only after load, and delete matches on it
     * together with time.
     */
    long rowId;
    /**
     * Milliseconds at which the event was stored. It is sent as the event's time in the upload.
     */
    long time;
    private String eventLabel;
    private String eventId;
    private String description;
    private String stack;
    private String extra;

    public String getEventLabel() {
        return eventLabel;
    }

    public void setEventLabel(String eventLabel) {
        this.eventLabel = eventLabel;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStack() {
        return stack;
    }

    public void setStack(String stack) {
        this.stack = stack;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
