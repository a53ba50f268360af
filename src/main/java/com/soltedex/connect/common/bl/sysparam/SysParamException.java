/*
 * Exception for sysparam errors; the message goes straight to BadValueException.
 */
package com.soltedex.connect.common.bl.sysparam;

import com.soltedex.connect.common.bl.BadValueException;

public class SysParamException extends BadValueException {

  public SysParamException(String msg) {super(msg);}


}
