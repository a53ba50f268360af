/*
 * Applies loaded department data to the database in the action chosen by the update sequence. The
 * update action writes the same-named external row over each database row last written by SED,
 * keeping the database ID. The insert action writes external rows that have no same-named database
 * row; for three reserved names it stores the new ID on the company and saves the company once at
 * the end. Both actions share the table object's transaction manager.
 */
package com.soltedex.connect.common.db.init.department;

import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.DepartmentRow;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.db.init.exception.UpdateDBException;
import com.soltedex.connect.common.db.init.fw.AbstractUpdater;
import com.soltedex.connect.common.db.init.fw.UpdateSequence;

/**
 * This class applies the external department data to the database and
 * records the special departments on the company.
 */
public final class DepartmentUpdater extends AbstractUpdater {
	DepartmentUpdater(DepartmentTableObject to) {
		super(to);
	}

	/**
	 * @param action
	 *            --
	 *            <p>
	 *            2 inserts missing departments, 5 updates departments
	 *            maintained by SED.
	 * @return <p>
	 *         true when the action was handled.
	 */
	public boolean handleAction(int action) throws UpdateDBException {
		DepartmentTableObject tableObject = (DepartmentTableObject) getTableObject();
		// Both views must already hold loaded data before any action is handled.
		DataRowArray dbData = tableObject.getDatabaseView().getData();
		DataRowArray extData = tableObject.getExternalView().getData();
		TransactionManager tm = tableObject.getTM();
		tableObject.getUpdateRule().getMatchType();
		switch (action) {
			case UpdateSequence.INSERT_DIFF:
				Log.println("Inserting all departments that are not available in Database...");
				DepartmentTableObject deptTO = (DepartmentTableObject) getTableObject();
				CompanyRow company = deptTO.getCompany();
				boolean update_company = false;
				for (int i = 0; i < extData.size(); ++i) {
					DepartmentRow dept = (DepartmentRow) extData.elementAt(i);
					DepartmentRow dbDept = findMatch(dept, dbData);
					if (dbDept == null) {
						dept.update(tm);
						// get the latest department ID from the table.
						// We have to do this in order to assign it back to the company.
						String name = dept.getName();
						// Names must match exactly, case included; for example "default" is
						// inserted but not recorded as the company default.
						if ("All Departments".equals(name)) {
							company.setDeptAll(dept.getID());
							update_company = true;
						}
						else if ("Default".equals(name)) {
							company.setDeptDefault(dept.getID());
							update_company = true;
						}
						else if ("Cross Department".equals(name)) {
							company.setDeptCross(dept.getID());
							update_company = true;
						}
					}
				}
				// The company is written at most once per call, after all inserts, and only when a
				// reserved department was inserted.
				if (update_company) {
					company.update(tm);
					Log.println("Updated departments for company " + company.getName());
				}
				Log.println("Inserting departments from external file to database successful");
				break;
			case UpdateSequence.UPDATE_IF_NO_CHANGE:
				Log.println("Updating all departments that are inserted and updated by SED...");
				for (int i = 0; i < dbData.size(); ++i) {
					DepartmentRow dept = (DepartmentRow) dbData.elementAt(i);
					// Rows with any other update process, including null, are left untouched.
					if ("SED".equals(dept.getUpdateProcess())) {
						DepartmentRow extDept = findMatch(dept, extData);
						if (extDept != null) {
							// The external row object itself takes the database row's ID before it
							// is written, so the write is tied to the existing department.
							extDept.setID(dept.getID());
							extDept.update(tm);
						}
					}
				}
				Log.println("Updating all departments that are inserted and updated by SED successful");
				break;
			default:
				// Any other action is logged and rejected, so true is returned only for the two
				// handled actions.
				UpdateDBException ue = new UpdateDBException("Department", "Department", "Invalid action = " + action + " for Code");
				ue.writeToLog();
				throw ue;
		}

		return true;
	}

	/**
	 * Returns the first row whose name equals findme's name exactly, or null; a null name on
	 * findme throws NullPointerException.
	 */
	private DepartmentRow findMatch(DepartmentRow findme, DataRowArray data) {
		for (int i = 0; i < data.size(); ++i) {
			DepartmentRow datum = (DepartmentRow) data.elementAt(i);
			if (findme.getName().equals(datum.getName())) {
				return datum;
			}
		}
		return null;
	}
}
