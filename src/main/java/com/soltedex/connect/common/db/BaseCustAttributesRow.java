package com.soltedex.connect.common.db;

import java.util.Date;

/*
 * The root row of attributes per customer.
 * Currently two sub classes:
 * 1) ColumnPerCustAttributesRow for dynamic table with
 *    one column per attribute.
 * 2) RowPerCustAttributesRow for cust_attributes table with
 *    one row per attribute.
 */
public abstract class BaseCustAttributesRow extends NormalDataRow {

  private static final long serialVersionUID = 1L;
  private AttributeRow attribute;

  public abstract long getCustomerID();

  public abstract void setCustomerID(long customerID);

  public abstract long getAttributeID();

  public abstract String getValue();

  public abstract void setValue(String value);

  /**
   * Dates are stored as their epoch milliseconds in text, for example 1000 ms becomes "1000"; a
   * null date throws NullPointerException.
   */
  public void setValue(Date value) {
    setValue(Long.toString(value.getTime()));
  }

  public void setAttributeID(long id) {
    setLong("attribute_id", id);
  }

  /**
   * The attribute is kept only in memory on this object and is not written as a column.
   */
  public void setAttribute(AttributeRow attribute) {
    this.attribute = attribute;
  }

  public AttributeRow getAttribute() {
    return this.attribute;
  }

}
