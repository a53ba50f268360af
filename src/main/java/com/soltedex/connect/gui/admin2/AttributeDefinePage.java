/*
 * Edits one Attribute, taken from the navigator's selected object, through a define page with OK
 * and Cancel. setValues copies the form into the attribute: the trimmed name, the data type (only
 * for row-per-attribute or new attributes), the bounded value list parsed one entry per line, and,
 * except on PreferenceDefinePage, the external-table metadata, taken from the form when the modify
 * box is "1" and from fixed defaults for a new attribute row. The HTML getters render the current
 * state; for new attributes the metadata getters show the same defaults setValues writes, and the
 * bounded-values area shows what was last parsed in preference to the stored list.
 */
package com.soltedex.connect.gui.admin2;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.admin.Attribute;
import com.soltedex.connect.common.db.HashCode;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.html.HashSelect;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.OKCancelPage;

import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

public class AttributeDefinePage extends NewJspPage implements OKCancelPage {
  // instance variables
  protected Attribute attribute=null;
  // input names
  public static final String P_BOUNDED             = "bounded";
  public static final String P_SELECT              = "select";
  public static final String P_VALUE               = "valu1e";
  // meta data table fields
  public static final String P_EXT_TABLE           = "extTable";
  public static final String P_EXT_TABLE_VALUE_FIELD = "extTableValueField";
  public static final String P_EXT_TABLE_JOIN_FIELD  = "extTableJoinField";
  public static final String P_EXT_CUST_JOIN_FIELD   = "extCustJoinField";
  public static final String P_EXT_TABLE_ATTR_FIELD  = "extTableAttrField";
  public static final String P_EXT_TABLE_ATTR_VALUE  = "extTableAttrValue";
  public static final String P_SELECT_TYPE         = "selectType";
  public static final String P_MODIFY_METADATA     = "modifyMetadata";

  /**
   * Bounded values parsed by the last setValues call; null until then, and while null
   * getHtmlBoundedValues falls back to the attribute's stored values.
   */
  private VArray temp = null;

  // constructor
  public AttributeDefinePage(AdminNavigator nav, HttpServletRequest request) {
    super(nav, request);
    // The page edits the navigator's selected object in place and registers it with setObject.
    attribute=(Attribute)nav.getSelectedObject();
    setObject(attribute);
  }

  // set values
  @Override
  protected void setValues() throws BusinessObjectException {
    // name
    attribute.setName(getStringParam("name").trim());
    // data type
    // Column Per Attribute attributes cannot be modified
    if (attribute.isRowPerAttribute() || attribute.isNewAttrib()) {
      attribute.setDataType(getIntParam(P_SELECT));
    }
    //nonstandard list of bounded values
    if (getBoolParam(P_BOUNDED)) {
      // Keeps the parsed list in temp as well as on the attribute, so the text area re-renders
      // exactly what was submitted.
      temp = getBoundedEntryValue();
      attribute.setBoundedValues(temp);
    }
    else {
      attribute.setNonBoundedValues();
    }
    
    // Preference pages subclass this page but skip the external-table metadata block.
    if (!(this instanceof PreferenceDefinePage)) {
        //meta data
        if(getStringParam(P_MODIFY_METADATA).equals("1")){//user check the check box
      	   attribute.getAttributeRow().setExtTable(getStringParam(P_EXT_TABLE));
           attribute.getAttributeRow().setExtTableValueField(getStringParam(P_EXT_TABLE_VALUE_FIELD));
           attribute.getAttributeRow().setExtTableJoinField(getStringParam(P_EXT_TABLE_JOIN_FIELD));
           attribute.getAttributeRow().setExtCustJoinField(getStringParam(P_EXT_CUST_JOIN_FIELD));
           //based on select type, user may edit meta data manually
           if (getStringParam(P_SELECT_TYPE).equals("1")){//TableName/AttrName/AttrId
              attribute.getAttributeRow().setExtTableAttrField(getStringParam(P_EXT_TABLE_ATTR_FIELD));
              attribute.getAttributeRow().setExtTableAttrValue(getStringParam(P_EXT_TABLE_ATTR_VALUE));
           }
        }else if(attribute.getAttributeRow().isNew()){//user left the check box unchecked
      	   attribute.getAttributeRow().setExtTable("CUST_ATTRIBUTES");
           attribute.getAttributeRow().setExtTableValueField("ATTRIBUTE_VALUE");
    	   attribute.getAttributeRow().setExtTableJoinField("CUSTOMER_ID");
           attribute.getAttributeRow().setExtCustJoinField("CUSTOMER_ID");
           attribute.getAttributeRow().setExtTableAttrField("ATTRIBUTE_ID");
           attribute.getAttributeRow().setExtTableAttrValue(Long.toString(attribute.getID()));
        }
    }//if instance of
    
  }

  // HTML getters

  public boolean isBoundedCheck() {
    return attribute.isBounded();
  }

  public String getHtmlAttributeName() {
    return getHtmlNameValue("name", attribute.getName());
  }
  // If defaultB is set, the radio buttons are initialized from defaultChecked
  // instead of the attribute's bounded state.
  public String getHtmlBounded(boolean defaultB, boolean defaultChecked) {
    // radio id of 1 means TRUE
    // radio id of 2 means FALSE
    boolean checked = false;
    // Each call renders one radio: value 1 (bounded) when defaultChecked is true, else value 2.
    // With defaultB false it is checked when it matches the attribute, e.g. bounded attribute and
    // defaultChecked false gives radio 2 unchecked.
    boolean disabled = attribute.isReadOnly();
    disabled = false;
    if (defaultB) {
      checked=defaultChecked;
      if (defaultChecked)
        return getHtmlNameValue(P_BOUNDED, 1L, checked, disabled);
      else
        return getHtmlNameValue(P_BOUNDED, 2L, checked, disabled);
    }
    else {
      checked=attribute.isBounded();
      if (checked) { // yes, it is bounded
        if (defaultChecked)
          return getHtmlNameValue(P_BOUNDED, 1L, true, disabled);
        else
          return getHtmlNameValue(P_BOUNDED, 2L, false, disabled);
      }
      else { // no, it is not bounded
        if (defaultChecked)
          return getHtmlNameValue(P_BOUNDED, 1L, false, disabled);
        else
          return getHtmlNameValue(P_BOUNDED, 2L, true, disabled);
      }
    }
  }

  public String getHtmlDataTypeValues() {
    // Lists every data_type_code entry and preselects the attribute's current data type.
    Hashtable t = (new HashCode("data_type_code"));
    HashSelect select = new HashSelect(t);
    select.allElements();
    select.setSelectedValue(attribute.getDataType());
    return select.getHTML();
  }

  public String getHtmlBoundedValues() {
    VArray array=null;
    String s=null;

    // Prefers temp so values parsed in this request win over the stored ones.
    if (temp==null)
      array=attribute.getBoundedValues();
    else
      array=temp;

    // Joins entries with "\n", e.g. [red, blue] becomes "red\nblue"; an empty or null list gives
    // "".
    if (array!=null)
      for (int i=0; i<array.size(); i++) {
        if (s==null)
          s=array.elementAt(i).toString();
        else
          s=s+"\n"+array.elementAt(i).toString();
      }

    return ((s!=null) ? s : "");
  }

  // split the entered bounded values into one entry per line,
  // skipping empty lines
  public VArray getBoundedEntryValue() {
    VArray arrayValues = new VArray();
    String stringVal = "";
    if (getStringParam(P_VALUE) != "") {
    	stringVal = getStringParam(P_VALUE).trim();

    	// Splitting on both \n and \r means a CRLF pair yields no empty token, e.g.
    	// "red\r\n\r\nblue" gives [red, blue]; trim only strips the ends of the whole text, not
    	// each line.
    	StringTokenizer values = new StringTokenizer(stringVal,"\n\r");
    	while(values.hasMoreTokens()) {
    		arrayValues.addElement( values.nextToken() );
    	}
    }
    return arrayValues;
  }
  
  public String getHtmlExtTable(){
  	// New attributes show the same default setValues writes for a new row when the metadata box is
  	// unchecked; existing ones show their stored value.
  	String value;
  	if (attribute.isNewAttrib())
  		value = "CUST_ATTRIBUTES";
  	else value = attribute.getExtTable();
    return getHtmlNameValue(P_EXT_TABLE, value, true);
  }

  public String getHtmlExtTableValueField(){
  	String value;
  	if (attribute.isNewAttrib())
  		value = "ATTRIBUTE_VALUE";
  	else value = attribute.getExtTableValueField();
    return getHtmlNameValue(P_EXT_TABLE_VALUE_FIELD, value, true);
  }

  public String getHtmlExtTableJoinField(){
  	String value;
  	if (attribute.isNewAttrib())
  		value = "CUSTOMER_ID";
  	else value = attribute.getExtTableJoinField();
    return getHtmlNameValue(P_EXT_TABLE_JOIN_FIELD, value, true);
  }

  public String getHtmlExtCustJoinField(){
  	String value;
  	if (attribute.isNewAttrib())
  		value = "CUSTOMER_ID";
  	else value = attribute.getExtCustJoinField();
    return getHtmlNameValue(P_EXT_CUST_JOIN_FIELD, value, true);
  }

  public String getHtmlExtTableAttrField(){
  	String value;
  	if (attribute.isNewAttrib())
  		value = "ATTRIBUTE_ID";
  	else value = attribute.getExtTableAttrField();
    return getHtmlNameValue(P_EXT_TABLE_ATTR_FIELD, value, true);
  }

  /**
   * For a new attribute the default attribute value is its own ID as a decimal string.
   */
  public String getHtmlExtTableAttrValue(){
  	String value;
  	if (attribute.isNewAttrib())
  		value = Long.toString(attribute.getID());
  	else value = attribute.getExtTableAttrValue();
    return getHtmlNameValue(P_EXT_TABLE_ATTR_VALUE, value, true);
  }
  
  public String getHtmlAttributeTypeValues() {
    String columnPerAttribute = I18n.get("admin.attribute.type.column", loc);
    String rowPerAttribute = I18n.get("admin.attribute.type.row", loc);

    Hashtable t = (new HashCode("attribute_type"));
    HashSelect select = new HashSelect(t);

    // select an item from the list if
    // - the attribute is of type COLUMN and is not new
    // - the attribute is of type ROW and is not new
    // otherwise add all items to the list for new attributes
    // (1 = row per attribute, 2 = column per attribute)
    if (attribute.isColumnPerAttribute() && ! attribute.isNewAttrib()) {
      select.addElement(columnPerAttribute, 2);
    } else if (attribute.isRowPerAttribute() && ! attribute.isNewAttrib()) {
      select.addElement(rowPerAttribute, 1);
    } else {
      select.addElement(rowPerAttribute, 1);
      select.addElement(columnPerAttribute, 2);
    }
    return select.getHTML();
  }
}
