package com.soltedex.connect.server.frameworkTest;

import com.solritra.common.lib.CRMObject;

import java.util.Date;

/**
 * One history entry pairing a stage name with the time it was recorded; toString renders it as the
 * stage, a colon, then the date.
 */
public class TestStage extends CRMObject {
    String stage = null;
    Date dt = null;
    public TestStage(String currentStage, Date currentTime) {
        this.stage = currentStage;
        this.dt = currentTime;
    }
    public String toString() {
        return stage + ": " + dt;
    }
}
