/*
 * Runs the dashboard edit window. newDashboard and editDashboard put a Dashboard into the shared
 * DashboardEditData and open the window. saveDashboard checks every element's place on the
 * row/column grid, then updates the dashboard, sends an updated or created event, and closes. The
 * element table reads from a cached data model that is rebuilt on demand; deleting an element or
 * receiving a DashboardElement notification drops the cache and marks the table dirty. Creating
 * and editing elements is handed to DashboardElementEditPage, which gets the same element list.
 */
package com.soltedex.connect.gui.dashboard;

import com.soltedex.connect.common.bl.dashboard.Dashboard;
import com.soltedex.connect.common.bl.dashboard.DashboardElement;
import com.soltedex.connect.common.bl.dashboard.DashboardElementList;
import com.soltedex.connect.common.db.DashboardRow;
import com.soltedex.connect.common.db.DashboardTable;
import com.soltedex.connect.common.db.DashboardElementRow;
import com.soltedex.connect.gui.campaign.ecruiser.WrappedDataModelBS;
import com.soltedex.connect.gui.notifier.GUIEvent;
import com.soltedex.connect.gui.notifier.GUIEventType;
import com.soltedex.connect.gui.notifier.GUINotifier;
import com.soltedex.connect.jsf.WindowPage;
import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.advanced.datatable.DataTable;
import ecruiser.model.ECDataModel;

import javax.faces.FacesException;
import javax.faces.event.ActionEvent;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Create;
import org.jboss.seam.annotations.Destroy;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

@Name("DashboardEditPage")
@Scope(ScopeType.EVENT)
public class DashboardEditPage extends WindowPage {

    @In(value = "GUINotifier", create = true)
    private GUINotifier guiNotifier;

    @In(value = "DashboardEditData", create = true, required = false)
    private DashboardEditData dashboardEditData;

    @In(value = "DashboardElementEditPage", required = false)
    private DashboardElementEditPage dashboardElementEditPage;


    private ECDataModel elements;
    private DataTable elementsTable;

    @Create
    public void createComponent() {
        // Registers the EL callback for DashboardElement events; destroyComponent must pass the
        // identical expression string to unregister it.
        guiNotifier.observe(DashboardElement.class, "#{DashboardEditPage.onDashboardElementAdded}");
    }

    @Destroy
    public void destroyComponent() {
        guiNotifier.stopObserving(DashboardElement.class, "#{DashboardEditPage.onDashboardElementAdded}");
    }

    public void newDashboard() {
        // A new row is created for the session user with defaults of a 1x1 grid of 400x400 pixels.
        DashboardRow dashboard = (DashboardRow) DashboardTable.getInstance().createRow(KCFacesUtils.getSessionUserRow());
        dashboard.setSizeColumns(1);
        dashboard.setSizeRows(1);
        dashboard.setHeightPx(400);
        dashboard.setWidthPx(400);

        // The dashboard must be in the edit data before open(), since the window reads it from
        // there.
        dashboardEditData.editDashboard(new Dashboard(dashboard));
        open();
    }

    public void editDashboard(long dashboardId) {
        DashboardRow row = (DashboardRow) DashboardTable.getInstance().getRow(dashboardId);
        if (row == null)
            throw new FacesException("Dashboard with id " + dashboardId + " doesn't exist");

        dashboardEditData.editDashboard(new Dashboard(row));
        open();
    }

    public void saveDashboard(ActionEvent evt) {
        try {

            // check if all elements have sane parameters, collision, etc.
            Dashboard dashboard = dashboardEditData.getDashboard();
            DashboardElementList list = dashboard.getDashboardElementList();
            // Each cell holds 0 when free, or k+1 for the element k that occupies it; the +1 keeps
            // 0 meaning empty. Element positions are 1-based.
            int collision[][] = new int[dashboard.getSizeRows()][dashboard.getSizeColumns()];
            for (int k = 0; k < list.size(); k++) {
                DashboardElement element = (DashboardElement) list.elementAt(k);
                // Validation stops at the first bad element, adds a faces message and returns, so
                // nothing is saved and the window stays open.
                if (element.getPosRow() > dashboard.getSizeRows()) {
                    KCFacesUtils.addFacesErrorMessage("dashboard.element.edit.error.startRow", element.getName(), dashboard.getSizeRows());
                    return;
                }

                if (element.getPosColumn() > dashboard.getSizeColumns()) {
                    KCFacesUtils.addFacesErrorMessage("dashboard.element.edit.error.startColumn", element.getName(), dashboard.getSizeColumns());
                    return;
                }

                // The last occupied row is posRow + height - 1. With 3 grid rows, an element at
                // row 2 of height 2 ends at row 3 and passes; with height 3 it ends at row 4 and
                // fails.
                if (element.getPosRow() + element.getSizeHeight() - 1 > dashboard.getSizeRows()) {
                    KCFacesUtils.addFacesErrorMessage("dashboard.element.edit.error.width", element.getName(), dashboard.getSizeRows());
                    return;
                }

                if (element.getPosColumn() + element.getSizeWidth() - 1 > dashboard.getSizeColumns()) {
                    KCFacesUtils.addFacesErrorMessage("dashboard.element.edit.error.width", element.getName(), dashboard.getSizeColumns());
                    return;
                }

                for (int i = 0; i < element.getSizeHeight(); i++) {
                    for (int j = 0; j < element.getSizeWidth(); j++) {
                        // This converts 1-based positions to 0-based array indices: an element at
                        // row 2, column 1, width 2 fills collision[1][0] and collision[1][1].
                        int row = element.getPosRow() + i - 1;
                        int col = element.getPosColumn() + j - 1;
                        // A nonzero cell was claimed by an earlier element; subtracting 1 from the
                        // stored value recovers its index for the overlap message.
                        if (collision[row][col] != 0) {
                            DashboardElement e = (DashboardElement) list.elementAt(collision[row][col] - 1);
                            KCFacesUtils.addFacesErrorMessage("dashboard.element.edit.error.overlap", element.getName(), e.getName());
                            return;
                        }
                        collision[row][col] = k + 1;
                    }
                }
            }
            // The mode is read here, ahead of close(), which resets the edit data.
            boolean editMode = dashboardEditData.isEditMode();
            dashboard.update();

            // The event type follows the mode: OBJECT_UPDATED for an existing dashboard,
            // OBJECT_CREATED for a new one.
            guiNotifier.notify(Dashboard.class,
                    editMode ? GUIEventType.OBJECT_UPDATED : GUIEventType.OBJECT_CREATED,
                    dashboard.getID());

            close();
        } catch (RuntimeException e) {
            // Any runtime failure in validation or update goes to handleException and skips
            // close(), so the window stays open.
            KCFacesUtils.handleException(e);
        }
    }

    public void cancelEdit(ActionEvent evt) {
        close();
    }

    @Override
    public void close() {
        // The edit data is cleared before the window closes, so the next open starts from an empty
        // state.
        dashboardEditData.reset();
        super.close();
    }

    public DataTable getElementsTable() {
        return elementsTable;
    }

    public void setElementsTable(DataTable elementsTable) {
        this.elementsTable = elementsTable;
    }

    /**
     * Returns null while no list is being edited; otherwise the list's contents are wrapped once
     * and reused until a delete or an element event clears the cache.
     */
    public ECDataModel getElements() {
        DashboardElementList list = dashboardEditData.getElementsList();
        if (list == null)
            return null;

        if (elements == null) {
            WrappedDataModelBS dm = new WrappedDataModelBS();
            dm.setWrappedData(list.toList());
            elements = dm;
        }
        return elements;
    }

    /**
     * getRowData gives the row whose action fired. The element is marked for deletion in the list,
     * not removed, and the cache is then cleared.
     */
    public void deleteDashboardElement(ActionEvent evt) {
        DashboardElement dashboardElement = (DashboardElement) elementsTable.getRowData();
        DashboardElementList list = dashboardEditData.getElementsList();
        list.markForDelete(list.getIndexOfObject(dashboardElement));

        elements = null; // reread
        // Marking the table dirty makes it fetch the data model again and pick up the rebuilt
        // list.
        elementsTable.setDirty(true);
    }

    /**
     * This is the callback registered in createComponent; any DashboardElement event, created or
     * updated, forces the table to rebuild.
     */
    public void onDashboardElementAdded(GUIEvent evt) {
        elements = null;
        elementsTable.setDirty(true);
    }

    /**
     * The current dashboard's list is passed along, so the element page edits within that same
     * list.
     */
    public void editDashboardElement(ActionEvent evt) {
        DashboardElement dashboardElement = (DashboardElement) elementsTable.getRowData();
        dashboardElementEditPage.editDashboardElement(dashboardElement, dashboardEditData.getElementsList());
    }

    public void createDashboardElement(ActionEvent evt) {
        dashboardElementEditPage.newDashboardElement(dashboardEditData.getElementsList());
    }

    /**
     * Gives the localized type label of the table's current row, or an empty string when there is
     * no table, no row data or an unlisted type.
     */
    public String getElementType() {
        if (elementsTable == null)
            return "";

        DashboardElement element = (DashboardElement) elementsTable.getRowData();
        if (element == null)
            return "";

        switch (element.getElementType()) {
            case DashboardElementRow.ELT_TYPE_URL:
                return KCFacesUtils.i18n("dashboard.element.type.url");

            case DashboardElementRow.ELT_TYPE_CHART_URL:
                return KCFacesUtils.i18n("dashboard.element.type.chartUrl");

            case DashboardElementRow.ELT_TYPE_REPORT:
                return KCFacesUtils.i18n("dashboard.element.type.report");

            case DashboardElementRow.ELT_TYPE_EMAIL_RATES:
                return KCFacesUtils.i18n("dashboard.element.type.emalRates");

            case DashboardElementRow.ELT_TYPE_COMP_STATUS:
                return KCFacesUtils.i18n("dashboard.element.type.compStatus");

            case DashboardElementRow.ELT_TYPE_CAMP_STATUS:
                return KCFacesUtils.i18n("dashboard.element.type.campStatus");

            case DashboardElementRow.ELT_TYPE_MESG_STATUS:
                return KCFacesUtils.i18n("dashboard.element.type.mesgStatus");
        }
        return "";
    }

    /**
     * Formats the current row as "(row column height width)"; for example, an element at row 2,
     * column 1 that is 1 high and 2 wide gives "(2 1 1 2)".
     */
    public String getElementPosition() {
        if (elementsTable == null)
            return "";

        DashboardElement element = (DashboardElement) elementsTable.getRowData();
        if (element == null)
            return "";

        return "(" + element.getPosRow()
                + " " + element.getPosColumn()
                + " " + element.getSizeHeight()
                + " " + element.getSizeWidth() + ")";
    }
}
