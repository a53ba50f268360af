package com.soltedex.connect.common.bl.deploy;

public class NoOutsideException extends Exception {
    /**
     *  This exception indicates that there is no machine outside the firewall,
     *  and is thrown from PolicyMaker.createPolicyOut().
     */
    private String msg = "There is no machine outside the firewall yet.";

    /**
     * Always returns the fixed text above, whatever was passed in.
     */
    public String getMessage() {
        return msg;
    }

}
