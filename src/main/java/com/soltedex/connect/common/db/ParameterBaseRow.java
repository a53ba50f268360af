/*
 * Typed accessors for a parameter row's type code, order and variable name. A company lookup goes
 * through the row's message.
 */
package com.soltedex.connect.common.db;

public abstract class ParameterBaseRow extends BaseFilterParameterRow
{
  public int getType()
  {
    return getInt("parameter_type_code");
  }
  public void setType(int type)
  {
    setInt("parameter_type_code", type);
  }

  public int getOrder()
  {
    return getInt("parameter_order");
  }
  public void setOrder(int order)
  {
    setInt("parameter_order", order);
  }

  public String getVariableName()
  {
    return getString("variable_name");
  }
  public void setVariableName(String name)
  {
    setString("variable_name", name);
  }

  public abstract long getMessageID();

  /**
   * Loads the message whose ID the subclass supplies, then returns the company ID of that
   * message's campaign.
   */
  public long getCompanyID()
  {
    MessageRow message = (MessageRow)MessageTable.getInstance().getRow(getMessageID());
    return message.getCampaign().getCompanyID();
  }
}
