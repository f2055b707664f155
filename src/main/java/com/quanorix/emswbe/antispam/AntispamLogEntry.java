/*
 * Holds one antispam log row: title, phone, date text and event type are set once in the
 * constructor, and an optional extra text can be attached afterwards through withExtra.
 */
package com.quanorix.emswbe.antispam;

public class AntispamLogEntry {

    private String title = null;
    private String phone = null;
    private String date = null;
    private String extra = null;
    private AntispamEventType type = null;
    
    public AntispamLogEntry( final String title, final String phone, final String date, final AntispamEventType type ) {
        this.title = title;
        this.phone = phone;
        this.date = date;
        this.type = type;
        this.extra = null;
    }

    /**
     * Returns the same instance so the extra can be chained onto the constructor call.
     */
    public AntispamLogEntry withExtra( final String extra ) {
        this.extra = extra;
        return this;
    }

    public String getTitle() { return this.title; }
    public String getPhone() { return this.phone; }
    public String getDate() { return this.date; }
    public AntispamEventType getType() { return this.type; }
    public String getExtra(){ return this.extra; }
    
}
