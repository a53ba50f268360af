/*
 * Backs the report-editing JSP page. It renders a tree of measurement groups with checkboxes and
 * handles the events posted from that tree to add or remove display columns on the report held by
 * the ReportNavigator. The constructor takes the report from the navigator, then expands and
 * checks the capsules of columns already in the report. Each event handler first copies the report
 * name from the request. Then setValues writes the posted form settings into the column being
 * edited, before the selection changes. Splice mode (splice type 12) limits a report to one
 * column; UpdateAndGoEvent saves the report, its columns and, for a new report, its place in the
 * navigator's list.
 */
package com.soltedex.connect.gui.sysrep;

import com.solritra.common.lib.Compare;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.sysreport.SysReport;
import com.soltedex.connect.common.bl.sysreport.SysReportColumn;
import com.soltedex.connect.common.bl.sysreport.SysReportColumnList;
import com.soltedex.connect.common.bl.sysreport.SysReportDisplayColumn;
import com.soltedex.connect.common.bl.sysreport.SysReportDisplayColumnList;
import com.soltedex.connect.common.bl.sysreport.SysReportList;
import com.soltedex.connect.common.bl.sysreport.SysReportSelect;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.gui.html.HtmlSelect;
import com.soltedex.connect.gui.lib.ClickEvent;
import com.soltedex.connect.gui.lib.ListSelectAndGoEvent;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.UIEvent;
import com.soltedex.connect.gui.lib.UpdateAndGoEvent;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

public class EditSysReportPage extends NewJspPage {

	/**
	 * Request parameter names read by setValues, setReportName and processEvent(UpdateAndGoEvent).
	 */
	public static final String        P_DISPLAY_TYPE       = "dataType";
	public static final String        P_SPLICE_TYPE        = "spliceType";
	public static final String        P_ENABLED            = "enabled";
	public static final String        P_REPORT_NAME        = "report";
	public static final boolean       P_EXPAND             = true;
	public static final boolean       P_COLLAPSE           = false;
	public static final String        TREE_EVENT           = "tree_event";

	private boolean                   stateChanged         = true;
	/**
	 * Capsule of the column whose settings the form edits; null when no column is selected.
	 */
	private UICapsule                 selectedCapsule      = null;
	/**
	 * Maps a group name to a name-sorted VArray of the measurement names included in the report;
	 * empty groups are removed.
	 */
	private Hashtable                 includedMeasurements = null;
	private SysReport                 report               = null;
	/**
	 * Keys are group capsules whose object is the group name; values are VArrays of column
	 * capsules whose object is a SysReportColumn.
	 */
	private Hashtable                 groupTable           = SysReportColumnList.getReportGroupColumns();
	private SysReportDisplayColumnList displayColumnList;
	/**
	 * The display column being edited; it is also published to the navigator as dColumn so a
	 * rebuilt page reopens it.
	 */
	private SysReportDisplayColumn    displayColumn;

	public static final String SPLICE_REPORT_ERROR_MSG  = "Only one column is allowed in machine-based reports.";
   public static final String EMPTY_REPORT_NAME_MSG    = "Please enter a report name.";

	/**
	 * True when the report is in splice mode; it starts from the columns' splice types and is
	 * flipped by ListSelectAndGoEvent.
	 */
	private boolean isSplice;

	public EditSysReportPage(ReportNavigator nav,
	                         HttpServletRequest request) {
		super(nav, request);

		report = nav.getSysReport();
		setObject(report);
		includedMeasurements = new Hashtable();
		displayColumnList = report.getSysReportDisplayColumnList();
		// The tree is restored only when the report already has columns.
		if (displayColumnList != null) {
			if (displayColumnList.size() != 0) {
				setMeasurementValues();
			}
		}
		isSplice = hasSplicedColumn();
	}

	/**
	 * For each display column, finds its group capsule and expands it, checks the matching column
	 * capsule and records the name. Columns whose group is not in groupTable are skipped. If a
	 * column's ID equals that of the navigator's dColumn, it becomes the edited column.
	 */
	public void setMeasurementValues() {
		SysReportDisplayColumn displayColumn;
		SysReportColumn column;
		String groupName;
		UICapsule grCapsule;
		UICapsule colCapsule;

		for (int i = 0; i < displayColumnList.size(); i++) {
			displayColumn = (SysReportDisplayColumn) displayColumnList.elementAt(i);
			column = displayColumn.getReportColumn();
			groupName = column.getGroupName();
			grCapsule = containsGroupName(groupName);
			if (grCapsule != null) {
				grCapsule.setExpanded(P_EXPAND);
			} else {
				continue;
			}
			colCapsule = getColumnCapsule(grCapsule, column);
			if (colCapsule != null) {
				colCapsule.setSelected(true);
				addMeasurementToReport(groupName, column.getName());
				SysReportDisplayColumn current = ((ReportNavigator) nav).getDColumn();
				SysReportColumn defaultColumn = current == null ? null : current.getReportColumn();
				if (defaultColumn != null && column.getID() == defaultColumn.getID()) {
					selectedCapsule = colCapsule;
					// "this." is needed because the local variable of the same name shadows the
					// field.
					this.displayColumn = displayColumn;
				}
			}
		}
	}

	/**
	 * Scans the group's capsules linearly, matching by column ID, and returns null when none
	 * match; grCapsule must be a key of groupTable.
	 */
	public UICapsule getColumnCapsule(UICapsule grCapsule, SysReportColumn column) {
		UICapsule colCapsule;
		SysReportColumn capsuleColumn;
		VArray list = (VArray) groupTable.get(grCapsule);

		for (int i = 0; i < list.size(); i++) {
			colCapsule = (UICapsule) list.elementAt(i);
			capsuleColumn = (SysReportColumn) colCapsule.getObject();
			if (capsuleColumn.getID() == column.getID()) {
				return colCapsule;
			}
		}
		return null;
	}

	/**
	 * Gets the name attribute of the EditSysReportPage object
	 *
	 *@return The name value
	 */
	public String getName() {
		if (report != null) {
			return report.getName();
		}
		return null;
	}

	/**
	 * Gets the htmlName attribute of the EditSysReportPage object
	 *
	 *@return The htmlName value
	 */
	public String getHtmlName() {
		if (displayColumn != null) {
			return getHtmlNameValue("name", displayColumn.getName());
		}

		return "";
	}

	/**
	 * Gets the includedMeasurements attribute of the EditSysReportPage object
	 *
	 *@return The includedMeasurements value
	 */
	public Hashtable getIncludedMeasurements() {
		return includedMeasurements;
	}

	/**
	 * Gets the selectedCapsule attribute of the EditSysReportPage object
	 *
	 *@return The selectedCapsule value
	 */
	public UICapsule getSelectedCapsule() {
		return selectedCapsule;
	}

	/**
	 * Adds a measurement name to the sorted list kept for its group.
	 */
	private void addMeasurementToReport(String groupName, String column) {
		VArray list = null;
		if (!includedMeasurements.containsKey(groupName)) {
			list = new VArray();
		} else {
			list = (VArray) includedMeasurements.get(groupName);
		}
		// Duplicate names are ignored, so each name appears once per group.
		if (!list.contains(column)) {
			list.addElement(column);
		}
		// Re-sorts with CompareByName after every add, so the list stays in case-insensitive name
		// order.
		list.sort(new CompareByName(), P_EXPAND);
		// The put is needed when the list was just created.
		includedMeasurements.put(groupName, list);
	}

	/**
	 * Removes a measurement name from its group, dropping the group when it becomes empty.
	 */
	private void removeMeasurementFromReport(String groupName, String column) {
		VArray list = null;
		if (includedMeasurements.containsKey(groupName)) {
			list = (VArray) includedMeasurements.get(groupName);
			if (list.contains(column)) {
				list.removeElement(column);
				includedMeasurements.put(groupName, list);
			}
			if (list != null) {
				// Dropping empty groups keeps only groups with at least one name as keys.
				if (list.size() == 0) {
					includedMeasurements.remove(groupName);
				}
			}
		}
	}

	/**
	 * A blank or whitespace-only name leaves the current name unchanged, so tree events never
	 * clear it.
	 */
	public void setReportName() {
		String repName = getStringParam(P_REPORT_NAME).trim();
		if (!repName.equals("")) {
			report.setName(repName);
		}
	}

	/**
	 * Handles the pencil link. Param1 is the column's index in its group's list and param2 is the
	 * group name. setValues stores the form for the previously edited column before the switch;
	 * displayColumn becomes null if no display column has the clicked ID.
	 */
	public void processEvent(ClickEvent ev) {
		setReportName();
		String grName = ev.getParam2();
		UICapsule grCapsule = containsGroupName(grName);
		if (grCapsule == null) {
			return;
		}
		setValues();
		int position = ev.getParam1AsInt();
		VArray list = (VArray) groupTable.get(grCapsule);
		UICapsule colCapsule = (UICapsule) list.elementAt(position);

		colCapsule.setSelected(true);
		selectedCapsule = colCapsule;
		displayColumn = getDisplayColumnFromList(((SysReportColumn) colCapsule.getObject()).getID());
		((ReportNavigator) nav).setDColumn(displayColumn);
	}

	/**
	 * An unlocked report needs a non-blank name and is updated; a locked one skips both steps.
	 * Then, in splice mode, more than one column keeps the user on the page; otherwise the form is
	 * saved and every column is updated.
	 */
	public void processEvent(UpdateAndGoEvent ev) {
		String repName = getStringParam(P_REPORT_NAME).trim();
		if (!report.isLocked()) {
			if (repName.equals("")) {
				ev.alertAndStay(EMPTY_REPORT_NAME_MSG);
				return;
			}
			report.setName(repName);
			report.update();
		}

		if ((isSplice) && (displayColumnList.size() > 1)) {
			ev.alertAndStay(SPLICE_REPORT_ERROR_MSG);
			return;
		}
		setValues();
		SysReportDisplayColumn col = null;
		for (int i = 0; i < displayColumnList.size(); i++) {
			col = (SysReportDisplayColumn) displayColumnList.elementAt(i);
			col.update();
		}

		// If the report is being created then this is the time to
		// add the report to the SysReportList
		if (((ReportNavigator) nav).getNewReportFlag()) {
			SysReportList sysrepList = ((ReportNavigator) nav).getSysReportList();
			// The existence check stops the report being added to the list twice.
			if (!sysrepList.isObjectExist(report)) {
				sysrepList.addObjectToList(report);
			}
			((ReportNavigator) nav).setSysReportList(sysrepList);
			((ReportNavigator) nav).setNewReportFlag(false);
		}
	}

	/**
	 * Flips splice mode. Example: with three columns, false becomes true, the alert fires and the
	 * flag reverts to false; with one column, the flag turns true and that column gets type 12.
	 */
	public void processEvent(ListSelectAndGoEvent ev) {
		setReportName();
		isSplice = !isSplice;
		if (isSplice && (displayColumnList.size() > 1)) {
			ev.alertAndStay(SPLICE_REPORT_ERROR_MSG);
			// Reverting keeps the flag consistent with the columns, which were left unchanged.
			isSplice = false;
		} else {
			// Every column takes the splice type of the mode now chosen.
			for (int i = 0; i < displayColumnList.size(); i++) {
				((SysReportDisplayColumn) displayColumnList.elementAt(i)).setSpliceType(
					isSplice ? 12 : 11);
			}
		}
	}

	/**
	 * "checked" when in splice mode or when any column already has splice type 12.
	 */
	public String getSpliceChecked() {
		if (!isSplice && !hasSplicedColumn()) {
			return "";
		} else {
			return "checked";
		}
	}

	/**
	 * Same condition as getSpliceChecked, giving 12 for splice and 11 otherwise.
	 */
	public int getSpliceValue() {
		if (!isSplice && !hasSplicedColumn()) {
			return 11;
		} else {
			return 12;
		}
	}

	/**
	 * Stops at the first column with splice type 12; returns false for a null or empty list.
	 */
	public boolean hasSplicedColumn() {
		SysReportDisplayColumn displayColumn = null;
		if (displayColumnList == null) {
			return false;
		}
		for (int i = 0; i < displayColumnList.size(); i++) {
			displayColumn = (SysReportDisplayColumn) displayColumnList.elementAt(i);
			if (displayColumn.getSpliceType() ==
				12) {
				return true;
			}
		}
		return false;
	}

	private SysReportDisplayColumn getDisplayColumnFromList(String name) {
		SysReportDisplayColumn col = null;
		if (displayColumnList == null) {
			return null;
		}
		for (int i = 0; i < displayColumnList.size(); i++) {
			col = (SysReportDisplayColumn) displayColumnList.elementAt(i);
			if (col.getName().equals(name)) {
				return col;
			}
		}
		return null;
	}

	/**
	 * Returns the first column with the given ID, or null when the list is null or nothing
	 * matches.
	 */
	private SysReportDisplayColumn getDisplayColumnFromList(long id) {
		SysReportDisplayColumn col = null;
		if (displayColumnList == null) {
			return null;
		}
		for (int i = 0; i < displayColumnList.size(); i++) {
			col = (SysReportDisplayColumn) displayColumnList.elementAt(i);
			if (col.getID() == id) {
				return col;
			}
		}
		return null;
	}

	/**
	 * Expands or collapses a group, or toggles/edits a measurement in the tree.
	 */
	public void processEvent(UIEvent ev) {

		setReportName();

		String grName = ev.getParam2();
		UICapsule grCapsule = containsGroupName(grName);
		if (grCapsule == null) {
			return;
		}

		// The group header link sends the text 'null' as param1, so this case only toggles the
		// group open or closed.
		if (ev.getParam1() == null || ev.getParam1().equals("null")) {
			grCapsule.setExpanded(!grCapsule.isExpanded());
			return;
		}

		// Saves the form into the previously edited column before the selection changes.
		setValues();

		int position = ev.getParam1AsInt();

		VArray list = (VArray) groupTable.get(grCapsule);

		// The position is the index k that getMeasurementTree wrote for this checkbox.
		UICapsule colCapsule = (UICapsule) list.elementAt(position);

		// Only checkbox events toggle selection; a ClickEvent leaves it as is. In splice mode with
		// one column present, ticking a new box is refused, while unticking is still allowed.
		if (!(ev instanceof ClickEvent)) {
			if (isSplice && (displayColumnList.size() >= 1)
				 && !colCapsule.isSelected()) {
				ev.alertAndStay(SPLICE_REPORT_ERROR_MSG);
				return;
			}

			colCapsule.setSelected(!colCapsule.isSelected());
		}
		// Becomes null when the box was just cleared.
		selectedCapsule = colCapsule.isSelected() ? colCapsule : null;

		SysReportColumn measurement = null;

		measurement = (SysReportColumn) colCapsule.getObject();

		// A pencil click reuses the report's existing column by ID; a checkbox toggle builds a
		// fresh SysReportDisplayColumn for the measurement.
		if (ev instanceof ClickEvent) {
			displayColumn = getDisplayColumnFromList(measurement.getID());
		} else {
			displayColumn = new SysReportDisplayColumn(report, measurement);
		}
		((ReportNavigator) nav).setDColumn(displayColumn);

		if (colCapsule.isSelected()) {
			report.addSysReportDisplayColumn(displayColumn);
			addMeasurementToReport(grName, measurement.getName());
		} else {
			SysReportDisplayColumn temp = report.removeSysReportDisplayColumn(displayColumn);
			boolean isNewReport = ((ReportNavigator) nav).getNewReportFlag();
			// Only a report that is not being created has its removed column deleted from the
			// database; a failed delete is logged and the removal from the page still proceeds.
			if (!isNewReport) {
				if (temp != null) {
					try {
						temp.delete();
					} catch (Exception ex) {
						Debug.HS.println(
							"Unable to delete column " + temp.getName() + " from database");
					}
				}
			}
			removeMeasurementFromReport(grName, measurement.getName());
		}

		if (ev instanceof ClickEvent) {
			((ReportNavigator) nav).setDColumn(displayColumn);
		}
	}

	/**
	 * Gets the groupNames attribute of the EditSysReportPage object
	 *
	 *@return The groupNames value
	 */
	public VArray getGroupNames() {
		// Hashtable key order is unspecified, so the names are sorted to give a stable tree order.
		Enumeration myenum = groupTable.keys();
		VArray groups = new VArray();
		while (myenum.hasMoreElements()) {
			UICapsule cap = (UICapsule) myenum.nextElement();
			groups.addElement((String) cap.getObject());
		}
		groups.sort(new CompareByName(), P_EXPAND);
		return groups;
	}

	/**
	 * Finds the group capsule with the given name.
	 *
	 *@param name the group name
	 *@return the matching capsule, or null
	 */
	public UICapsule containsGroupName(String name) {
		// Linear scan by group name; returns null for an unknown name, which the event handlers
		// use to ignore the event.
		Enumeration myenum = groupTable.keys();
		while (myenum.hasMoreElements()) {
			UICapsule capsule = (UICapsule) myenum.nextElement();
			String grName = (String) capsule.getObject();
			if (grName.equals(name)) {
				return capsule;
			}
		}
		return null;
	}

	/**
	 * Gets the displayList attribute of the EditSysReportPage object
	 *
	 *@return The displayList value
	 */
	public HtmlSelect getDisplayList() {
		// Lists every display type name with its type code, and preselects the edited column's
		// type when there is one.
		HtmlSelect displaySelect = new HtmlSelect();

		SysReportDisplayColumn displayColumn = this.displayColumn;

		SysReportSelect l = SysReportDisplayColumn.getAllDisplayTypes();
		String[] displayNames = l.getAllNames();

		for (int i = 0; i < displayNames.length; i++) {
			String name = displayNames[i];
			displaySelect.addElement(name, l.getTypeCodeByName(name));
		}
		if (displayColumn != null) {
			displaySelect.setSelectedValue(displayColumn.getDisplayType());
		}
		return displaySelect;
	}

	/**
	 * Gets the enabled attribute of the EditSysReportPage object
	 *
	 *@return The enabled value
	 */
	public String isEnabled() {
		// Returns "1" or "0" for the edited column, or "" when none is selected.
		if (displayColumn != null) {
			return displayColumn.isEnabled() ? "1" : "0";
		}
		return "";
	}

	/**
	 * Gets the htmlEnabled attribute of the EditSysReportPage object
	 *
	 *@return The htmlEnabled value
	 */
	public String getHtmlEnabled() {
		if (displayColumn != null) {
			return displayColumn.isEnabled() ? "checked" : "";
		}

		return "";
	}

	/**
	 * Builds the tree HTML group by group in sorted order. Each header fires a UIEvent with param1
	 * 'null'. An expanded group lists a checkbox per column whose value and event param are its
	 * index k, and checked columns also get a pencil link that fires a ClickEvent.
	 */
	public String getMeasurementTree() {
		String res = "";

		VArray grNames = getGroupNames();
		for (int i = 0; i < grNames.size(); i++) {
			String gr = (String) grNames.elementAt(i);
			// The names come from groupTable's keys, so a capsule is found for each.
			UICapsule cap = containsGroupName(gr);

			res +=
				"<a href=\"javascript:fireKCEvent('com.soltedex.connect.gui.lib.UIEvent','null','"
				 + gr
				 + "')\">";
			String src = null;
			if (cap.isExpanded()) {
				src = "../../images/detail/down_arrow.gif";
			} else {
				src = "../../images/detail/up_arrow.gif";
			}
			res +=
				"<img src=\"" + src + "\" name=\"elOneArrow\"  align=absmiddle border=0>";
			res += "</a><b>" + gr + "</b><br>";

			if (cap != null) {

				if (cap.isExpanded()) {
					VArray columns = (VArray) groupTable.get(cap);
					for (int k = 0; k < columns.size(); k++) {
						UICapsule colCap = (UICapsule) columns.elementAt(k);
						SysReportColumn measurement = (SysReportColumn) colCap.getObject();
						String checked = colCap.isSelected() ? "checked" : "";

						res +=
							"&nbsp;&nbsp;&nbsp;&nbsp;" +
							"<INPUT TYPE=checkbox NAME=\"measurement\"  " +
							"VALUE=" + k + " " + checked;

						res +=
							" onClick=\"javascript:fireKCEvent('com.soltedex.connect.gui.lib.UIEvent','" +
							  k + "','" + gr + "') \">";

						res += measurement.getName();

						if (colCap.isSelected()) {
							res += "<a " +
							   "href=\"javascript:fireKCEvent('com.soltedex.connect.gui.lib.ClickEvent','" + k + "','" + gr + "') \">";
							res += "<IMG border=0 src= \"../../images/pencil_wheat.gif\" alt=\"edit\">";
							res += "</a>";
						} else {
							res += "&nbsp;";
						}
						res += "<br>";
					}
				}
			}
			res += "<br>";
		}
		return res;
	}

	/**
	 * Copies the posted column settings into the selected display column.
	 */
	protected void setValues() {

		// With no column being edited there is nothing to store.
		if (displayColumn == null) {
			return;
		}

		// If the edited column has left the report's list, for example just after it was removed,
		// the selection is cleared and nothing is written.
		int index = displayColumnList.getIndexOfObject(displayColumn);
		if (index == -1) {
			selectedCapsule = null;
			return;
		}

		// Takes the element stored in the list so that the updates land on it.
		displayColumn = (SysReportDisplayColumn) displayColumnList.elementAt(
			index);

		String dispColName = getStringParam("name");
		// The posted name is written when it is non-blank, or when no capsule is selected, in
		// which case even a blank name is written.
		if ((dispColName.trim() != null) && !dispColName.trim().equals("") || selectedCapsule == null) {
			displayColumn.setName(getStringParam("name"));
		} else {
			dispColName = ((SysReportColumn) selectedCapsule.getObject()).getName();
		}
		displayColumn.setDisplayType(getIntParam(P_DISPLAY_TYPE));

		// A posted splice value of 0 gives type 11; any other value, such as 1, gives 12.
		int sp = (getIntParam(P_SPLICE_TYPE) ==
			0)
			 ? 11
			 : 12;

		displayColumn.setSpliceType(sp);

		// Only the value "on", in any case, enables the column; this is what an HTML checkbox
		// without a value attribute posts when ticked.
		boolean enable = getStringParam(P_ENABLED).equalsIgnoreCase("on");
		displayColumn.setEnabled(enable);
	}

	/**
	 * Compares names of measurements and groups
	 */
	public class CompareByName implements Compare {
		/**
		 * Treats null as empty and compares upper-cased, so "abc" sorts before "ABD" and null
		 * sorts before any non-empty name.
		 */
		public int compare(Object obj1, Object obj2) {
			String name1 = (String) obj1;
			String name2 = (String) obj2;

			name1 = (name1 == null) ? "" : name1;
			name2 = (name2 == null) ? "" : name2;
			name1 = name1.toUpperCase();
			name2 = name2.toUpperCase();

			return name1.compareTo(name2);
		}
	}
}
