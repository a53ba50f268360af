/*
 * Lists segment models in a data table and drives the new, edit, duplicate and delete actions on
 * them. The table model is built lazily from a fresh SegmentModelList and cached until refresh
 * clears it and marks the table dirty, so the next read reloads. New and edit register the page
 * with the notifier before opening the edit page, so a later created or updated event comes back
 * through processEvent and refreshes the list. Duplicate and delete open a confirmation window
 * whose callback expression names the matching execute method and passes the selected model as its
 * data.
 */
package com.soltedex.connect.gui.customer;

import com.soltedex.connect.common.bl.tq.SegmentModel;
import com.soltedex.connect.common.bl.tq.SegmentModelList;
import com.soltedex.connect.common.db.SegmentModelRow;
import com.soltedex.connect.gui.campaign.ecruiser.WrappedDataModelBS;
import com.soltedex.connect.gui.notifier.GUIEvent;
import com.soltedex.connect.gui.notifier.GUIEventType;
import com.soltedex.connect.gui.notifier.GUINotifier;
import com.soltedex.connect.gui.notifier.Listener;
import com.soltedex.connect.survey.ui.beans.WindowsBean;
import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.advanced.datatable.DataTable;

import java.io.Serializable;

import javax.faces.event.ActionEvent;
import javax.faces.model.DataModel;

import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;

@Name("SegmentModelListPage")
public class SegmentModelListPage
	implements Serializable, Listener
{
	@In(value="SegmentModelEditPage", required=false, create=true)
	private SegmentModelEditPage segmentModelEditPage;

	@In("WindowsBean")
	private WindowsBean windowsBean;

	@In(value="GUINotifier", create=true)
	private GUINotifier guiNotifier;

	/**
	 * Bound to the page's table. getRowData on it returns the row whose action was clicked, cast
	 * to SegmentModel by each action.
	 */
	private DataTable segmentModelsTable;

	private DataModel dataModel;

	public DataModel getDataModel()
	{
		// Stays cached until refresh sets it back to null. Each rebuild loads the whole list anew.
		if(null == dataModel)
		{
			WrappedDataModelBS wm = new WrappedDataModelBS();
			wm.setWrappedData(new SegmentModelList().toList());
			dataModel = wm;
		}
		return dataModel;
	}

	public void setDataModel(DataModel dataModel)
	{
		this.dataModel = dataModel;
	}

	public DataTable getSegmentModelsTable()
	{
		return segmentModelsTable;
	}

	public void setSegmentModelsTable(DataTable segmentModelsTable)
	{
		this.segmentModelsTable = segmentModelsTable;
	}
	public void processEvent(GUIEvent event)
	{
		if ((event.getType() == GUIEventType.OBJECT_CREATED) || (event.getType() == GUIEventType.OBJECT_UPDATED))
		{
			// Runs refresh through the page's named component, so the cached model is rebuilt on
			// the next read. Events of any other type are ignored.
			KCFacesUtils.invokeSimpleMethodBinding("#{SegmentModelListPage.refresh}", null);
		}
	}

	public void newSegmentModel(ActionEvent event)
	{
		SegmentModel segment = new SegmentModel();
		// Registers before editing so the edit page's create or update event reaches processEvent.
		guiNotifier.observe(SegmentModel.class, this);
		segmentModelEditPage.edit(segment);
	}

	public void editSegmentModel(ActionEvent event)
	{
  		SegmentModel segment = (SegmentModel) segmentModelsTable.getRowData();
  		guiNotifier.observe(SegmentModel.class, this);		
		segmentModelEditPage.edit(segment);
	}

	public void duplicateSegmentModel()
	{
		SegmentModel segmentModel = (SegmentModel) segmentModelsTable.getRowData();
		// The copy is restricted when the model's user cannot reach all departments but the model
		// is cross-department. In that case the confirmation text also names that user's
		// department.
		boolean cloneAccessRestrict = !segmentModel.getUser().hasAccessToAllDepartments() && segmentModel.isCrossDepartment();

		String message = KCFacesUtils.i18n("segmentModel.duplicateSegmentModel.confirm", segmentModel.getName());
		if(cloneAccessRestrict)
		{
			message = KCFacesUtils.i18n("segmentModel.duplicateSegmentModel.restricted.confirm",
				segmentModel.getUser().getDepartmentRow().getName(), segmentModel.getName());
		}

		// The selected model is passed as the window's data and comes back as the argument of
		// executeDuplicateSegmentModel.
		windowsBean.showConfirmationWindow(KCFacesUtils.i18n("window.confirmation.title"), message,
			"#{SegmentModelListPage.executeDuplicateSegmentModel}", segmentModel);
	}

	public void executeDuplicateSegmentModel(Object data)
	{
		SegmentModel segmentModel = (SegmentModel) data;
		// Recomputed from the model that was passed in, using the same test the confirmation used.
		boolean cloneAccessRestrict = !segmentModel.getUser().hasAccessToAllDepartments() && segmentModel.isCrossDepartment();

		SegmentModelRow newTQRow = segmentModel.copySegmentModelRow();
		// A restricted copy is moved to the user's department and written with update. Any other
		// copy is left as copySegmentModelRow made it.
		if(cloneAccessRestrict)
		{
			newTQRow.setDepartmentID(segmentModel.getUser().getDepartmentID());
			newTQRow.update();
		}

	    this.refresh();
	}

	public void deleteSegmentModel()
	{
		SegmentModel segmentModel = (SegmentModel) segmentModelsTable.getRowData();
		// Only deletable models get a confirmation. Any other model gets an information window
		// naming it, and nothing is deleted.
		if(segmentModel.canDelete())
		{
			windowsBean.showConfirmationWindow(KCFacesUtils.i18n("window.confirmation.title"),
				KCFacesUtils.i18n("segmentModel.deleteSegmentModel.confirm", segmentModel.getName()),
				"#{SegmentModelListPage.executeDeleteSegmentModel}", segmentModel);
		}
		else
		{
			String msg = KCFacesUtils.i18n("segmentModel.deleteSegmentModel.cannotDelete", segmentModel.getName());
			windowsBean.showInformationWindow(KCFacesUtils.i18n("window.information.title"), msg, null, null);
		}
	}

	public void executeDeleteSegmentModel(Object data)
	{
		SegmentModel segmentModel = (SegmentModel) data;
		segmentModel.delete();
		refresh();
	}

	public void refresh()
	{
		dataModel = null;
	    // Skipped when no table is bound. Clearing dataModel alone still forces a reload.
	    if(null != segmentModelsTable)
	    {
		    segmentModelsTable.setDirty(true);
	    }
	}
}
