/*
 * Drives the detail page for one system report: renaming it, deleting it, and managing its display
 * columns. The report comes from the ReportNavigator at construction. Each column row has a
 * Boolean selection flag in selectedList, kept at the same index as the column list, so every
 * removal from the list also removes the flag at that index. Events carry their action in param1
 * or param2. Handlers that open a column or create one hand it to the navigator through
 * setDColumn.
 */
package com.soltedex.connect.gui.sysrep;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.sysreport.SysReport;
import com.soltedex.connect.common.bl.sysreport.SysReportDisplayColumn;
import com.soltedex.connect.common.bl.sysreport.SysReportDisplayColumnList;
import com.soltedex.connect.common.bl.sysreport.SysReportList;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.gui.lib.ListCreateObjectEvent;
import com.soltedex.connect.gui.lib.ListDeleteEvent;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.ListSelectAndGoEvent;
import com.soltedex.connect.gui.lib.UIEvent;
import com.soltedex.connect.gui.lib.UpdateAndGoEvent;

import javax.servlet.http.HttpServletRequest;

public class SysReportDetailsPage  extends ListPage
{
    /**
     * Action codes compared against an event's param2 in the delete handlers.
     */
    public static final int DELETE_REPORT   = 1;
    public static final int DELETE_COLUMN   = 2;
    public static final int DELETE_SELECTED_COLUMNS         = 3;

    private SysReport report                = null;
    /**
     * Static, so one value is shared by every instance of this page, not held per report.
     */
    private static boolean allSelected = false;

    /**
     * Holds one Boolean per display column, at the same index as that column in the list;
     * isSelected reads it.
     */
    private VArray selectedList = new VArray();
    /**
     * IDs posted in the "measurement" parameter by the most recent bulk delete.
     */
    private long[] selectedColumns = null;
    /**
     * Columns marked during bulk deletes; contains() keeps each column in it at most once.
     */
    private VArray colList = new VArray();

    public SysReportDetailsPage(ReportNavigator nav, HttpServletRequest request)
    {
        super(nav, request);
        // The report is fixed here for the life of the page; the other methods read this field
        // rather than asking the navigator again.
        report = nav.getSysReport();
        setObject(report);

        //Set the list
        SysReportDisplayColumnList list = report.getSysReportDisplayColumnList();
        Debug.kcassert(list != null);
        setList(list);

        if (list != null)
        {
            Debug.HS.println("Setting all values to false");
            // Every flag starts false, one per column, so selectedList.size() matches list.size().
            for (int i=0; i < list.size(); i++)
                selectedList.addElement(new Boolean(false));
        }

    }

    public boolean isSelected(long id)
    {
        // Finds the column's position by ID and reads the flag stored at that same position.
        int index = indexOf(id);
        Debug.HS.println("Value at position "+index+" is "+((Boolean)selectedList.elementAt(index)).booleanValue());
        return ((Boolean)selectedList.elementAt(index)).booleanValue();
    }


    protected void deleteReport(DeleteAndGoEvent ev)
    {
        // The report is deleted only when it is unlocked and canDelete() is true, and then only if
        // the user confirms.
        if (!report.isLocked())
        {
            if (report.canDelete())
            {
                // Saves the posted form values into the report before the confirmation dialog.
                updateObject(ev);
                if (ev.confirm("Are you sure you want to delete " +
                             "system report '" + report.getName() + "'?  " +
                             "If yes click OK.  If no click Cancel."))
                {
                    SysReportList list = ((ReportNavigator)nav).getSysReportList();
                    // The report is removed from the navigator's list only if it is still found
                    // there.
                    if (list.getIndexOfObject(report) != -1)
                    {
                        list.deleteElement(report);
                    }
                }
            }
            else
            {
                ev.alertAndStay("'" + report.getName() + "' is locked and " +
                                 "cannot be deleted.");
            }
        }
        else
        {
            ev.alertAndStay("'" + report.getName() + "' is locked and " +
                             "cannot be deleted.");
        }
    }

    protected SysReportDisplayColumn getDisplayColumn(long id)
    {
        SysReportDisplayColumnList list =
                        report.getSysReportDisplayColumnList();
        SysReportDisplayColumn column = null;

        // Linear scan that compares IDs; the first column with a matching ID is returned.
        for (int i=0; i<list.size(); i++)
        {
            column = (SysReportDisplayColumn)list.elementAt(i);
            if (column.getID() == id)
               return column;
        }
        return column;
    }

    protected int indexOf(long id)
    {
        SysReportDisplayColumnList list =
                        report.getSysReportDisplayColumnList();
        SysReportDisplayColumn column = null;

        // Returns the position of the first column with this ID, or -1 if no column has it.
        for (int i=0; i<list.size(); i++)
        {
            column = (SysReportDisplayColumn)list.elementAt(i);
            if (column.getID() == id)
               return i;
        }
        return -1;
    }

    protected void deleteColumn(ListDeleteEvent ev, long id, boolean prompt)
    {
        // The posted form is saved before the lookup, so any edits are applied even when nothing
        // is deleted.
        updateObject(ev);
        int index = indexOf(id);
        // The column is fetched only when index is not -1, so an unknown ID reaches the alert below.
        SysReportDisplayColumn dColumn = (index != -1) ?
            (SysReportDisplayColumn)getList().elementAt(index) : null;

        if ((dColumn != null) && (dColumn.canDelete())) {
            if (prompt &&
               (ev.confirm("Are you sure you want to delete " +
                             "column '" + dColumn.getName() + "'?  If yes " +
                             "click OK.  If no click Cancel."))) {
                // The column and its flag are removed at the same index, which keeps selectedList
                // aligned with the list.
                getList().deleteElement(index);
                Debug.HS.println("deleteColumn(): Deleting Display Column "+dColumn.getID()+" at "+index+ " position");
                selectedList.removeElementAt(index);
            }

        }
        else
        {
            ev.alert("You can't delete column '" + (dColumn != null ? dColumn.getName() : String.valueOf(id)) + "'.");
        }
    }

    /*************************************
     *  Event methods
     *************************************/
    public void processEvent(ListSelectAndGoEvent ev)
    {
        ((ReportNavigator)nav).setDColumn((SysReportDisplayColumn) getList().elementAt(ev.getIndex()));
        // The chosen row is already set as the navigator's current column when the base class
        // handles navigation.
        super.processEvent(ev);
    }

    public void processEvent(DeleteAndGoEvent ev)
    {
        Debug.HS.println("Got DeleteAndGoEvent param1 = "+ev.getParam1()+ " param2= "+ev.getParam2());
        switch (ev.getParam2AsInt())
        {
            case DELETE_REPORT:
                deleteReport(ev);
                break;
            // Single-column deletes arrive as a ListDeleteEvent, so this case does nothing here.
            case DELETE_COLUMN:
                break;
            case DELETE_SELECTED_COLUMNS:

                updateObject(ev);
                //Get list of selected columns before deleting them
                selectedColumns = getArryLongParam("measurement");
                for (int i=0; i< selectedColumns.length; i++)
                    Debug.HS.println("selectedColumns["+i+"] = "+selectedColumns[i]);

                //First remember the selected columns and mark them as selected
                for (int j=0; j < selectedColumns.length; j++)
                {
                    // Columns are found by ID, so an ID that no longer matches a column is
                    // skipped.
                    int index = indexOf(selectedColumns[j]);
                    if (index == -1)
                        continue;
                    SysReportDisplayColumn dColumn =
                    (SysReportDisplayColumn)getList().elementAt(index);
                    if (!colList.contains(dColumn))
                    {
                        Debug.HS.println("Adding col "+ dColumn.getName());
                        colList.addElement(dColumn);
                        Debug.HS.println("Setting value at "+selectedColumns[j]+" to true");
                        // If the user cancels the confirmation, these flags stay true, so
                        // isSelected still reports those columns as checked.
                        selectedList.setElementAt(new Boolean(true), index);
                    }
                }


                // The count in the message is the number of posted IDs, including any that match
                // no column.
                if (ev.confirm("Are you sure you want to " +
                    "delete the selected " + selectedColumns.length + " column(s)?  If yes " +
                    "click OK.  If no click Cancel."))
                {

                    for (int j=0; j < selectedColumns.length; j++)
                    {
                        // The index is looked up again on each pass because each delete shifts
                        // later rows. For example, IDs 5 and 9 at positions 0 and 2: after 5 is
                        // removed, 9 is found at position 1.
                        int index = indexOf(selectedColumns[j]);
                        SysReportDisplayColumn dColumn = (index != -1) ?
                            (SysReportDisplayColumn)getList().elementAt(index) : null;

                        if ((dColumn != null) && (dColumn.canDelete()))
                        {
                            getList().deleteElement(index);
                            Debug.HS.println("deleteColumn(): Deleting Display Column "+dColumn.getID()+" at "+index+ " position");
                            selectedList.removeElementAt(index);
                        }
                        else
                        {
                            ev.alert("You can't delete column '" + (dColumn != null ? dColumn.getName() : String.valueOf(selectedColumns[j])) + "'.");
                        }
                    }
                }

                break;

            default:
                break;
        }
    }


    public void processEvent(ListDeleteEvent ev)
    {
        // Turns the clicked row into its column ID and deletes with a confirmation prompt.
        if (ev.getParam2AsInt() == DELETE_COLUMN)
            deleteColumn(ev, ((SysReportDisplayColumn)getList().elementAt(ev.getIndex())).getID(), true);
    }

    public void processEvent(UIEvent ev)
    {
        int sel = ev.getParam1AsInt();
        // A param1 of 0 selects every column; any other value clears every flag.
        if (sel == 0)
            allSelected = true;
        else
            allSelected = false;

        Debug.HS.println("setting all values to "+allSelected);
        if (getList() != null)
        {
            for (int i=0; i < selectedList.size(); i++)
                selectedList.setElementAt(new Boolean(allSelected), i);
        }
    }


    public boolean hasAllColumnsSelected()
    {
        return allSelected;
    }

    public void processEvent(ListCreateObjectEvent ev)
    {
        // Checks only the first column: a machine-based first column blocks adding more.
        SysReportDisplayColumn dC =
        ((SysReportDisplayColumnList)getList()).getSysReportDisplayColumnAt(0);
        // splice type 12: machine-based report
        if ((dC != null) && (dC.getSpliceType() == 12))
        {
            ev.alertAndStay("Only one column is allowed in machine-based reports.");
            return;
        }

        // The new column is not put in the list here; the list is passed to it through
        // setListToAddAfterFirstSaveToDB.
        dC = new SysReportDisplayColumn(((ReportNavigator)nav).getSysReport());
        dC.setListToAddAfterFirstSaveToDB(getList());

        ((ReportNavigator)nav).setDColumn(dC);
        nav.setSelectedObject(dC);
    }

    public String getHtmlName()
    {
        // Names the field "report", the same request parameter that setReportName and the update
        // handler read.
        return getHtmlNameValue("report", report.getName());
    }

    public String getName()
    {
        if (report != null)
            return report.getName();
        return null;
    }

    public void setReportName()
    {
        String repName = getStringParam("report").trim();
        Debug.HS.println("Report Name = "+repName);
        // A blank name after trimming is ignored and the existing name is kept.
        if (!repName.equals(""))
            report.setName( repName );
    }

    public void processEvent(UpdateAndGoEvent ev)
    {
		Debug.HS.println("Got UpdateAndGoEvent");
        String repName = getStringParam("report").trim();

        // A locked report skips both renaming and update(), but navigation below still goes ahead.
        if (!report.isLocked())
        {
            if (repName.equals(""))
            {
                ev.alertAndStay("Please enter a report name.");
                // Returns before the navigation code, so a blank name keeps the user on this page.
                return;
            }
            report.setName( repName );
            report.update();
        }

        // A non-null param2 is read as a row index, and that row's column becomes the navigator's
        // current column before reload is flagged.
        if (ev.getParam2() != null)
            ((ReportNavigator)nav).setDColumn(
            (SysReportDisplayColumn) getList().elementAt(ev.getParam2AsInt()));
        ((ReportNavigator)nav).setReload(true);
    }
}
