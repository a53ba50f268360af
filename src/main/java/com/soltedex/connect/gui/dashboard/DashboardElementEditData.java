/*
 * Holds in the session the dashboard element being edited and the list it belongs to.
 * newDashboardElement or editDashboardElement fills it, and reset clears it; editMode tells the
 * save step whether the element is already in the list.
 */
package com.soltedex.connect.gui.dashboard;

import com.soltedex.connect.common.bl.dashboard.DashboardElement;
import com.soltedex.connect.common.bl.dashboard.DashboardElementList;
import com.soltedex.connect.survey.util.KCFacesUtils;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

@Name("DashboardElementEditData")
@Scope(ScopeType.SESSION)
public class DashboardElementEditData {

    private DashboardElement dashboardElement;
    private DashboardElementList elementsList;

    private boolean editMode;

    public DashboardElementEditData() {
        editMode = false;
    }

    /**
     * The mode is not touched here; reset() is what sets it back to false after an earlier edit.
     */
    public void newDashboardElement(DashboardElementList elementsList) {
        this.elementsList = elementsList;

        /**
         * The new element ID is the highest existing element ID plus 1.
         */
        long maxId = 0;
        // If the existing IDs are 2, 5 and 3, the new element gets 6; an empty list gives 1.
        for (int i = 0; i < elementsList.size(); i++) {
            DashboardElement element = (DashboardElement) elementsList.elementAt(i);
            if (element.getElementID() > maxId)
                maxId = element.getElementID();
        }

        // Each new element starts at row 1, column 1, one cell in size.
        dashboardElement = new DashboardElement(elementsList.getDashboard(), KCFacesUtils.getSessionUserRow());
        dashboardElement.setElementID(maxId + 1);
        dashboardElement.setPosColumn(1);
        dashboardElement.setPosRow(1);
        dashboardElement.setSizeWidth(1);
        dashboardElement.setSizeHeight(1);
        dashboardElement.setElementType(1); // defaults to url
    }

    public void editDashboardElement(DashboardElement dashboardElement, DashboardElementList elementsList) {
        this.dashboardElement = dashboardElement;
        this.elementsList = elementsList;

        editMode = true;
    }

    /**
     * Read only
     * 
     * @return      True if we are editing an existing DashboardElement
     */
    public boolean isEditMode() {
        return editMode;
    }

    public DashboardElement getDashboardElement() {
        return dashboardElement;
    }

    public DashboardElementList getElementsList() {
        return elementsList;
    }


    /**
     * All three fields are cleared together, so getters return null and the mode reads false until
     * the next new or edit call.
     */
    public void reset() {
        dashboardElement = null;
        elementsList = null;
        editMode = false;
    }

}
