/*
 * Singleton access to the ATTRIBUTE_VALUE_MASTER table, keyed by attribute ID. Lookups return
 * values sorted by VALUE_ORDER then ATTRIBUTE_VALUE, either for one attribute or for every
 * attribute of a company through a subquery on ATTRIBUTE_MASTER. New rows take the attribute's
 * user and ID, and deletions remove all values of one attribute.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

public class AttributeValueTable extends NormalDataTable {

  private static AttributeValueTable table = new AttributeValueTable();

  public static AttributeValueTable getInstance() {
    return table;
  }

  private AttributeValueTable() {
    super("ATTRIBUTE_VALUE_MASTER");
  }

   public VArray getRows(AttributeRow attribute) {
    DataSelect ds = new DataSelect("ATTRIBUTE_ID = ?");
    ds.setOrder("VALUE_ORDER, ATTRIBUTE_VALUE");
    ds.addParam(attribute.getID());
    return getRows(ds);
  }

  public DataRowArray getRows(CompanyRow company) {
    DataSelect ds = new DataSelect(
      "ATTRIBUTE_ID IN (SELECT ATTRIBUTE_ID FROM ATTRIBUTE_MASTER WHERE COMPANY_ID = ?)");
    ds.setOrder("VALUE_ORDER, ATTRIBUTE_VALUE");
    ds.addParam(company.getID());
    return getRows(ds);
  }

  public AttributeValueRow createRow(AttributeRow attribute) {
    AttributeValueRow row = (AttributeValueRow) createRow(attribute.getUser());
    row.setAttributeID(attribute.getID());
    return row;
  }

  public void deleteRows(AttributeRow attribute) {
    DataDeletion dd = new DataDeletion("ATTRIBUTE_ID = ?");
    dd.addParam(attribute.getID());
    deleteRows(dd);
  }
  
  public int deleteRows(AttributeRow attribute, TransactionManager tm) {
    DataDeletion dd = new DataDeletion("ATTRIBUTE_ID = ?");
    dd.addParam(attribute.getID());
    // With a null manager the deletion runs without one, like the one-argument overload, but the
    // count from deleteRows is returned.
    if(tm != null)
      dd.setTransactionManager(tm);
    return deleteRows(dd);
  }
}
