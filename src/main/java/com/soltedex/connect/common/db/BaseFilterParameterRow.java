/*
 * Stores one targeting-query filter as a row that names the table, value column, optional ID
 * column and value, and join fields the filter reads from. Setting an attribute, preference or
 * event parameter fills those columns from its definition and caches the definition object. When
 * the cache is empty, the getters rebuild the definition from the stored ID column value.
 * Subclasses supply the type column and the company ID used to resolve old filters by column name.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.Numbers;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.lib.Debug;

/**
 * A single filter in a targeting query.
 */
public abstract class BaseFilterParameterRow extends MasterDataRow {

  private static final long serialVersionUID = 1L;

  /**
   * Cached definitions, filled by the matching setter or loaded on first use by the matching
   * getter.
   */
  protected AttributeRow attributeRow = null;
  protected PreferenceRow preferenceRow = null;
  protected EventDetailRow parameterRow = null;
  protected VArray valueRows = null;

  /** 
   * Set default values. type = 1 (attribute)
   */
  protected void setRowDefaults() {
    setType(ATTRIBUTE);
  }

  public abstract int getType();

  public abstract void setType(int type);

  public String getTypeName() {
    // Maps the numeric type to its display name through the filter_type_code codes of
    // TARGETING_QUERY_FILTER.
    return  CodeTable.getInstance().decode("TARGETING_QUERY_FILTER", "filter_type_code", getType());
  }
  
  public String getTableName() {
    return getString("table_name");
  }
  public void setTableName(String table) {
    setString("table_name", table, false);
  }

  public String getColumnName() {
    return getString("column_name");
  }

  public void setColumnName(String column) {
    setString("column_name", column, false);
  }

  public String getIDColumnName() {
    return getString("id_column");
  }
  public void setIDColumnName(String column) {
    setString("id_column", column, false);
  }

  public String getIDColumnValue() {
    return getString("id_column_value");
  }
  public void setIDColumnValue(String value) {
    setString("id_column_value", value, false);
  }
  public void setIDColumnValue(long id) {
    setIDColumnValue(Long.toString(id));
  }
  
  
  public String getExtTableJoinField() {
  	// Trims surrounding whitespace from the stored value; a null column stays null.
  	String result = getString("ext_table_join_field");
  	if(result != null) {
  		result = result.trim();
  	}
  	return result;
  }
  public void setExtTableJoinField(String value) {
    setString("ext_table_join_field", value, false);
  }

  public String getExtCustJoinField() {
  	String result = getString("ext_cust_join_field");
  	if(result != null) {
  		result = result.trim();
  	}
  	return result;
  }
  public void setExtCustJoinField(String value) {
    setString("ext_cust_join_field", value, false);
  }
  
  

  /** Get the attribute definition for this filter. */
  public AttributeRow getAttribute() {
    Debug.kcassert(getType() == ATTRIBUTE);
    String colName = getColumnName();
    // Preference filters are stored with the attribute type and the column preference_value, so
    // they resolve through the preference table instead.
    if(colName != null && colName.equals("preference_value")) {
      return getPreference();
    }
    if(attributeRow == null) {
      // Newer filters hold the attribute ID in the ID column; -1, the default given to
      // Numbers.getLong, marks a filter without one.
      long attrID = Numbers.getLong(getIDColumnValue(), -1);
      if(attrID == -1) {
        // This is an old style attribute that we need to find by column name.
        String columnName = getColumnName();
        if(columnName != null) {
          // Older filters are matched by company and stored column name; with no column name the
          // cache stays null and the lookup is repeated on the next call.
          attributeRow = AttributeTable.getInstance().getRowByColumn(getCompanyID(), columnName);
        }
      } else {
        attributeRow = (AttributeRow) AttributeTable.getInstance().getRow(attrID);
      }
    }
    return attributeRow;
  }

  public abstract long getCompanyID();
  
  /** Set the attribute for this filter. */
  public void setAttribute(AttributeRow attribute) {
    // A preference is passed in as an attribute, so it is stored with the preference layout rather
    // than the attribute's own table fields.
    if(attribute instanceof PreferenceRow) {
      setPreference((PreferenceRow)attribute);
      return;
    }
    this.attributeRow = attribute;
    setType(ATTRIBUTE);
    setTableName(attribute.getExtTable());
    setColumnName(attribute.getExtTableValueField());
    // Parameter-based rows keep their existing join fields; only other filters copy them from the
    // attribute.
    if(!(this instanceof ParameterBaseRow)) {
    	setExtTableJoinField(attribute.getExtTableJoinField());
    	setExtCustJoinField(attribute.getExtCustJoinField());
    }
    
    // The following fields are saved off for rowPerAttribute tables (e.g., cust_attributes).
    if(attribute.isRowPerAttribute()) {
      // Row-per-attribute tables hold many attributes in one table, so the filter also records
      // which ID column and value select this attribute.
      setIDColumnName(attribute.getExtTableAttrField());
      setIDColumnValue(attribute.getExtTableAttrValue());
    } else {
      // Null out id stuff for column per attribute, since we don't need it.
      setIDColumnName(null);
      setIDColumnValue(null);
    }
  }

  /** Set the event parameter for this filter. */
  public void setEventParameter(EventDetailRow parameter) {
    // Event parameters always read CUST_EVENT_DETAIL.PARAMETER_VALUE, selected by
    // EVENT_PARAMETER_ID and joined on CUSTOMER_ID; for parameter ID 12 the ID column value is
    // stored as the text 12.
    this.parameterRow = parameter;
    setType(EVENT_PARAMETER);
    setTableName("CUST_EVENT_DETAIL");
    setColumnName("PARAMETER_VALUE");
    setIDColumnName("EVENT_PARAMETER_ID");
    setIDColumnValue(Long.toString(parameter.getEventParameterID()));
    setExtTableJoinField("CUSTOMER_ID");
    setExtCustJoinField("CUSTOMER_ID");
  }
  
  /** Get the event parameter definition for this filter. */
  public EventDetailRow getEventParameter() {
    Debug.kcassert(getType() == EVENT_PARAMETER);
    // Loads once from the ID stored by setEventParameter and reuses the result on later calls.
    if(parameterRow == null) {
      long eventParameterID = Numbers.getLong(getIDColumnValue(), -1);
      parameterRow = (EventDetailRow) EventDetailTable.getInstance().getRow(eventParameterID);
    }
    return parameterRow;
  }
  
  // Attribute Types
  public static final int ATTRIBUTE = 1;
  public static final int RECENCY = 2;
  public static final int FREQUENCY_MESSAGE = 3;
  public static final int FREQUENCY_CONVERSION = 4;
  public static final int MONETARY = 5;
  public static final int FOLLOWUP = 6;
  public static final int EVENT_PARAMETER = 7;
  /**
   * These groups reuse the same small numbers as the filter types above, so a value has meaning
   * only together with the field it is read from.
   */
  public static final int DEMOGRAPHICS = 1;
  public static final int PREFERENCES = 2;
  public static final int BEHAVIOR = 3;
  public static final int BEHAVIOR_MESSAGE_SENT = 31;
  public static final int BEHAVIOR_LINK_CLICKED = 32;
  public static final int BEHAVIOR_LINK_SENT = 33;
  public static final int BEHAVIOR_CONVERSION = 34;
  public static final int BEHAVIOR_EMAIL_REPLY = 35;
  public static final int BEHAVIOR_NUMBER_OF_CONVERSIONS = 36;
  public static final int BEHAVIOR_NUMBER_OF_MESG_LINK = 37;
  public static final int BEHAVIOR_NUMBER_OF_REPLY = 38; 
  public static final int BEHAVIOR_MONETARY = 39;  
  public static final int LINKS_CLICKED = 4;
  public static final int OFFERS_CONVERTED = 5;
  public static final int REPLIES_RECEIVED = 6;
  public static final int FTYPE_ATTRIBUTE = 1;
  public static final int FTYPE_RECENCY = 2;
  public static final int FTYPE_FREQUENCY = 4;
  public static final int FTYPE_MONETARY = 5;
  public static final int FTYPE_EVENT_PARAMTER = 7;
  

  public void setPreference(PreferenceRow preference) {
    this.preferenceRow = preference;
    setType(ATTRIBUTE);
    setTableName("CUST_PREFERENCES");
    setColumnName("preference_value");
    setIDColumnName("preference_id");
    // Preferences share the attribute type; the preference_value column name is what getAttribute
    // checks to tell them apart.
    setIDColumnValue(preference.getID());
  }

  /** Get the preference definition for this filter. */
  public PreferenceRow getPreference() {
    Debug.kcassert(getType() == ATTRIBUTE);
    // Loaded on first use from the preference ID saved in the ID column.
    if(preferenceRow == null) {
      long prefID = Numbers.getLong(getIDColumnValue(), -1);
      preferenceRow = (PreferenceRow) PreferenceTable.getInstance().getRow(prefID);
    }
    return preferenceRow;
  }

  
}
