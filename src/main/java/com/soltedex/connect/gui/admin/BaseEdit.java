package com.soltedex.connect.gui.admin;

import com.soltedex.connect.common.db.DataRow;
import com.soltedex.connect.common.db.DataTable;
import com.soltedex.connect.common.db.MasterDataRow;
import com.soltedex.connect.common.db.MasterDataTable;
import com.soltedex.connect.gui.lib.BaseJspPage;
import com.soltedex.connect.gui.lib.Navigator;

import javax.servlet.http.HttpServletRequest;

/**

  This base class starts the template for handling an Edit Page form.

  The entity being edited is obtained through getEntity(DataTable), which
  either takes the row held by the navigator, loads the row with the id
  sent in, or creates a new row. The reference can also be rebased to
  another entity by calling setEntity.

  A convenience method getEntity() is here to retrieve the current entity.

  Derived classes implement setValues() to copy the form values into the
  entity; it is called by save() and getErrorMessage().
*/
public abstract class BaseEdit extends BaseJspPage {
	public static final String P_EDIT = "edit";
	public static final String P_NAME = "name";
	/**
	 * The request parameter name is spelled exactly this way, and the form fields must use the
	 * same spelling.
	 */
	public static final String P_VALUE = "valu1e";
	public static final String P_CHECK = "check";
	public static final String P_SELECT = "select";
	public static final String P_DESC = "description";
	public static final String P_URL = "url";

	// Navigator.
	public static final long IN_NAVIGATOR = -1;

	// The internal entity edited by this page class.
	protected MasterDataRow entity = null;
	
	// The navigator which spawned this page.
	protected Navigator nav = null;

	public BaseEdit(Navigator i_nav, HttpServletRequest request) {
		super(request);
		nav = i_nav;	
	}

	
	/*
		This method sets the entity from the ID sent in. If the ID
		is -1 (IN_NAVIGATOR), the entity held by the Navigator is used.
		If the ID is positive, the row is loaded from the table.
		Otherwise a new row is created.
	*/
	protected DataRow getEntity(DataTable table) {
		MasterDataTable mdt = (MasterDataTable) table;

		long id = getLongParam(P_EDIT);
	
		// An id of -1 reuses the navigator's row without a database read; 0 or any other negative
		// id creates a new row owned by the current user.
		if (id == IN_NAVIGATOR) {
			// Fast case: NO DB TRIP
			entity = (MasterDataRow) nav.getDataRow();
		} else if (id > 0) {
			// Slower case: DB TRIP
			entity = mdt.getRow(id);
		
		} else {
			// Any other id creates a new row.
			entity = (MasterDataRow) mdt.createRow(nav.getUser());
		}
		
		return entity;	
	}
	
	/*
		This method is a convenience method to retrieve the current entity 
		that is being edited by this class. Note that the getEntity(DataTable)
		call must have been made prior to calling this method.
	*/
	public DataRow getEntity() {
		return entity;
	}	
	
	/*
		This method allows rebasing the reference of the entity to
		point at another entity to be edited. The call to getEntity will
		then return the newly "rebased" instance.
	*/
	protected void setEntity(MasterDataRow entity) {
		this.entity = entity;
	}
	

	/*
		This method may be overridden by the derived classes if necessary.
		When Edit or OK was pressed, it pushes the form values into the
		entity and updates it. The derived classes need to implement the
		setValues method for this method to work.
	*/
	public void save() {
		if (editClicked() || okClicked()) {
			// The form values are copied before the update, so the stored row holds the submitted
			// values. A null entity makes this call fail.
			setValues(entity);
			entity.update(nav.getUser());
		}
	}


	/**
		This method may be overridden by the derived classes and is available
		to implement error reporting to the user.
	*/
	public String getErrorMessage() {
		// Only check the valid state of entities when saving them during
		// an "OK" or "edit".
		if (!editClicked() && !okClicked()) {
			return null;
		}
		// Values are pushed into the entity before the name check, so validation sees the
		// submitted form and the entity is changed even when an error is returned.
		setValues(entity);
		
		// This null check runs after setValues, so a subclass that reads entity must handle null
		// itself.
		if (entity == null) {
			return null;
		}
		
		if (entity.getName() != null && entity.getName().length() != 0) {
			return null;
		}

		return "The name field cannot be blank. If you do not want to edit this field, click 'Cancel' to exit.";
	}


	/** This method sets the attributes of the entity from the JSP. */
	protected abstract void setValues(DataRow i_entity);

	
	// --------------------------
	// GETTER CONVENIENCE METHODS
	// --------------------------

	public String getString(String val) {
		// Turns a null value into an empty string, so pages never print "null".
		if (val == null) { val = ""; } 
		return val;
	}
	
	// NOTE: Make sure to call this AFTER getEntity(DataTable) has been
	// called.
	public String getName() {
		if (entity != null) {
			return getString(entity.getName());
		} 
		return null;
	}
	
}
