package com.soltedex.connect.common.bl.tq;

import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.BusinessObjectNotCreatedException;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.CompanyTable;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.DepartmentRow;
import com.soltedex.connect.common.db.DepartmentTable;
import com.soltedex.connect.common.db.TargetingQueryRow;
import com.soltedex.connect.common.db.TargetingQueryTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.gui.html.DBSelect;
import com.soltedex.connect.gui.html.HtmlSelect;

/**
 * An AudienceModel is a TargetingQuery that has a target audience but no 
 * delivery schedule or cost information.  Examples are Gold and Silver 
 * Customers.  Audience models are reusable by many campaigns.
 */
public class AudienceModel extends TargetingQuery {
	
	/**
	 * IDs below this value are taken to be reserved audience models.
	 */
	public static final int	MIN_NORMAL_ID	= 5;
	
	public AudienceModel(long ID) throws BusinessObjectNotCreatedException {
		super(ID);
	}
	
	public AudienceModel(TargetingQueryRow dataRow) {
		super(dataRow);
	}
	
	public AudienceModel() {
		// A new object is given type 2, which marks the row as an audience model.
		getTqRow().setType( 2 );
	}
	
	public void setName(String name) throws BadValueException {
		if(name == null || name.equals("")) {
			throw new BadValueException("Name", name);
		}
		super.setName(name);
	}
	
	public TargetingQueryRow getAudienceModelRow() {
		return (TargetingQueryRow) getDataRow();
	}
	
	public void setLocked(boolean flag) {
		getAudienceModelRow().setLocked(flag);
	}
		
	public boolean canDelete() {
		TargetingQueryRow aud_model = getAudienceModelRow();
		
		// Read-only covers cross-department models that are shown to users without access to all
		// departments.
		if(isReadOnly() == true) {
			return false;
		}
							
		// Can't delete if it's used by Campaigns
		if(CampaignTable.getInstance().isAudienceModelUsed(aud_model)) {
			return false;
		}
		
		return true;
	}
	
	@Deprecated
	public HtmlSelect getHtmlDepartment() {
		HtmlSelect departmentSelect =null;
		UserRow user = getUser();
		CompanyRow company = (CompanyRow)CompanyTable.getInstance().getRow(user.getCompanyID());
		
		// A model used by a campaign is limited to its current department, so it cannot be moved
		// away from those campaigns.
		if ( CampaignTable.getInstance().isAudienceModelUsed(getAudienceModelRow()) ) {
			// If it is being used by a campaign, only a single option is availbale
			departmentSelect = new HtmlSelect();
			departmentSelect.addElement(
				getAudienceModelRow().getDepartment().getName(), 
				getAudienceModelRow().getDepartmentID());
		} else {
			// If it is not being used by a campaign
			
			DataRowArray departments = null;
			
			if ( user.hasAccessToAllDepartments() ) {
				//get all departments if user has all department access
				departments = DepartmentTable.getInstance().getRows(company);
			} else {
				//or all user availabel departments
				departments = DepartmentTable.getInstance().getRowsByUser(user);
			}
			
			// A user with one department gets a single fixed option. With no departments and no
			// access to all departments, only the "-- Select --" entry is offered.
			if ( departments.size() <= 1 && ! user.hasAccessToAllDepartments() ) {
				if ( departments.size() == 1 ) {
					//if the user has access to just 1 department
					//user the department without using cross department or select
					departmentSelect = new HtmlSelect();
					DepartmentRow departmentRow = (DepartmentRow)departments.elementAt(0);
					
					// A new object takes the user's department, an existing one keeps its own
					if ( this.isNewObject() ) {
						departmentSelect.addElement(departmentRow.getName(), 
								departmentRow.getID());
					} else {
						departmentSelect.addElement(getAudienceModelRow().getDepartment().getName(), 
								getAudienceModelRow().getDepartmentID());
					}
				} else {
					departmentSelect = new HtmlSelect();
					departmentSelect.addElement("-- Select --", -1L);
				}
			} else {
				// Users with several departments, or with access to all departments, get a full
				// select, plus the cross-department entry when they have that access.
				departmentSelect = new DBSelect(departments);
				if ( user.hasAccessToAllDepartments() ) {
					DepartmentRow deptCross = DepartmentTable.getCrossDepartmentRow(company);
					departmentSelect.addElement(deptCross.getName(), deptCross.getID());
				}
				departmentSelect.addElement("-- Select --", -1L);
				
				// Preselect "-- Select --" for a new object without a department
				if ( isNewObject() && (getDepartmentID() == -1 || getDepartmentID() == 0) ) {
					departmentSelect.setSelectedValue(-1L);
				} else {
					departmentSelect.setSelectedValue(getDepartmentID());
				}				
			}
		}
		return departmentSelect;
	}	
		
	/**
	 * Returns the department HTML select.
	 * For a new object it contains the campaign's department, plus the
	 * all-departments entry if the user has access to all departments.
	 * Otherwise it contains the audience model's own department.
	 */
	@Deprecated
	public HtmlSelect getHtmlDepartment(Campaign campaign) {
		UserRow user = getUser();
		CompanyRow company = (CompanyRow)CompanyTable.getInstance().getRow(user.getCompanyID());
		HtmlSelect departmentSelect = new HtmlSelect();
		// The campaign's department row is read in both branches, but it is used only for a new
		// object.
		DepartmentRow departmentRow = (DepartmentRow)DepartmentTable.getInstance().getRow(campaign.getDepartmentID());
		if(isNewObject()) {
			departmentSelect.addElement(departmentRow.getName(), campaign.getDepartmentID());
			if ( user.hasAccessToAllDepartments() ) {
				// This uses getAllDepartmentsRow, while the other overload uses
				// getCrossDepartmentRow.
				DepartmentRow deptCross = DepartmentTable.getAllDepartmentsRow(company);
				departmentSelect.addElement(deptCross.getName(), deptCross.getID());
			}
		} else {
			departmentSelect.addElement(getAudienceModelRow().getDepartment().getName(), getAudienceModelRow().getDepartmentID());
		}
		return departmentSelect;
	}
	
	public long getDepartmentID() {
		return getAudienceModelRow().getDepartmentID();
	}
	
	public void setDepartmentID(long departmentID) {
		getAudienceModelRow().setDepartmentID(departmentID);
	}	
	
	public boolean isCrossDepartment() {
		TargetingQueryRow amRow 	= getAudienceModelRow();
		CompanyRow company 			= amRow.getCompany();
		// A model is cross-department when its department ID equals the company's deptCross ID.
		return amRow.getDepartmentID() == company.getDeptCross();
	}
	
	public String getDepartmentName() {
		return getAudienceModelRow().getDepartment().getName();
	}
	
	public boolean isDeactivate() {
		return getAudienceModelRow().isDeactivate();
	}
	
	public void setDeactivate(boolean flag) {
		getAudienceModelRow().setDeactivate(flag);			
	}
	
	/**
	 * Only users with CrossDepartment access can edit records owned by the CrossDepartment.
	 * Users without CrossDepartment access can not edit records owned by the CrossDepartment.
	 */
	public boolean isReadOnly() {
		// This rule is checked before the base check, so it applies whatever the base class
		// decides.
		if ( ! getUser().hasAccessToAllDepartments() && isCrossDepartment() ) {
			return true;
		}
		return super.isReadOnly();
	}
	
	
	/**
	 * Copies this audience model's targeting query row in its own transaction
	 * and returns the copy.
	 */
	public TargetingQueryRow copyTargetingQueryRow() {
				
		// The copy runs in its own transaction, which is committed here and always closed, even if
		// the commit fails.
		TransactionManager tm = Database.getDB().getTransactionManager();		
		TargetingQueryRow tqRow = getAudienceModelRow();
		TargetingQueryRow newTQRow = TargetingQueryTable.getInstance().copyTargetingQuery(tqRow, tm);
		
		try {
			tm.commit();
		} finally {
			tm.close();
		}
		
		return newTQRow;
	}
	
}
