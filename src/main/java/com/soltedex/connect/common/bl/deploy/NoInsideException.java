package com.soltedex.connect.common.bl.deploy;

public class NoInsideException extends Exception {
    /**
     *  This exception indicates that there is no machine inside the firewall, 
     *  and is thrown from PolicyMaker.createPolicyIn().
     */
    private String msg = "There is no machine inside the firewall yet.";

    /**
     * Always returns the fixed text above, whatever was passed in.
     */
    public String getMessage() {
        return msg;
    }

}
