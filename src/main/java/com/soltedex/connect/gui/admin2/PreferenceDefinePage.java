/*
 * Edit form for one preference that reuses its superclass's attribute form and adds a unique flag.
 * The object is the navigator's selection and must be a Preference, or the constructor's cast
 * throws ClassCastException.
 */
package com.soltedex.connect.gui.admin2;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.admin.Attribute;
import com.soltedex.connect.common.bl.admin.Preference;
import com.soltedex.connect.gui.lib.OKCancelPage;

import javax.servlet.http.HttpServletRequest;

public class PreferenceDefinePage extends AttributeDefinePage implements OKCancelPage
{
  Attribute attribute = null;

  public static final String P_ENABLED   = "enabled";
  private VArray temp = null;

  public PreferenceDefinePage(AdminNavigator nav, HttpServletRequest request)
  {
    super(nav,request);
    this.attribute = (Preference) nav.getSelectedObject();
    setObject(attribute);
  }

  /**
   * Copies the form into the preference: the trimmed name, the data type from the select field,
   * bounded values only when the bounded box is set, and the unique flag from the enabled
   * parameter.
   */
  protected void setValues()
  throws BusinessObjectException
  {
    attribute.setName(getStringParam("name").trim());
    attribute.setDataType(getIntParam("select"));
    if (getBoolParam("bounded")) {
       temp = getBoundedEntryValue();
       attribute.setBoundedValues(temp);       
    } else {
    	attribute.setNonBoundedValues();
    }
    
    ((Preference) attribute).setUnique(getBoolParam(P_ENABLED));
  }

  /**
   * Renders the unique control under P_ENABLED, the parameter setValues reads back, checked when
   * the preference is already unique.
   */
  public String getHtmlUnique ()
  {
    boolean checked = ((Preference)attribute).isUnique();
    return getHtmlNameValue(P_ENABLED, 1, checked, false);
  }


}
