/*
 * One allowed value of an attribute, linked to it by attribute_id and ordered by value_order. The
 * string constants name content kinds; HTML and HTML_CONTENT_TYPE hold the same text, as do TEXT
 * and TEXT_CONTENT_TYPE.
 */
package com.soltedex.connect.common.db;

public class AttributeValueRow extends NormalDataRow
{
	public static final String HTML = "HTML";
	public static final String TEXT = "TEXT";

	public static final String HTML_CONTENT_TYPE = "HTML";
	public static final String TEXT_CONTENT_TYPE = "TEXT";
	public static final String SHORT_TEXT_CONTENT_TYPE = "SHORT TEXT";
    public static final String AOL_CONTENT_TYPE = "AOL";
	public static final String UNKNOWN_CONTENT_TYPE = "UNKNOWN";

    /**
     * No defaults are set. The attribute link, text and order are filled in by the creator, as
     * AttributeRow.addValue does.
     */
    protected void setRowDefaults() {}
    
    public String getValue()
    {
    	return getString("attribute_value");
    }

	public void setValue(String value)
    {
    	setString("attribute_value", value, false);
    }

	public long getAttributeID()
    {
    	return getLong("attribute_id");
    }

	public void setAttributeID(long id)
    {
    	setLong("attribute_id", id);
    }

	public int getOrder()
    {
    	return getInt("value_order");
    }

	public void setOrder(int order)
    {
    	setInt("value_order", order);
    }
}
