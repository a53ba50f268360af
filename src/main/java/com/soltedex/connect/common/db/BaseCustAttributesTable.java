package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

/*
 * The root table for attributes per customer.
 * Currently two sub classes:
 * 1) ColumnPerCustAttributesTable for dynamic table with
 *    one column per attribute.
 * 2) RowPerCustAttributesTable for cust_attributes table with
 *    one row per attribute.
 */
public abstract class BaseCustAttributesTable extends NormalDataTable {

  private static final long serialVersionUID = 1L;

  // Default constructor for BaseCustAttributesTable
  private BaseCustAttributesTable() {
    super("CUST_ATTRIBUTES");
  }

  // Constructor for BaseCustAttributesTable
  public BaseCustAttributesTable(String tableName) {
    super(tableName);
  }

  // Top level getInstance(); picks the table type that stores the given attribute.
  public static BaseCustAttributesTable getInstance(AttributeRow attribute) {
    if(attribute.isRowPerAttribute())
      return RowPerCustAttributesTable.getInstance(attribute);
    return ColumnPerCustAttributesTable.getInstance(attribute);
  }

  /*
   *  All sub-classes should implement the following:
   *    getRow(CustomerRow customer, AttributeRow attribute)
   *    getRow(TransactionManager tm, CustomerRow customer, AttributeRow attribute)
   *    getRow(long customerID, AttributeRow attribute)
   *    createRow(CustomerRow customer, AttributeRow attribute)
   */
  public abstract BaseCustAttributesRow getRow(CustomerRow customer, AttributeRow attribute);

  public abstract BaseCustAttributesRow getRow(TransactionManager tm, CustomerRow customer, AttributeRow attribute);

  public abstract BaseCustAttributesRow getRow(long customerID, AttributeRow attribute);

  public abstract BaseCustAttributesRow createRow(CustomerRow customer, AttributeRow attribute);
  
  public abstract BaseCustAttributesRow setAttribute(CustomerRow customer, AttributeRow attribute, String value);

  /**
   * Get all rows with the same attribute value for a given attribute.
   * @param attributeValue The value to match.
   * @param attribute The attribute whose value column is searched.
   * @return Returns a VArray of all rows with the same attribute value.
   */
  public VArray getRowsByValue(String attributeValue, AttributeRow attribute) {
    VArray rows, rowsToReturn;
    // The column name comes from the attribute definition and is put into the SQL text; only the
    // value is bound as a parameter.
    DataSelect ds = new DataSelect(attribute.getExtTableValueField() + " = ?");
    ds.addParam(attributeValue);
    rows = getRows(ds);
    rowsToReturn = new VArray();

    // Each row is tagged with its attribute so callers can interpret the value without another
    // lookup.
    for (int i=0; i<rows.size(); i++)
    {
      BaseCustAttributesRow custAttrRow = (BaseCustAttributesRow)rows.elementAt(i);
      custAttrRow.setAttribute(attribute);
      rowsToReturn.addElement(custAttrRow);
    }

    return rowsToReturn;
  }

}
