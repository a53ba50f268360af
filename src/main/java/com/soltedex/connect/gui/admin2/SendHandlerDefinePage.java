package com.soltedex.connect.gui.admin2;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.admin.SendHandler;
import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.AttributeTable;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.SendHandlerRow;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.common.sysparam.sys.InstallHome;
import com.soltedex.connect.gui.html.HtmlSelect;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.OKCancelPage;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

/**
* Provides support for a define page.
* This will let the user define a send handler.  The name, class name and jar name
* are all mandatory and will cause the save to fail if not defined.
*/
public class SendHandlerDefinePage extends NewJspPage implements OKCancelPage
{
  /**
   * sendHandler is the selected business object; sendHandlerRow is its row, and the getters and
   * setters below read and write it directly.
   */
  protected SendHandler sendHandler = null;
  protected SendHandlerRow sendHandlerRow = null;
  
  public static final String P_CLASSNAME = "classname";
  public static final String P_JARNAME = "jarname";
  public static final String P_CHECK_MAIL_HANDLER_IND = "checked";
  public static final String JAR_SEPARATOR = ";";
  public static final String P_PROPS = "props";
  public static final String P_SERVLETCLASSNAME = "servletclassname";
  public static final String P_SERVLETCONTEXT = "servletcontext";
  public static final String P_CHANNELADDRESSATTRIBUTE = "channeladdress";
  
  public SendHandlerDefinePage(AdminNavigator nav, HttpServletRequest request)
  {
    super( nav, request );
    sendHandler = (SendHandler)nav.getSelectedObject();
    sendHandlerRow = sendHandler.getSendHandlerRow();
    setObject( sendHandler );
  }
  
  /**
  * gets the SendHandlerName HTML
  */
  public String getHtmlSendHandlerName()
  {
    return getHtmlNameValue("name", sendHandlerRow.getName());
  }
  
  /**
  * gets the classname name HTML
  */
  public String getHtmlClassName()
  {
    return getHtmlNameValue(P_CLASSNAME, sendHandlerRow.getClassName());
  }
 
  /**
  * gets the jar name html
  */
  public String getHtmlJarName()
  {
    return getHtmlNameValue(P_JARNAME, sendHandlerRow.getJarName());
  }
  
  /**
  * gets the servlet class name
  */
  public String getHtmlServletClassName()
  {
    return getHtmlNameValue(P_SERVLETCLASSNAME, sendHandlerRow.getServletClassName());
  }
  
  /**
  * gets the servlet context setting
  */
  public String getHtmlServletContext()
  {
    return getHtmlNameValue(P_SERVLETCONTEXT, sendHandlerRow.getServletContext());
  }
   
  public String getHtmlProps()
  {
    return getHtmlNameValue(P_PROPS, sendHandlerRow.getProps());
  }
  
  /**
  * sets the values of the submission time
  */
  protected void setValues() throws BusinessObjectException
  {
      // Order matters: index 0 is the name, 1 the class name, 2 the jar list, and validateJarNames
      // reads index 2.
      String [] values = {trimStringParameter( getStringParam( "name" )),
                          trimStringParameter( getStringParam( P_CLASSNAME )),
                          trimStringParameter( getStringParam( P_JARNAME ))};
    sendHandlerRow.setName(values[0]);
    sendHandlerRow.setClassName(values[1]);
    sendHandlerRow.setJarName(values[2]);
    sendHandlerRow.setServletClassName(trimStringParameter(getStringParam(P_SERVLETCLASSNAME)));
    sendHandlerRow.setServletContext(trimStringParameter(getStringParam(P_SERVLETCONTEXT)));
    // 0 stands for the "None" entry in getHtmlAttributesList.
    sendHandlerRow.setAddressAttributeID(getIntParam(P_CHANNELADDRESSATTRIBUTE));
    // we need to verify that the required fields are filled in
    validateNames(values); // if mandatory fields are blank, this throws an exception
    validateJarNames(values[2]); // check to see if the jar files exists within the import dir.
    
    // The props value is left untrimmed and is stored only after both validations pass.
    sendHandlerRow.setProps(getStringParam(P_PROPS));
  }

    /**
     * Passes null through, so validateNames can still reject a missing parameter.
     */
    private String trimStringParameter(String p_value) {
        if (p_value != null) {
            return p_value.trim();
        }
        return null;
    }

    /**
     * Break up the List based on the delimiter for multiple .jars, and check the import dir for existence.
     * 
     * @param jarNamesParameter The parameter from the UI.  Has no whitespace.
     * @return The String[] of jar filenames.
     */
    public static String[] validateJarNames(String jarNamesParameter) {
        // With ";" as the separator, "a.jar;b.jar" is checked as two files; split drops trailing
        // empty parts, but "a.jar;;b.jar" yields an empty name that resolves to the import
        // directory itself.
        String [] jarNames = jarNamesParameter.split(JAR_SEPARATOR);
        for (String jarName : jarNames) {
            validateJarName(jarName);
        }
        return jarNames;
    }

    /**
     * Check the import dir to see if the specified .jar file exists or not.  Throws a biz obj ex if not.
     * 
     * @param jarName The untrimmed filename.  Non-null.  No whitespace.
     */
    public static void validateJarName(String jarName) {
        // Files are looked up under the install home's "import" directory; the check below avoids
        // a doubled "/" when the home already ends with one.
        String kcHome = (InstallHome.getInstance().getString());
        String fileSeparator = "/";
        String jarDirectory =
                kcHome.endsWith(fileSeparator) ?
                    kcHome+"import" :
                    kcHome+fileSeparator+"import" ;
        String fullJarName = jarDirectory + fileSeparator + jarName;
        File file = new File(fullJarName);
        if (!file.exists()) {
            // Stops at the first missing file; the message names both the jar and the directory
            // that was searched.
            throw new BusinessObjectException(
                I18n.get("admin.messages.sendhandler.define.error.jar.not.exist" , 
                         Localizer.getBrowserLocale() ,
                         new Object[] {jarName, jarDirectory }));
        }
    }

  /**
  * validates mandatory fields, if they are filled in, no exception thrown
  * if they are blank, then an exception is thrown
  */
  private void validateNames(String ...allNames)
  {
    // Both null and "" count as blank, and whitespace-only input is blank here as well because the
    // values were trimmed first.
    for ( String name : allNames ) {
        if( name == null || name.equals("") ) {
          throw(new BusinessObjectException(
                I18n.get( "admin.messages.sendhandler.define.error.empty", loc)));
        }
    }
  }
  
  public String getHtmlAttributesList()
  {
    // The first option has the value 0 and the label "None", so a handler with no address
    // attribute has that option selected.
    HtmlSelect select = new HtmlSelect();
    DataRowArray attributes = AttributeTable.getInstance().getNonDateRows(nav.getUser());
    I18n.get("none",loc);
    select.addElement("None",0);
    for(int i = 0; i < attributes.size(); i++)
    {
      AttributeRow attribute = (AttributeRow)attributes.elementAt(i);
      select.addElement(attribute.getName(), attribute.getID());
    }
    select.setSelectedValue(sendHandlerRow.getAddressAttributeID());
    return select.getHTML();
  }
}
