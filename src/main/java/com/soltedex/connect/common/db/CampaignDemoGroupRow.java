/*
 * Links a campaign ID to an attribute ID and caches the attribute definition, loading it on first
 * access and dropping it whenever a different attribute ID is set.
 */
package com.soltedex.connect.common.db;

public final class CampaignDemoGroupRow extends NormalDataRow {

  private AttributeRow attributeRow = null;

   /**
   * Set the row default if it has one.
   */
  protected void setRowDefaults() {
  }
  
  /** Campaign ID. */
  public long getCampaignID() {
    return getLong("campaign_id");
  }

  /** Campaign ID. */
  public void setCampaignID(long id) {
    setLong("campaign_id", id);
  }
  /** Attribute ID. */
   public long getAttributeID() {
    return getLong("attribute_id");
  }
 
  /** Attribute ID. */
  public void setAttributeID(long id) {
    setLong("attribute_id", id);
     // Keeps the cache in step with the ID: setting 5 while attribute 7 is cached clears it, so
     // the next getAttribute loads attribute 5.
     if(attributeRow != null && attributeRow.getID() != id) {
      attributeRow = null;
    }
  }

  public AttributeRow getAttribute() {
    if(attributeRow == null) {
      attributeRow = (AttributeRow) AttributeTable.getInstance().getRow(getAttributeID());
    }
    return attributeRow;
  }

  public void setAttribute(AttributeRow attribute) {
    this.attributeRow = attribute;
    setAttributeID(attributeRow.getID());
  }

}
