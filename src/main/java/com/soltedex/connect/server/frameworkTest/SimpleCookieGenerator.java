/*
 * Generator registered under the name SimpleCookie; the created class comes from properties.
 */
package com.soltedex.connect.server.frameworkTest;

public class SimpleCookieGenerator extends CookieGenerator {
    public SimpleCookieGenerator() {
        super("SimpleCookie");
    }
}
