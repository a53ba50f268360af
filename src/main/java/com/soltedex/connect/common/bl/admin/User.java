/*
 * Wraps a user row from UserTable together with the Customer record that holds the person's name,
 * email and SMS number, so callers edit one object while the values are split across two rows.
 * Login, password, status, profile and department values go to the UserRow, and personal fields go
 * through the Customer loaded from the row's customer ID. Permission checks read the function rows
 * of the user's profile, which are cached on first use. update writes the customer first and then
 * the user's own data under the same transaction manager. Several methods render HTML selects and
 * department listings.
 */
package com.soltedex.connect.common.bl.admin;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.BusinessObjectNotCreatedException;
import com.soltedex.connect.common.bl.MasterBusinessObject;
import com.soltedex.connect.common.bl.customer.Customer;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.CompanyTable;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.DepartmentRow;
import com.soltedex.connect.common.db.DepartmentTable;
import com.soltedex.connect.common.db.FunctionRow;
import com.soltedex.connect.common.db.ProfileRow;
import com.soltedex.connect.common.db.ProfileTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.db.UserTable;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.html.DBSelect;
import com.soltedex.connect.gui.html.HtmlHelper;
import com.soltedex.connect.gui.lib.Localizer;

public class User extends MasterBusinessObject
{
    /**
     * Status code value; getStatus and setStatus pass codes through without checking them against
     * this or any other value.
     */
    public final static int STATUS_ACTIVE = 1;

	/**
	 * Function IDs that isFunctionAllowed matches against FunctionRow.getID(). Each value from 1
	 * to 14 is used by exactly one of these constants.
	 */
	public final static int REPORTS = 6;
	public final static int CONNECTWEB = 11;
	public final static int CAMPAIGNS = 1;
	public final static int CONVERSATION = 10;
	public final static int LAUNCH_APPROVAL = 4;
	public final static int CONTENT_APPROVAL = 3;
	public final static int ADMIN = 5;
	public final static int SECURITY = 8;
	public final static int LOCKDOWN_OVERRIDE = 2;
	public final static int CUSTOMER_INFORMATION = 7;
	public final static int EXPORT_CL = 9;
	public final static int IMPORT_CUST = 12;
	public final static int MODIFY_SMPP = 13;
	public final static int SUPERUSER = 14;


	/**
	 * Localized labels are resolved once, when the class is initialized, using whatever locale
	 * Localizer.getBrowserLocale() returns at that moment; later callers get the same strings
	 * whatever their own locale.
	 */
	public final static String REPORTS_PERMISSION 		   = I18n.get( "admin.user.permission.report",        	Localizer.getBrowserLocale() );
	public final static String SURVEYS_PERMISSION 		   = I18n.get( "admin.user.permission.survey",        	Localizer.getBrowserLocale() );
	public final static String CAMPAIGN_REPORTS_PERMISSION = I18n.get( "admin.user.permission.campaignreport",	Localizer.getBrowserLocale() );
	public final static String ACTIVITY_REPORTS_PERMISSION = I18n.get( "admin.user.permission.activityreport",	Localizer.getBrowserLocale() );
	public final static String CAMPAIGN_PERMISSION = 		I18n.get( "admin.user.permission.campaign",        	Localizer.getBrowserLocale() );
	public final static String ADMIN_PERMISSION = 			I18n.get( "admin.user.permission.admin",           	Localizer.getBrowserLocale() );
	public final static String SECURITY_PERMISSION = 		I18n.get( "admin.user.permission.security",        	Localizer.getBrowserLocale() );
	public final static String CAMPAIGN_CUSTOMER_PERMISSION = I18n.get( "admin.user.permission.customer",        Localizer.getBrowserLocale() );
	public final static String CONVERSATION_PERMISSION =	I18n.get( "admin.user.permission.conversation",    	Localizer.getBrowserLocale() );
	public final static String AUDIENCE_PERMISSION = 		I18n.get( "admin.user.permission.audiencemodel",   	Localizer.getBrowserLocale() );
	public final static String SEGMENTATION_PERMISSION = 	I18n.get( "admin.user.permission.segmentationmodel",Localizer.getBrowserLocale() );
	public final static String CUSTOMER_INFORMATION_PERMISSION = I18n.get( "admin.user.permission.customerbrowser",Localizer.getBrowserLocale() );
	public final static String EXPORT_CL_PERMISSION = 		I18n.get( "admin.user.permission.customerlistexport",Localizer.getBrowserLocale() );
	public final static String IMPORT_CUST_PERMISSION = 	I18n.get( "admin.user.permission.importcustomers",	Localizer.getBrowserLocale() );
	public final static String MODIFY_SMPP_PERMISSION = 	I18n.get( "admin.user.permission.smpp",            	Localizer.getBrowserLocale() );
	public final static String SUPERUSER_PERMISSION = 		I18n.get( "admin.user.permission.superuser",       	Localizer.getBrowserLocale() );

	public final static String CUSTOMER_PERMISSION = 		I18n.get( "admin.user.permission.customer",        	Localizer.getBrowserLocale() );
	public final static String MESSAGE_PERMISSION = 		I18n.get( "admin.user.permission.message",         	Localizer.getBrowserLocale() );
	public final static String SYSTEM_CONFIG_PERMISSION = 	I18n.get( "admin.user.permission.systemconfiguration",Localizer.getBrowserLocale() );
	public final static String REPORTS_CONFIG_PERMISSION = 	I18n.get( "admin.user.permission.reportsconfiguration",Localizer.getBrowserLocale() );
	public final static String SYSTEM_MONITOR_PERMISSION = 	I18n.get( "admin.user.permission.systemmonitoring",	Localizer.getBrowserLocale() );
	public final static String USER_PERMISSION = 		    I18n.get( "admin.user.permission.user",          	Localizer.getBrowserLocale() );
	public final static String REALTIME_DEBUG_PERMISSION = 	I18n.get( "admin.user.permission.realtime",        Localizer.getBrowserLocale() );

    /**
     * Set by every constructor: the default constructor creates a new Customer and the others load
     * one, so the methods that delegate to getCustomer expect it to be present.
     */
    Customer customer = null;
    /**
     * Function rows of the user's profile, filled lazily by getFunctions; null until first loaded
     * and while the user has no profile.
     */
    VArray functions = null;

    /**
     * User Constructor
     */
    public User (long ID) throws BusinessObjectNotCreatedException
    {
        // Loads the row by ID and then the linked customer; a failure in either step aborts
        // construction with BusinessObjectNotCreatedException.
        super (ID, UserTable.getInstance());
        loadCustomer();
    }

    /**
     * User Constructor
     */
    public User (UserRow dataRow) throws BusinessObjectNotCreatedException
    {
        super (dataRow);
        loadCustomer();
    }

    /**
     * User Constructor
     */
    public User (UserRow dataRow, boolean retrieveDeleted) throws BusinessObjectNotCreatedException
    {
        super (dataRow);
        // With retrieveDeleted true, the customer is loaded through the two-argument Customer
        // constructor; otherwise the same path as the other constructors is taken.
        if (retrieveDeleted)
        {
            loadCustomerDeletedNotExcluded();
        }
        else
        {
            loadCustomer();
        }
    }

    /**
     * User Default Constructor
     */
    public User ()
    {
        // Creates a fresh row and a fresh Customer, then copies the customer's ID onto the row so
        // the two stay linked when saved. The customer is added to the dependent list, as in the
        // loading paths.
        super (UserTable.getInstance());
        customer = new Customer();
        getUserRow().setCustomerID (customer.getID());
        addToDependentList (customer);
    }

    /**
     * getUserRow
     */
    public UserRow getUserRow ()
    {
        return (UserRow)getDataRow();
    }

    /**
     * loadCustomer
     */
    public Customer loadCustomer () throws BusinessObjectNotCreatedException
    {
        // Replaces the current customer with one loaded from the row's customer ID and adds it to
        // the dependent list.
        customer = new Customer ((getUserRow()).getCustomerID());
        addToDependentList (customer);
        return customer;
    }

    /**
     * loadCustomerDeletedNotExcluded
     */
    public Customer loadCustomerDeletedNotExcluded () throws BusinessObjectNotCreatedException
    {
        customer = new Customer ((getUserRow()).getCustomerID(), true);
        addToDependentList (customer);
        return customer;
    }

    /**
     * getCustomer
     */
    public Customer getCustomer()
    {
        return (customer);
    }

    /**
     * getFunctions
     */
    private VArray getFunctions()
    {
        // Caches the first non-null result; if the profile is missing, nothing is cached and the
        // lookup repeats on the next call. Once the list is cached, a later setProfileID does not
        // refresh it for this instance.
        if (functions == null)
        {
            ProfileRow profile = ((UserRow)getDataRow()).getProfile();
            if (profile != null)
            {
                functions = profile.getFunctions();
            }
        }
        return (functions);
    }

    /**
     * isAllowed
     * @deprecated
     */
    @Deprecated
    public boolean isFunctionAllowed (long functionID)
    {
        FunctionRow funcRow;
        boolean retVal = false;
        // Called for its side effect of filling the functions field, which the loop then reads
        // directly. Example: a profile holding functions 2 and 14 makes canOverrideLockDowns and
        // isSuperuser both true and every other ID false; with no profile, every ID gives false.
        getFunctions();

        for (int i = 0; functions != null && i < functions.size(); i++)
        {
            funcRow = (FunctionRow)functions.elementAt (i);
            if (funcRow.getID() == functionID)
            {
                retVal = true;
                break;
            }
        }
        return (retVal);
    }

    /**
     * @deprecated
     */
    @Deprecated
    public boolean canOverrideLockDowns()
    {
        return isFunctionAllowed (LOCKDOWN_OVERRIDE);
    }

    /**
     * @deprecated
     */
    @Deprecated
    public boolean isSuperuser()
    {
        return isFunctionAllowed (SUPERUSER);
    }


    /**
     * Returns the customer's email address
     */
    public String getEmailAddress()
    {
        // The email is read from the customer record, not from the user row.
        return (getCustomer()).getUserEmailAddress();
    }


    /**
     * setEmailAddress
     */
    public void setEmailAddress (String emailAddress) throws BadValueException
    {
        // An empty address is rejected with a localized message; a null argument fails with
        // NullPointerException at length().
        if (emailAddress.length() > 0) {
            getCustomer().setEmailAddress (emailAddress);
        }
        else {
            throw new BadValueException (I18n.get( "admin.user.error.email", Localizer.getBrowserLocale() ) );
        }

    }//setEmailAddress


    /**
     * Returns the name of the user's security profile
     */
    public String getProfileName()
    {
        // A user without a profile yields an empty name rather than null, so sorting by profile
        // groups such users with any other empty names.
        ProfileRow aProfileRow = getUserRow().getProfile();
        if (aProfileRow!= null)
        {
            return (aProfileRow.getName());
        }
        else
        {
            return ("");
        }
    }


    /**
     * isDisabled
     */
    public boolean isDisabled()
    {
        return (getUserRow().isDisabled());
    }

    /**
     * setDisabled
     */
    public void setDisabled (boolean disabledflag)
    {
        getUserRow().setDisabled (disabledflag);
    }

    public boolean isSeedlist()
    {
        return getUserRow().isSeedlist();
    }

    public void setSeedlist( boolean seedlistFlag )
    {
        getUserRow().setSeedlist( seedlistFlag );
    }
    /**
     * getLogin
     */
    public String getLogin()
    {
        return (getUserRow().getLogin());
    }

    /**
     * setLogin
     */
    public void setLogin (String loginName) throws BadValueException
    {
        // Same rule as the other checked setters: an empty value is rejected with a localized
        // error, and null throws NullPointerException.
        if (loginName.length() > 0) {
            getUserRow().setLogin (loginName);
        }
        else {
            throw new BadValueException (I18n.get( "admin.user.error.name", Localizer.getBrowserLocale() ) );
        }
    }

    /**
     * getPassword
     */
    public String getPassword()
    {
        return (getUserRow().getPassword());
    }

    /**
     * setPassword
     */
    public void setPassword (String password) throws BadValueException
    {
        // Only emptiness is checked here; no other rule is applied to the value.
        if (password.length() > 0) {
            getUserRow().setPassword (password);
        }
        else {
            throw new BadValueException (I18n.get( "admin.user.error.password", Localizer.getBrowserLocale() ) );
        }
    }

    /**
     * getStatus
     */
    public int getStatus()
    {
        return (getUserRow().getStatus());
    }

    /**
     * setStatus
     */
    public void setStatus (int status_code)
    {
        getUserRow().setStatus (status_code);
    }

    /**
     * getProfileID
     */
    public long getProfileID()
    {
        return (getUserRow().getProfileID());
    }

    /**
     * setProfileID
     */
    public void setProfileID (long profileid)
    {
        (getUserRow()).setProfileID (profileid);
    }


    /**
     * Name fields live on the customer; first and middle names accept any value, and only the last
     * name is checked.
     */
    public String getFirstName()
    {
        return getCustomer().getFirstName();
    }

    public void setFirstName( String firstName )
    {
        getCustomer().setFirstName( firstName );
    }

    public String getMiddleName()
    {
        return getCustomer().getMiddleName();
    }

    public void setMiddleName( String middleName )
    {
        getCustomer().setMiddleName( middleName );
    }

    public String getLastName()
    {
        return getCustomer().getLastName();
    }

    public void setLastName( String lastName ) throws BadValueException
    {
        if (lastName.length() > 0) {
            getCustomer().setLastName( lastName );
        }
        else {
            throw new BadValueException (I18n.get( "admin.user.error.lastname", Localizer.getBrowserLocale() ) );

        }

    }


    /**
     * Get DepartmentID
     *
     * @return The user's department id
     */
    public long getDepartmentID()
    {
        // Derived from the linked department row, whereas setDepartmentID writes the ID on the
        // user row.
        return getUserRow().getDepartmentRow().getID();
    }

    /**
     * Set DepartmentID
     *
     * @param departmentID The user's department id
     */
    public void setDepartmentID( long departmentID  )
    {
        getUserRow().setDepartmentID( departmentID );
    }

    /**
     * Get DepartmentName
     * @return The user's department name
     */
    public String getDepartmentName()
    {
        return getUserRow().getDepartmentRow().getName();
    }

    /**
     * getHtmlSecurityProfile
     */
    public String getHtmlSecurityProfile()
    {
        // Offers only the profile rows returned for the session user from getUser, with this
        // user's profile preselected by its ID.
        VArray profiles = ProfileTable.getInstance().getRows (this.getUser());
        DBSelect select = new DBSelect (profiles);
        select.setSelectedValue (this.getProfileID());
        return (select.getHTML());
    }

    /**
     * Saves the customer before the user's own data, both under the same TransactionManager.
     */
    public void update( TransactionManager tm )  {
    	customer.update( tm );
    	super.update( tm );
    }

    public boolean hasAccessToAllDepartments()  {
		return getUserRow().hasAccessToAllDepartments();
    }

    /**
     * getHtmlDepartment
     */
    public String getHtmlDepartment()
    {
        DataRowArray departments = null;
        // Users with access to all departments get every department of their company; other users
        // get only the departments linked to them.
        if( hasAccessToAllDepartments() )  {
        	departments = DepartmentTable.getInstance().getRows( getUserRow().getCompany());
        }
    	else  {
    		departments = DepartmentTable.getInstance().getRowsByUser( getUserRow() );
    	}

    	DBSelect departmentSelect = new DBSelect( departments );

        // add in None as default option
        departmentSelect.insertElementAt( 0, I18n.get("none", Localizer.getBrowserLocale()), 0);

        if( getDefaultDepartmentID() != 0 )
			departmentSelect.setSelectedValue( getDefaultDepartmentID() );
		else
	        departmentSelect.setSelectedValue( 0L );

        return departmentSelect.getHTML();
    }

    /**
     * getDepartmentList
     */
    public String getDepartmentList()
    {
        String result = "";
        CompanyRow company = (CompanyRow) CompanyTable.getInstance().getRow( getUserRow().getCompanyID() );

        // Unlike getHtmlDepartment, this lists every department returned by getAllRowsByUser,
        // whatever hasAccessToAllDepartments says. Each name is followed by a newline, so Sales
        // and Ops give Sales, a newline, Ops and a trailing newline; no departments give an empty
        // string.
        DataRowArray departments = DepartmentTable.getInstance().getAllRowsByUser( getUserRow() );

        for(int i=0; i<departments.size(); i++)  {
        	DepartmentRow row = (DepartmentRow) departments.elementAt( i );
        	result += row.getName();
        	result += "\n";
        }

    	return result.toString();
    }

    public String getHtmlDepartmentList() {

    	String result = "";
        CompanyRow company = (CompanyRow) CompanyTable.getInstance().getRow( getUserRow().getCompanyID() );

        DataRowArray departments = DepartmentTable.getInstance().getAllRowsByUser( getUserRow() );

        for(int i=0; i<departments.size(); i++)  {
        	DepartmentRow row = (DepartmentRow) departments.elementAt( i );
        	// Names are HTML-escaped, and each one is followed by a <br>, the last included, so an
        	// empty department list yields an empty string.
        	result += HtmlHelper.escape( row.getName() );
        	result += "<br>";
        }

    	return result.toString();
    }

	/**
	 * @see BusinessObject#canDelete()
	 */
	public boolean canDelete()
	{
		return getUserRow().canDelete();
	}

    /**
     * Returns the customer's SMS number
     */
    public String getSMSNumber()
    {
        // The SMS number is stored on the customer and is not checked in this class.
        return (getCustomer()).getSMSNumber();
    }

    /**
     * Set the SMS number
     */
    public void setSMSNumber (String number)
    {
        getCustomer().setSMSNumber (number);
    }

	/**
	 * The default department is separate from the department set through setDepartmentID, and it
	 * drives the preselection in getHtmlDepartment.
	 */
	public long getDefaultDepartmentID()
	{
		return getUserRow().getDefaultDepartmentID();
	}

	public void setDefaultDepartmentID( long value )
	{
		getUserRow().setDefaultDepartmentID( value );
	}
}
