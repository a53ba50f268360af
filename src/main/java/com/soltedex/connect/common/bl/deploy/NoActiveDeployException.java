package com.soltedex.connect.common.bl.deploy;

/**
 * This Exception is thrown if there is no active deploy.
 */

public class NoActiveDeployException extends Exception {
    /**
     * Fixed text; getMessage ignores any constructor message.
     */
    private String msg = "There is no active Deployment.";

    public String getMessage() {
        return msg;
    }

}
