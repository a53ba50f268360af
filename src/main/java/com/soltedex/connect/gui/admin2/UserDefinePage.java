/*
 * Edits the user selected on the navigator. setValues reads each posted field, trims it and sets
 * it on the User. It keeps only the first BadValueException so that the remaining fields are still
 * applied, and throws that exception at the end. A login name already held by another user counts
 * as an error, with its own message when that user is deleted. The getHtml methods render the
 * current values, and the password shows as a six-asterisk placeholder that setValues recognises
 * so the stored password is kept.
 */
package com.soltedex.connect.gui.admin2;

import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.admin.User;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.db.UserTable;
import com.soltedex.connect.common.db.MasterDataRow;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.OKButtonEvent;
import com.soltedex.connect.gui.lib.OKCancelPage;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class UserDefinePage extends NewJspPage implements OKCancelPage
{
    //Keep these strings in synch with the jsp.
    public static final String P_FIRST_NAME         = "fName";
    public static final String P_MIDDLE_NAME        = "mName";
    public static final String P_LAST_NAME          = "lName";
    public static final String P_LOGIN_NAME         = "log";
    public static final String P_EMAIL              = "email";
    public static final String P_PASSWORD           = "pass";
    public static final String P_PASSWORD2          = "pass2";
    public static final String P_CURRENT_USER       = "cur_user";
    public static final String P_CHECK              = "check";
    public static final String P_SEEDLIST              = "seedlist";
    public static final String P_SELECT             = "select";
    public static final String P_SELECT_DEPARTMENT  = "selectDepartment";
    public static final String P_DEPARTMENT         = "department";
    public static final String P_SMS_NUMBER         = "smsNumber";
    public static final String P_SMPP_DEST_TON      = "smppDestTON"; 
    public static final String P_SMPP_DEST_NPI      = "smppDestNPI"; 

    protected User user = null;
    
    /**
     * Captured when the page is built. Locale.equals needs an exact match, so "ja" skips the
     * middle name but ja_JP, which carries a country, still reads it.
     */
    private Locale locale = Localizer.getBrowserLocale();

    public UserDefinePage( AdminNavigator nav, HttpServletRequest request )
    {
        super( nav, request );

        user = (User) nav.getSelectedObject();
        setObject( user );
    }

    protected void setValues() throws BadValueException
    {
        // Holds the first error only; later errors are dropped so the message shown is the
        // earliest field that failed.
        BadValueException e = null; 
        try
        {
            user.setFirstName( getStringParam( P_FIRST_NAME ).trim() );
        }
        catch ( BadValueException ex )
        {
            if ( e == null ) e = ex;
        }
        if(!locale.equals(Locale.JAPANESE))
        {
	        try
	        {
	            user.setMiddleName( getStringParam( P_MIDDLE_NAME ).trim() );
	        }
	        catch ( BadValueException ex )
	        {
	            if ( e == null ) e = ex;
	        }
        }
        try
        {
            user.setLastName( getStringParam( P_LAST_NAME ).trim() );
        }
        catch ( BadValueException ex )
        {
            if ( e == null ) e = ex;
        }
        String newLoginName = getStringParam( P_LOGIN_NAME ).trim();
        UserRow sameLoginNameUser = UserTable.getInstance().getRowByLogin( newLoginName, false );
        // The duplicate check runs only when no earlier error was recorded.
        if ( sameLoginNameUser != null && e == null )
        {
            // It is a conflict when the edited user has no login yet, or when a different user id
            // already holds the name.
            if ( (user.getLogin() == null) ||
                 ( (user.getLogin() != null) && (user.getID() != sameLoginNameUser.getID()) ) )
            {
                // 9999 is the status of a deleted user
                if ( sameLoginNameUser.getStatus() == MasterDataRow.STATUS_DELETED )
                    e = new BadValueException( I18n.get( "admin.user.define.same.exists.deleted", loc, newLoginName ) );
                else
                    e = new BadValueException( I18n.get( "admin.user.define.same.exists", loc, newLoginName ) );
            }
        }
        try
        {
            // The login is still set when a conflict was found; the stored error is thrown only at
            // the end.
            user.setLogin( newLoginName );
        }
        catch ( BadValueException ex )
        {
            if ( e == null ) e = ex;
        }
        try
        {
            user.setEmailAddress( getStringParam( P_EMAIL ).trim() );
        }
        catch ( BadValueException ex )
        {
            if ( e == null ) e = ex;
        }
        
        String password;
        // A mismatch throws at once, which drops any error already recorded and skips every field
        // after this point.
        if( !(password = getStringParam( P_PASSWORD ).trim()).equals( getStringParam( P_PASSWORD2 ).trim() ) )
        {
            throw new BadValueException( I18n.get( "admin.user.define.pass.error", loc ) );
        }
        try
        {
        // The placeholder matches what getHtmlPassword renders, so an untouched field keeps the
        // current password. This check and the stored value use the untrimmed parameter.
        if (!getStringParam( P_PASSWORD ).equals("******")) // Don't overwrite password
            user.setPassword( getStringParam( P_PASSWORD ) );
        }
        catch ( BadValueException ex )
        {
            if ( e == null ) e = ex;
        }
        
        try
        {
            user.setProfileID( getLongParam( P_SELECT ) );
        }
        catch ( BadValueException ex )
        {
            if ( e == null ) e = ex;
        }
        try
        {
            // A ticked checkbox sends the parameter, so its presence means disabled and its
            // absence means enabled.
            user.setDisabled( isQueryParamExist( P_CHECK ));
        }
        catch ( BadValueException ex )
        {
            if ( e == null ) e = ex;
        }
        try
        {
            user.setSMSNumber( getStringParam( P_SMS_NUMBER ).trim() );
        }
        catch ( BadValueException ex )
        {
            if ( e == null ) e = ex;
        }

        try
        {
        user.setSeedlist( isQueryParamExist( P_SEEDLIST ) );
        }
        catch ( BadValueException ex )
        {
            if ( e == null ) e = ex;
        }
        try
        {
        user.setDefaultDepartmentID( getLongParam( P_SELECT_DEPARTMENT ) );
        }
        catch ( BadValueException ex )
        {
            if ( e == null ) e = ex;
        }

        // Thrown only after every field has been tried.
        if ( e != null ) throw e;
    }

    public String getHtmlFirstName()
    {
        return getHtmlNameValue( P_FIRST_NAME, user.getFirstName() );
    }

    public String getHtmlMiddleName()
    {
        return getHtmlNameValue( P_MIDDLE_NAME, user.getMiddleName() );
    }

    public String getHtmlLastName()
    {
        return getHtmlNameValue( P_LAST_NAME, user.getLastName() );
    }

    public String getHtmlLoginName()
    {
        return getHtmlNameValue( P_LOGIN_NAME, user.getLogin() );
    }

    public String getHtmlPassword()
    {
        // The placeholder appears only when a password is stored; an empty password renders as
        // empty, so a new password is required.
        if (user.getPassword().length() > 0)
        {
             return "******";
        }
        return "";
    }

    public String getHtmlEmailAddress()
    {
        return getHtmlNameValue( P_EMAIL, user.getEmailAddress() );
    }

    public String getHtmlDisabled()
    {
        boolean checked = user.isDisabled();
        // The checkbox value is 1; setValues only tests whether the parameter is present.
        return getHtmlNameValue( P_CHECK, 1L, checked, false );
    }

    public String getHtmlSeedlist()
    {
        boolean checked = user.isSeedlist();
        return getHtmlNameValue( P_SEEDLIST, 1L, checked, false );
    }
    
    public String getHtmlSecurityProfile()
    {
        return user.getHtmlSecurityProfile();
    }
    
    public String getHtmlDepartment()
    {
        return user.getHtmlDepartment();
    }
    
    public String getHtmlDepartmentList()
    {
        return user.getHtmlDepartmentList();
    }
    
    public String getHtmlSMSNumber()
    {
        return getHtmlNameValue( P_SMS_NUMBER, user.getSMSNumber() );
    }

    public void processEvent( OKButtonEvent ev )
    {
    	// A department id of 0 counts as none chosen, and the check runs before
    	// super.processEvent.
    	if(user.getDepartmentID()==0)
    		throw new BadValueException( I18n.get( "admin.user.department.define.error.noDepartmentSelected", loc ) );
    	super.processEvent( ev );
    }
    
}
