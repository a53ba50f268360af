/*
 * Produces test cookies on background threads and hands each one to a TestComponent owner.
 * setProperties must run before start, because it sets the cookie class, the thread count and the
 * timing. start launches threadCount GeneratorThreads that loop forever. Each thread either
 * creates one cookie per cycle, or, when a burst idle time is set, creates its share of a burst
 * and then sleeps. Cookies are created by reflection from a class name relative to
 * com.soltedex.connect.server.
 */
package com.soltedex.connect.server.frameworkTest;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.Util;
import com.soltedex.connect.common.lib.CRMProperties;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.lib.CRMThread;

/**
 * generate cookies for test framework.
 * Its only responsibility is to generate cookies
 * and send them to the owner object.
 */
public class CookieGenerator extends CRMObject {
    private String cookieName = null;
    private String cookieClass = null;
    /**
     * Pause in ms after every cookie on each thread; the default is 60000 (one minute).
     */
    public int msFrequency = 60*1000;
    private int threadCount = 1;
    /**
     * Total cookies per burst, split across all threads.
     */
    private int burstCount = 0;
    /**
     * Zero disables burst mode and makes each thread generate continuously.
     */
    private long msIdleTime = 0;

    public CookieGenerator(String cookieName) {
        this.cookieName = cookieName;
    }

    /**
     * Properties that are absent keep their defaults. A non-numeric value makes Integer.valueOf
     * throw NumberFormatException.
     */
    public void setProperties(CRMProperties genProp) {
        String msGenFreq = genProp.getProperty("generatorFrequency");
        if (msGenFreq!=null)
            msFrequency = Integer.valueOf(msGenFreq).intValue();
        cookieClass = genProp.getProperty("generatorCookie");
        if (cookieClass==null)
            Debug.kcassert(false, "don't know what cookie to generate");

        String threadCountStr = genProp.getProperty("generatorThreadCount");
        if (threadCountStr!=null)
            threadCount = Integer.valueOf(threadCountStr).intValue();
        String burstCountStr = genProp.getProperty("generatorBurstCount");
        if (burstCountStr!=null)
            burstCount = Integer.valueOf(burstCountStr).intValue();
        String burstIdle = genProp.getProperty("generatorBurstIdleMinutes");
        // Minutes are converted to ms, e.g. 5 becomes 300000.
        if (burstIdle!=null)
            msIdleTime = Integer.valueOf(burstIdle).intValue()*60*1000;
    }
    public void start() {
        Debug.FT.println("Starting to generate " + cookieClass);
        Debug.FT.println("Starting " + threadCount + " threads to generate cookies");
        // The threads run independently with no stop condition.
        for (int i=0; i<threadCount;i++) {
            GeneratorThread genThread = new GeneratorThread();
            genThread.start();
        }

    }

    class GeneratorThread extends CRMThread {
        public void execute() {
            while (true) {
                if (msIdleTime>0) {
                    // Integer division gives each thread its share. For example, burstCount 10
                    // with 3 threads gives 3 each, so 9 per burst. Because createCookie also
                    // sleeps msFrequency, the burst itself is paced.
                    int count = burstCount/threadCount;
                    while (count-->0) {
                            createCookie();
                    }
                    Util.sleepMs(msIdleTime);
                } else {
                    createCookie();
                }
            }
        }
    }

    /**
     * Set by TestComponent.startInputGenerator so generated cookies flow into its processCookie.
     */
    private TestComponent owner = null;
    private TestComponent getTestOwner() {return owner;}
    public  void setTestOwner(TestComponent owner) {this.owner = owner;}
    /**
     * The class is looked up relative to com.soltedex.connect.server; returns null if it can't be
     * created.
     */
    private TestCookie getCookie() {
        // A fresh instance is created on every call, so each cookie keeps its own history.
        String classPrefix = "com.soltedex.connect.server";
        try {
            Class newClass = Class.forName(classPrefix + "." + cookieClass);
            Object newObject = newClass.newInstance();
            return (TestCookie)newObject;
        } catch (Exception ex) {
            String help = (ex instanceof IllegalAccessException) ?
                        "  Ensure class and constructor are public." : "";
            Debug.MO.println("cannot create instanceof class " + classPrefix + "." + cookieClass + "-" + ex + help);
            return null;
        }
    }

    /**
     * Stamps the cookie as created and hands it to the owner if one is set. It then sleeps, so
     * msFrequency spaces cookies per thread.
     */
    private void createCookie() {
        TestCookie cookie = getCookie();
        cookie.addStat("created");
        if (getTestOwner()!=null) {
            getTestOwner().processCookie(cookie);
        }
        Util.sleepMs(msFrequency);
    }

}
