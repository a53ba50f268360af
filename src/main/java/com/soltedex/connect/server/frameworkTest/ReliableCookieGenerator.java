/*
 * Generator registered under the name ReliableCookie; the created class still comes from
 * setProperties.
 */
package com.soltedex.connect.server.frameworkTest;

public class ReliableCookieGenerator extends CookieGenerator {
    public ReliableCookieGenerator() {
        super("ReliableCookie");
    }
}
