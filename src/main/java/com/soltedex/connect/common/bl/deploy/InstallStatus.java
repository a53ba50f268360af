package com.soltedex.connect.common.bl.deploy;

/**
 * One state of a machine's install; each implementation decides what Install and cancleInstall do
 * in that state.
 */
public interface InstallStatus {
    public int myStatus();

    public void Install();

    public void cancleInstall();

    public String myStatusName(); // let us display the error message there

}
