package com.soltedex.connect.survey.util;

import com.solritra.persistence.logger.LoggerWriter;
import com.soltedex.connect.common.lib.Debug;

/**
 * Simple Logger that writes to our debug system. Useful to get persistence logs into the Kirby logging system.
 */
public class KCSurveyLogger implements LoggerWriter {
    /**
     * Defaults to the LG debug channel until setDebug supplies another.
     */
    private Debug debug = Debug.LG;

    /**
     * Set the kirby debug system to direct logging to.
     * 
     * @param debug
     *            the kirby debug system to direct logging to.
     */
    public void setDebug(Debug debug) {
        this.debug = debug;
    }

    public void println(String s) {
        debug.println(s);
    }

    public void println(Throwable t) {
        debug.println(t);
    }

}
