/*
 * Db-package subclass of TQCustomerObject whose only constructor passes the TQ execution straight
 * through.
 */
package com.soltedex.connect.common.db;

import com.soltedex.connect.common.tq.TQCustomerObject;
import com.soltedex.connect.common.tq.TQExecution;

/**
 * TQCustomer
 */
public class TQCustomer extends TQCustomerObject
{
  public TQCustomer(TQExecution tqx)
  {
    super(tqx);
  }

}
