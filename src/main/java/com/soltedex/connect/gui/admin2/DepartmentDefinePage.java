/*
 * Edits one Department taken from the navigator's selected object. setValues rejects a name that,
 * after trimming, matches any other department's name, throwing a BusinessObjectException whose
 * message is one of two keys depending on whether that department is deleted; it then sets the
 * security profile from the "select" parameter and stores the name. alertMessage turns those two
 * keys into localized alerts that quote the entered name and keep the user on the page, and hands
 * any other exception to the base class.
 */
package com.soltedex.connect.gui.admin2;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.admin.Department;
import com.soltedex.connect.common.db.DepartmentRow;
import com.soltedex.connect.common.db.DepartmentTable;
import com.soltedex.connect.common.db.MasterDataRow;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.OKCancelPage;
import com.soltedex.connect.gui.lib.UIEvent;

import javax.servlet.http.HttpServletRequest;

/**
 * DepartmentDefinePage Class.
 * Defines specific department data
 */
public class DepartmentDefinePage extends ListPage implements OKCancelPage {
  // instance variables
  Department department;

  // entered department name, shown in duplicate name alerts
  private String _mDeptName = null;

  /**
   * Used as exception messages, not shown text; alertMessage matches on these exact strings.
   */
  private static final String DEPARTMENT_SAME_NAME =
    "DEPARTMENT_SAME_NAME";
  private static final String DEPARTMENT_SAME_NAME_DELETED =
    "DEPARTMENT_SAME_NAME_DELETED";

  // HTML name
  public static final String P_SELECT                    = "select";

  // constructor
  public DepartmentDefinePage(AdminNavigator navigator, HttpServletRequest request) {
    super(navigator, request);
    department=(Department)navigator.getSelectedObject();
    setObject(department);
  }

  // set parameter values
  protected void setValues() throws BusinessObjectException  {
    // name
    String deptName = getStringParam("name");

    // With no name parameter the duplicate check and profile update are skipped, but setName still
    // runs with null.
    if (deptName != null) {
        this._mDeptName = deptName;

        VArray vDeptNames = DepartmentTable.getInstance().getNameRows();

        for (int i = 0; i < vDeptNames.size(); i++) {

            DepartmentRow currentDepRow = (DepartmentRow) vDeptNames.elementAt(i);
            // Skipping the department's own row lets it be saved again under its unchanged name.
            if (department.getID() != currentDepRow.getID()) {

                String sName = currentDepRow.getName();

                // Compares trimmed names case-sensitively: "Sales " matches "Sales", but "sales"
                // does not.
                if (sName != null && deptName.trim().equals(sName.trim())) {
                    int nStatusCode =
                        ((DepartmentRow) vDeptNames.elementAt(i)).getStatus();
                    // 9999 marks a deleted department
                    if (nStatusCode == MasterDataRow.STATUS_DELETED)
                        throw new BusinessObjectException(
                            DEPARTMENT_SAME_NAME_DELETED);
                    else
                        throw new BusinessObjectException(
                            DEPARTMENT_SAME_NAME);

                }
            }
        }
    try {
        // Wraps BadValueException so callers only see BusinessObjectException, keeping its
        // message.
        department.getDepartmentRow().setProfileID(getLongParam("select"));
    } catch (BadValueException ex) {
        throw new BusinessObjectException(ex.getMessage());
    }
    }

    // Stores the name as entered; trimming is used only for the comparison.
    department.setName(deptName);

  }


  // HTML getters

  public String getHtmlDepartmentName() {
    return getHtmlNameValue("name",department.getName());
  }


  protected boolean alertMessage(UIEvent ev, Exception ex) {

    // Only the two duplicate-name keys get a custom alert; after alertAndStay it returns false.
    if (ex.getMessage().equals(DEPARTMENT_SAME_NAME) ||
        ex.getMessage().equals(DEPARTMENT_SAME_NAME_DELETED)) {
        String sAlertStr = "";
        if(ex.getMessage().equals(DEPARTMENT_SAME_NAME_DELETED)) {
            sAlertStr = I18n.get("admin.department.define.add.constraint.same.name.deleted", loc, new Object[]{_mDeptName});
        } else {
            sAlertStr = I18n.get("admin.department.define.add.constraint.same.name", loc, new Object[]{_mDeptName});
        }

        ev.alertAndStay(sAlertStr);

      return false;
    }
    else
      return super.alertMessage(ev, ex);
  }

  /**
   * Delegates to the department, which renders its own security profile field.
   */
  public String getHtmlSecurityProfile() {
    return department.getHtmlSecurityProfile();
  }

}
