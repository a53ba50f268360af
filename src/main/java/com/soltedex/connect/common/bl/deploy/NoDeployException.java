package com.soltedex.connect.common.bl.deploy;

/**
 * This Exception is thrown if there is no deployment.
 */

public class NoDeployException extends Exception {

    /**
     * Fixed text; getMessage always returns this string.
     */
    private String msg = "There is no deployment yet.";

    public String getMessage() {
        return msg;
    }

}
