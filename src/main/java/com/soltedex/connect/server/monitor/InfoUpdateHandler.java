package com.soltedex.connect.server.monitor;

/**
 * Implemented by information updates propagated by the monitoring process;
 * the update is carried out by executing the handle method.
 */
public interface InfoUpdateHandler {

  /**
   * Runs the update on the process that receives it.
   */
  public void handle();

}
