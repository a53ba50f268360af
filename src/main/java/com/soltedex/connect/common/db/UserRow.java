package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.crypto.CryptoException;
import com.soltedex.connect.common.lib.crypto.CryptoProvider;
import com.soltedex.connect.common.lib.crypto.CryptoProviderFactory;

public final class UserRow extends CompanyDataRow implements DepartmentAware {
	// a constant indicating the name of the server (internal) user
	public static final String SERVER_USER = "server";
	// a constant indicating min.id for normal business-related users
	public static final long MIN_NORMAL_ID = 102;

	// Users status -
	public static final int STATUS_ACTIVE = 1;

	// persistent profile row cache
	private ProfileRow profileRow;

	// cached Customer row
	private CustomerRow customerRow;

    // This reference is kept up to date whenever setDepartmentID() or
    // setDepartmentRow() are called.  There should only be one.
    private DepartmentUsersRow departmentUsersRow;

    // This controls writting into the DB the DepartmentUsersRow during update()
    private boolean departmentModified;

	/**
	 * The department link is marked modified so update() writes it along with the new user.
	 */
	protected void setRowDefaults() {
		setDisabled(false);

        // A new user is associated with the default department of the company.
		UserRow currentUser = CRMRuntime.getInstance().getUser();
		// The creating user's company comes first, then the runtime company; with neither, no
		// department link is made.
		CompanyRow company = (currentUser != null) ? currentUser.getCompany() : null;
		if (company == null) {
			company = CRMRuntime.getInstance().getCompany();
		}
		if (company != null)
		{
            // getID() is read before any insert, so the link is rebuilt from the user's ID again
            // in update().
            departmentUsersRow = DepartmentUsersTable.getInstance().createRow(company.getDeptDefault(), getID());
            departmentModified = true;
        }


		// A new user is assumed to be active.
		setStatus(STATUS_ACTIVE);
	}

	// ACCESSORS
	
	public String getLogin() {
		return getString("user_login");
	}
	
	public void setLogin(String login) {
		// The false flag is passed through to setString; its meaning lies in DataRow.
		setString("user_login", login, false);
	}


	public String getPassword() {
		//the password is stored encryted. Hence it has to be decrypted
		if(null != getString("password") ){
			try{
				CryptoProvider cryptoProvider = CryptoProviderFactory.getCryptoProvider();
				return cryptoProvider.decryptFromBase64Encoded(getString("password"));
			}catch(CryptoException e){
				e.printStackTrace();
				return "";//plain text password cannot be returned here if decyrption fails. 
			}
		}else 
		return "";
	}
	
	public void setPassword(String password) {
		//the password is stored encryted. Hence it has to be encrypted before storing.
		try{
			CryptoProvider cryptoProvider = CryptoProviderFactory.getCryptoProvider();
			setString("password", cryptoProvider.encryptAndBase64Encode(password), false);
		}catch(CryptoException e){
			e.printStackTrace();
		}

	}

	public long getCustomerID() {
		return getLong("customer_id");
	}

	public void setCustomerID(long id) {
		setLong("customer_id", id);
	}

	public long getProfileID() {
		return getLong("profile_id");
	}

	public void setProfileID(long id) {
		setLong("profile_id", id);
		// Drops a cached profile that no longer matches the new ID so getProfile() reloads it.
		if (profileRow != null && profileRow.getID() != id) {
			profileRow = null;
		}
	}

	public ProfileRow getProfile() {
		if (profileRow == null) {
			profileRow = (ProfileRow) ProfileTable.getInstance().getRow(getProfileID());
		}
		return profileRow;
	}

	public void setProfile(ProfileRow profile) {
		this.profileRow = profile;
		setProfileID(profile.getID());
	}
	
	// returns full name of user (first/middle/last), or user's login name
	// if name is empty
	public String getName() {
		CustomerRow cust = getCustomer();
		if (cust == null) {
			return getLogin();	// for internal users / "server"
		}
		
		// Each present part is followed by a space, e.g. first "Ann" and last "Lee" give "Ann
		// Lee"; a missing last name leaves a trailing space.
		String name="";
		if (cust.getFirstName()!=null) name = cust.getFirstName() + " ";
		if (cust.getMiddleName()!=null) name += cust.getMiddleName() + " ";
		if (cust.getLastName()!=null) name += cust.getLastName();
		
		if (name.equals("")) name = getLogin();
		
		return name;
	}

	// Disabled

	public boolean isDisabled() {
		return getIndicator("disabled_ind");
	}

	public void setDisabled(boolean flag) {
		setIndicator("disabled_ind", flag);
	}

	// Functions

	public boolean isFunctionAllowed(long functionID) {

		ProfileRow profile = getProfile();
		VArray functions = profile == null ? null : profile.getFunctions();
		for (int i = 0; functions != null && i < functions.size(); i++) {
			if (((FunctionRow) functions.elementAt(i)).getID() == functionID) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isSuperuser() {
		// Superuser means the profile allows function 14.
		return isFunctionAllowed(14L);
	}

	// Customer

	public CustomerRow getCustomer() {
		if (customerRow == null) {
			customerRow = (CustomerRow) CustomerTable.getInstance().getRow(getCustomerID());
		}
		return customerRow;
	}
	
	public void setCustomer(CustomerRow customer) {
		this.customerRow = customer;
		setCustomerID(customer.getID());
	}
	
	public CustomerRow createCustomer(){
		this.customerRow = (CustomerRow) CustomerTable.getInstance().createRow(this);
		setCustomer(customerRow);
		return customerRow;
	}

	public String getEmailAddress(){
		CustomerRow cust = getCustomer();
		if (null == cust)
			return null;
		return cust.getEmailAddress();	
	}

    ////////////////////////////////////////////////////////////////////////////////
    //  D E P A R T M E N T   A C C E S S
    ////////////////////////////////////////////////////////////////////////////////

    public DepartmentRow getDepartmentRow() {
        // Make sure departmentUsersRow is loaded.
        getDepartmentUsersRow();
        // Assumes a department link exists; getDepartmentUsersRow() asserts it.
        return (DepartmentRow)DepartmentTable.getInstance().getRow(departmentUsersRow.getDepartmentID());
    }
    
    public DataRowArray getAllDepartmentRows() {
    	return DepartmentTable.getInstance().getAllRowsByUser(this);
	}
	
	public DepartmentUsersRow getDepartmentUsersRow() {
        if (departmentUsersRow == null) {
            DataRowArray deptArray = DepartmentUsersTable.getInstance().getRows(this);
			if (deptArray == null || deptArray.size() == 0)
			{
				// Should never happen.
				Debug.kcassert(false, "User must be associated with atleast one department (userId=" + getID() + ")");
			}
            // With several links, only the first returned row is used.
            departmentUsersRow = (DepartmentUsersRow)deptArray.elementAt(0);
        }
        return departmentUsersRow;
    }

    public long getDepartmentID() {
        return getDepartmentUsersRow().getDepartmentID();
    }

    public void setDepartmentID(long departmentID) {
        if (getDepartmentID() == departmentID) {
            return;
        }
        departmentModified = true;
        getDepartmentUsersRow().setDepartmentID(departmentID);
    }

	public void setDepartmentList(long[] /*List of department ids*/enabledDepartmentsList) {
		// Rows are inserted at once, outside update(); clearing the flag keeps update() from
		// replacing them with the single cached link.
		departmentModified = false;

		for (long departmentID : enabledDepartmentsList) {
			try {
				DepartmentUsersTable.getInstance().createRow(departmentID, getID()).insert();					
			} catch (DBRowExistsException e) {
				//If row exists, insertion would fail. So, catching the exception will enable to proceed further
				e.printStackTrace();
			}
		}
	}

    public void setDepartmentRow(DepartmentRow department) {
        setDepartmentID(department.getID());
    }
    

	/**
	 * Return whether to enabled 'All Departments'
	 * @return true if the user is associated with the company's 'All Departments' department
	 */
	public boolean hasAccessToAllDepartments() {
		long company_id = this.getCompanyID();
		CompanyRow company = (CompanyRow) CompanyTable.getInstance().getRow(company_id, true);
		long company_dept_all = company.getDeptAll();
		
		return (DepartmentUsersTable.getInstance().getRow(getID(),company_dept_all) != null) ;	
	}

    ////////////////////////////////////////////////////////////////////////////////
    //  O T H E R   O V E R R I D E S
    ////////////////////////////////////////////////////////////////////////////////

    public boolean update(TransactionManager transaction) {
        // The return value is true when the user row or, if changed, the department link was
        // written.
        boolean result = super.update(transaction);
        
        if (departmentModified) {
            DepartmentUsersTable table = DepartmentUsersTable.getInstance();
            // All of the user's department links are deleted and one is rewritten, so any extra
            // departments are lost.
            table.deleteRows(this, transaction);

            DataRow row = table.createRow(departmentUsersRow.getDepartmentID(), getID());
            result = row.update(transaction) || result;
            departmentModified = false;
        }
        return result;
    }
    
    public boolean canDelete() {
        if (getID()<MIN_NORMAL_ID) return false;
        
        return true;
    }

    
    //---------------------------------------------------------------------------------
    // deleteLater
    //---------------------------------------------------------------------------------
    public void deleteLater() {
        // 9999 marks the user for later deletion, alongside disabling it.
        setStatus(STATUS_DELETED);
        setDisabled(true);
    }
    
    //Returns the password as it exists in the database (an encrypted string)
    public String getPasswordNoDecryption(){
    	return (null != getString("password")) ? getString("password"):"";   
    }
    
	public long getDashboardID() {
		return getLong("dashboard_id");
	}

	public void setDashboardID(long val) {
		setLong("dashboard_id", val);
	}

	public boolean isSeedlist() {
		return getIndicator("seedlist_ind");
	}

	public void setSeedlist(boolean flag) {
		setIndicator("seedlist_ind", flag);
	}
	
	public long getDefaultDepartmentID() {
		return getLong("DEFAULT_DEPARTMENT_ID");
	}

	public void setDefaultDepartmentID(long val) {
		setLong("DEFAULT_DEPARTMENT_ID", val);
	}
	
	public DepartmentRow getDefaultDepartment() {
		DepartmentRow row = (DepartmentRow)DepartmentTable.getInstance().getRow(getDefaultDepartmentID());
		// An ID of 0 or a missing department falls back to the user's linked department.
		if (row == null || getDefaultDepartmentID() == 0) {
            row = getDepartmentRow();
		}

		return row;
	}

	public void setDefaultDepartment(DepartmentRow defaultDepartment) {
		setLong("DEFAULT_DEPARTMENT_ID", defaultDepartment.getID());
	}
}
