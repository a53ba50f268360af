/*
 * Backs the admin page that edits the security profile currently selected in the navigator. The
 * constructor reads that profile and caches two name lists: the functions it grants, which act as
 * a working copy, and every function that can be granted. The HTML getters render the name field
 * and the checkbox state from these. `processEvent` toggles functions in the working list when a
 * list row is picked, while `setValues` writes the submitted name and function ids back to the
 * profile on OK.
 */
package com.soltedex.connect.gui.admin2;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.admin.SecurityProfile;
import com.soltedex.connect.gui.lib.ListSelectAndGoEvent;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.OKCancelPage;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

public class SecurityProfileDefinePage extends NewJspPage
    implements OKCancelPage {

    public final static String FUNCTION_ID = "FUNCTION_ID";
    protected SecurityProfile profile = null;
    /**
     * Working list of granted function names, changed by `processEvent` and read by the String
     * overload of `getHtmlCheckFunction`.
     */
    protected VArray functions = null;
    /**
     * Full function list; list event indexes are positions in this list.
     */
    protected VArray allFunctions = null;

    public SecurityProfileDefinePage( AdminNavigator nav, HttpServletRequest request ) {
        super( nav, request );
        profile = ( SecurityProfile ) nav.getSelectedObject();
        setObject(profile);
        functions = profile.getFunctionNames();
        allFunctions = profile.getAllFunctionNames();
    }

    public String getName() {
        return profile.getName();
    }

    protected void setValues() throws BusinessObjectException {
        profile.setName( getStringParam( "name" ) );
        profile.setFunctions( getArryLongParam( FUNCTION_ID ) );
    }

    /**
     * Asks the profile itself, so toggles made only in the cached list are not reflected here.
     */
    public String getHtmlCheckFunction( long id ) {
        return profile.isFunctionInProfile( id ) ? "checked" : "";
    }
    
    public String getHtmlCheckFunction( String name ) {
        return functions.contains( name ) ? "checked" : "";        
    }    

    public String getHtmlSecurityProfileName() {
        return getHtmlNameValue( "name", profile.getName() );
    }

    public final static String P_SELECT = "select";
    
    public final static String P_VALUE = "value";
    
    /**
     * Splits the trimmed value on CR and LF, so blank lines yield no elements; for example,
     * "a\r\n\r\nb " gives ["a", "b"].
     */
    public VArray getBoundedEntryValue() {
        String s_retValue = "";
        VArray retObj = new VArray();

        if( getStringParam( P_VALUE ) != "" ) {
          s_retValue = getStringParam( P_VALUE ).trim();

          StringTokenizer tokensValues = new StringTokenizer( s_retValue, "\n\r" );

          while( tokensValues.hasMoreTokens() ) {
            retObj.addElement( tokensValues.nextToken() );
          }
        }
        return( retObj );
    }
    
    /**
     * The typed name is stored first so it survives the re-render; a `BadValueException` leaves
     * the old name in place.
     */
    public void processEvent(ListSelectAndGoEvent ev){
        try
        {
            profile.setName( getStringParam( "name" ) );
        }
        catch( BadValueException e)
        {            
        }
        
        // The event index must refer to a row shown in `allFunctions` order.
        String functionName = (String)allFunctions.elementAt(ev.getIndex());
        if( !functions.contains(functionName) )
        {
            functions.addElement(functionName);
            
            // Need to auto-click:
            // Use Administrative Tools when "Administer Users and Privileges" is on
            // View Reports when "Administer Users and Privileges" is on
            // Create/Edit Campaign when "Approve Content", "Approve Launch" or "Override Lockdowns" is on
            if(functionName.equals("Administer Users and Privileges"))
            {
                functions.addElement("Use Administrative Tools");
                functions.addElement("View Reports");
            }
            else if( functionName.equals("Approve Content") 
                    || functionName.trim().equals("Approve Launch")
                    || functionName.equals("Override Lockdowns") )
            {
                functions.addElement("Create/Edit Campaign");
            }
        }
        else
        {
            // Unticking removes only this function; functions that were added along with it stay
            // in the list.
            functions.removeElement(functionName);
        }
    }
}
