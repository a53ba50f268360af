/*
 * A serializable record of click-tracking figures for one track type: the type code, a click
 * count, a rate and the last click time, set and read through plain accessors. The int constants
 * give the four type codes, and the string constants give labels for the fields.
 */
package com.soltedex.connect.common.dump.component;

import java.io.Serializable;

class TrackClickType implements Serializable {
    public final static String NAME = "Track Type";
    /**
     * The four type codes run from 1 to 4, with UNKNOWN last.
     */
    public final static int TRACK_TYPE_LINK = 1;
    public final static int TRACK_TYPE_HTML = 2;
    public final static int TRACK_TYPE_CONVERSION = 3;
    public final static int TRACK_TYPE_UNKNOWN = 4;
    public final static String CLICKS = "Clicks";
    public final static String RATE = "Rate";
    public final static String LAST_CLICK_TIME = "Last Click Time";
    
    private int type;
    private long clicks;
    private double rate;
    private long lastClickTime;
    
    public int getType() {
        return type;
    }

    /**
     * Stores any int as given; nothing checks it against the four type codes.
     */
    public void setType(int type) {
        this.type = type;
    }
    
    public long getClicks() {
        return clicks;
    }

    public void setClicks(long clicks) {
        this.clicks = clicks;
    }
    
    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public long getLastClickTime() {
        return lastClickTime;
    }

    public void setLastClickTime(long lastClickTime) {
        this.lastClickTime = lastClickTime;
    }
}
