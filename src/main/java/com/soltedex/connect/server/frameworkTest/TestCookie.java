/*
 * Contract for test cookies: record a named stage, and report recorded stages.
 */
package com.soltedex.connect.server.frameworkTest;

public interface TestCookie {
    abstract public void addStat(String stage);
    abstract public void printStat();
}
