/*
 * Holds one attribute definition and describes where its data is kept. An attribute is either a
 * column of CUSTOMER_MASTER or elsewhere, or rows of an external table picked out by an attribute
 * field and value. Getters for the external-table names trim what is stored, while setters store
 * text as given. Allowed values go through AttributeValueTable, and channel use is counted through
 * SendHandlerTable.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.lib.Debug;

public class AttributeRow extends CompanyDataRow
{
	private static final long serialVersionUID = 1L;

	/**
	 * Display codes stored in display_code and used as the defaults below.
	 */
	public static final int DISPLAY_EVERYWHERE = 0;
	public static final int SUPPRESS_FROM_FILTER = 1;
	public static final int SUPPRESS_FROM_DYNAMIC_CONTENT = 2;
    public static final int VALID = 1;

    /**
     * New rows start unbounded and shown everywhere.
     */
    protected void setRowDefaults()
	{
		setBounded(false);
		setDisplayCode(DISPLAY_EVERYWHERE);
    }

	/**
	 * Is this a column-per-attribute?
	 */
	public boolean isColumnPerAttribute()
	{
		// A row counts as column-per-attribute when both attribute field and attribute value are
		// unset, or when its table is CUSTOMER_MASTER. For example, table ORDERS with field KIND
		// and value X is row-per-attribute.
		return ((getString("ext_table_attr_field") == null &&
									getString("ext_table_attr_value") == null)
					   || getExtTable().equalsIgnoreCase("CUSTOMER_MASTER"));
	}

	/**
	 * Is this a row-per-attribute? (inverse of column-per-attribute)
	 */
	public boolean isRowPerAttribute()
	{
		return !isColumnPerAttribute();
	}

	/**
	 * Is this a Customer_Master attribute?
	 */
	public boolean isCustomerMasterAttribute()
	{
		// Null-safe, and the trim in getExtTable lets a padded " customer_master " still match.
		return getExtTable() != null
					 && getExtTable().equalsIgnoreCase("CUSTOMER_MASTER");
	}

	@Deprecated
	public String getColumnName()
	{
		return getString("column_name");
	}

	@Deprecated
	public void setColumnName(String column)
	{
		setString("column_name", column, false);
	}

    public int getDataType()
    {
        return getInt("data_type_code");
    }

    public void setDataType(int type)
    {
        setInt("data_type_code", type);
    }

    public String getDataTypeName()
    {
        // Turns the numeric data type code into its name through the shared CodeTable.
        return CodeTable.getInstance().decode("data_type_code", getDataType());
    }

    public boolean isBounded()
    {
        return getIndicator("bounded_ind");
    }

    public void setBounded(boolean flag)
    {
        setIndicator("bounded_ind", flag);
    }

    public VArray getValues()
    {
        return AttributeValueTable.getInstance().getRows(this);
    }

    public AttributeValueRow addValue(String value)
    {
        // A value added without an order gets order 0.
        return addValue(value, 0);
    }

    public AttributeValueRow addValue(String value, int order)
    {
        // The new value row is created from this attribute, then its text and order are set.
        AttributeValueRow row = AttributeValueTable.getInstance().createRow(this);
        row.setValue(value);
        row.setOrder(order);
        return row;
    }

	public int getDisplayCode()
	{
		return getInt("display_code");
	}

	public void setDisplayCode(int type)
	{
		setInt("display_code", type);
	}

	public String getDisplayCodeName()
	{
		// Decodes through this row's own decode helper, unlike getDataTypeName, which calls
		// CodeTable directly.
		return decode("display_code");
	}

	public boolean isUnique()
	{
		// Uniqueness is fixed at true.
		return true;
	}

	public void setUnique(boolean flag)
	{
		// Passing false fails the assertion, and nothing is ever stored.
		Debug.kcassert(flag, "An attribute must be unique");
	}

	public String getExtTable()
	{
		// null stays null; any other value has surrounding whitespace removed. The other ext-table
		// getters follow the same pattern.
		String result = getString("ext_table");
		if (result != null)
			result = result.trim();
		return result;
	}

	public void setExtTable(String table)
	{
		setString("ext_table", table, false);
	}

	public String getExtTableValueField()
	{
		String result = getString("ext_table_value_field");
		if (result != null)
			result = result.trim();
		return result;
	}

	public void setExtTableValueField(String field)
	{
		setString("ext_table_value_field", field, false);
	}

	public String getExtTableJoinField()
	{
		String result = getString("ext_table_join_field");
		if (result != null)
			result = result.trim();
		return result;
	}

	public void setExtTableJoinField(String field)
	{
		setString("ext_table_join_field", field, false);
	}

	public String getExtCustJoinField()
	{
		String result = getString("ext_cust_join_field");
		if (result != null)
			result = result.trim();
		return result;
	}

	public void setExtCustJoinField(String field)
	{
		setString("ext_cust_join_field", field, false);
	}

	public String getExtTableAttrField()
	{
		String result = getString("ext_table_attr_field");
		if (result != null)
			result = result.trim();
		return result;
	}

	public void setExtTableAttrField(String field)
	{
		setString("ext_table_attr_field", field, false);
	}

	public String getExtTableAttrValue()
	{
		String result = getString("ext_table_attr_value");
		if (result != null)
			result = result.trim();
		return result;
	}

	public void setExtTableAttrValue(String field)
	{
		setString("ext_table_attr_value", field, false);
	}

    /**
    * Whether any channel uses this attribute as its address.
    * @return true if at least one channel uses this as its address.
    */
	public boolean isChannelAddress() {
 		// True when SendHandlerTable counts at least one handler using this attribute's ID.
 		return SendHandlerTable.getInstance().getCountByAttribute(getID()) > 0;
 	}
}
