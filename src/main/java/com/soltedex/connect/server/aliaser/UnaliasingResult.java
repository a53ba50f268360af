/*
 * Link context holding either an original URL or, for link id -3, a sampling rate.
 */
package com.soltedex.connect.server.aliaser;

import com.solritra.common.lib.Numbers;
import com.soltedex.connect.common.lib.LinkContext;

public class UnaliasingResult extends LinkContext {

    public int getSamplingRate() {
        return
            samplingRate;
    }

    public String getURL() {
        return
            szOriginalURL;
    }

    /**
     * Set the link id first, since it decides which field receives the value.
     */
    public void setURL(String url) {
        // For link id -3 the URL field holds the sampling rate
        if (getLinkId() == -3L) {
            samplingRate = Numbers.getInt(url, 100);
        } else {
            szOriginalURL = url;
        }
    }

    private String
    szOriginalURL;

    /**
     * Stays 100 unless setURL runs with link id -3.
     */
    private int
    samplingRate = 100;
}
