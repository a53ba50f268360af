/*
 * Seam component behind the audience model list page: the table is built lazily from a fresh
 * AudienceModelList and cached until refresh() clears it. New and edit actions subscribe this page
 * to AudienceModel events on the GUINotifier before handing the model to AudienceModelEditPage, so
 * processEvent can reload the list after a save. Duplicate and delete open a confirmation window
 * that calls back executeDuplicateAudienceModel or executeDeleteAudienceModel through an EL
 * expression, passing the selected model as data; both then call refresh().
 */
package com.soltedex.connect.gui.customer;

import com.soltedex.connect.common.bl.tq.AudienceModel;
import com.soltedex.connect.common.bl.tq.AudienceModelList;
import com.soltedex.connect.common.db.TargetingQueryRow;
import com.soltedex.connect.gui.campaign.ecruiser.WrappedDataModelBS;
import com.soltedex.connect.gui.notifier.GUIEvent;
import com.soltedex.connect.gui.notifier.GUIEventType;
import com.soltedex.connect.gui.notifier.GUINotifier;
import com.soltedex.connect.gui.notifier.Listener;
import com.soltedex.connect.jsf.HomePage;
import com.soltedex.connect.survey.ui.beans.WindowsBean;
import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.advanced.datatable.DataTable;
import ecruiser.advanced.window.Window;

import java.io.Serializable;
import java.util.List;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.model.DataModel;

import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;

/** JSF Managed Bean: AudienceModelListPage
 */
@Name("AudienceModelListPage")
public class AudienceModelListPage implements Serializable, Listener {
	/** Windows Bean
	 */
	@In("WindowsBean")
	private WindowsBean windowsBean;

	/** AudienceModelEditPage Bean.*/
	@In(value="AudienceModelEditPage",create = true)
	private AudienceModelEditPage audienceModelEditPage;

	@In(value ="AudienceModelEditData", create = true, required = false)
	private AudienceModelEditData audienceModelEditData;

	/** FacesContext Bean.*/
	@In("#{facesContext}")
	private FacesContext facesContext;

	/** Home Page Bean.*/
	@In("HomePage")
	private HomePage homePage;
	
	/**
	 * Used to subscribe this page to AudienceModel events, which arrive in processEvent.
	 */
	@In(value="GUINotifier", create=true)
	private GUINotifier guiNotifier;

	/** UI Component variable: audienceModelsTable
	 */
	private DataTable audienceModelsTable;
	
	/**
	 * Null means stale: the next getDataModel call rebuilds it from the current audience models.
	 */
	private DataModel dataModel;

	/** UI Component variable: createWindow.
	 */
	private Window createWindow;

	public Window getCreateWindow() {
		return createWindow;
	}

	public void setCreateWindow(Window createWindow) {
		this.createWindow = createWindow;
	}

	public DataModel getDataModel() {
		// The list is loaded only on the first call after construction or refresh(), so repeated
		// renders share one query result.
		if (null == dataModel) {
			WrappedDataModelBS wm = new WrappedDataModelBS();
			wm.setWrappedData(getAudienceModels());
			dataModel = wm;
		}
		return dataModel;
	}

	private List<AudienceModel> getAudienceModels() {
		return new AudienceModelList().toList();
	}
	
	public void setDataModel(DataModel dataModel) {
		this.dataModel = dataModel;
	}

	/** DataTable Getter: audienceModelsTable
	 */
	public DataTable getAudienceModelsTable() {
		return audienceModelsTable;
	}

	/** DataTable Setter: audienceModelsTable
	 * 
	 * @param audienceModelsTable
	 */
	public void setAudienceModelsTable(DataTable audienceModelsTable) {
		this.audienceModelsTable = audienceModelsTable;
	}

	/** Action Handler: newAudienceModel
	 */
	public void newAudienceModel(ActionEvent event) {
		
		// The model starts unsaved; the edit page decides whether it is created.
		AudienceModel model = new AudienceModel();
		// init dept to -1 (none)
		model.setDepartmentID(-1);
		// Subscribing before edit ensures a save in the edit page reaches processEvent and reloads
		// this list.
		guiNotifier.observe(AudienceModel.class, this);
		audienceModelEditPage.edit(model);
	}

	/** Action Handler: editAudienceModel
	 */
	public void editAudienceModel(ActionEvent event) {

		DataTable dataTable = audienceModelsTable;
		// The table's row data is the row it is positioned on when the row action fires, i.e. the
		// clicked model.
		AudienceModel model = (AudienceModel)dataTable.getRowData();
		guiNotifier.observe(AudienceModel.class, this);
		audienceModelEditPage.edit(model);
	}
	
    /**
     * Asks for confirmation before duplicating the selected audience model.
     */
    public void duplicateAudienceModel() {

        AudienceModel audienceModel = (AudienceModel) audienceModelsTable.getRowData();
        
        /**
         * need to copy this to another department
         */
        boolean cloneAccessRestrict= !audienceModel.getUser().hasAccessToAllDepartments() && (audienceModel.isCrossDepartment());
        
        // Default wording; replaced below when the copy must change department.
        String message = KCFacesUtils.i18n("audienceModel.duplicateAudienceModel.confirm", audienceModel.getName());
        
        if (cloneAccessRestrict) {
            message = KCFacesUtils.i18n("audienceModel.duplicateAudienceModel.restricted.confirm", 
                    audienceModel.getUser().getDepartmentRow().getName(), audienceModel.getName());
        }
        
        // The EL string must match the callback's bean and method name; audienceModel is handed
        // back to it as its data argument.
        windowsBean.showConfirmationWindow(KCFacesUtils.i18n("window.confirmation.title"), message,  
                "#{AudienceModelListPage.executeDuplicateAudienceModel}", audienceModel);
    }
    
    /**
     * Copies the audience model, moving the copy to the user's department when access is restricted.
     * 
     * @param data the audience model to duplicate
     */
    public void executeDuplicateAudienceModel(Object data) {
        
        AudienceModel audienceModel = (AudienceModel) data;
        // The flag is recomputed because only the model, not the flag, passes through the
        // confirmation window; the condition matches duplicateAudienceModel so the message and the
        // action agree.
        boolean cloneAccessRestrict= !audienceModel.getUser().hasAccessToAllDepartments() && (audienceModel.isCrossDepartment());
        
        TargetingQueryRow newTQRow = audienceModel.copyTargetingQueryRow();
    
        if (cloneAccessRestrict) {
        	// When the owner cannot reach every department and the model is cross-department, the
        	// copy moves to the department of the model's user and is saved again; otherwise it
        	// keeps the department copyTargetingQueryRow gave it.
        	newTQRow.setDepartmentID(audienceModel.getUser().getDepartmentID());
        	newTQRow.update();
        }
        // Drops the cached list so the new copy appears on the next render.
        refresh();
    }
    
    /**
     * Drops the cached data model and marks the table for redraw.
     */
    public void refresh () {
    	dataModel = null; // fetch new data model
		// The table binding may not exist yet, for example before the page first renders, so only
		// the cached model is cleared then.
		if(null != audienceModelsTable)
			audienceModelsTable.setDirty(true);
	}

    /** Action Handler: deleteAudienceModel.
     */
    public void deleteAudienceModel() {

        AudienceModel audienceModel = (AudienceModel) audienceModelsTable.getRowData();
        
        // A model that cannot be deleted gets an information window with no callback, so
        // executeDeleteAudienceModel never runs for it.
        if(audienceModel.canDelete()) {

            windowsBean.showConfirmationWindow(KCFacesUtils.i18n("window.confirmation.title"), KCFacesUtils.i18n("audienceModel.deleteAudienceModel.confirm", audienceModel.getName()), 
                "#{AudienceModelListPage.executeDeleteAudienceModel}", audienceModel);
        } else {

            String msg = KCFacesUtils.i18n("audienceModel.deleteAudienceModel.cannotDelete", audienceModel.getName());
            windowsBean.showInformationWindow(KCFacesUtils.i18n("window.information.title"), msg, null, null); 
        }
    }
    
    /** Action Handler: executeDeleteAudienceModel.
     * 
     * @param data
     */
    public void executeDeleteAudienceModel(Object data) {
        
        AudienceModel audienceModel = (AudienceModel) data;
        // The model arrives through the confirmation window's data argument, not from the table's
        // current row.
        audienceModel.delete();
        
        refresh();
    }
    
	@Override
	public void processEvent(GUIEvent event) {
		// Only create and update events reload the list; every other event type is ignored.
		if ( (event.getType() == GUIEventType.OBJECT_CREATED) || (event.getType() == GUIEventType.OBJECT_UPDATED) ) {
			// Refresh is reached through a method binding on the named AudienceModelListPage
			// component rather than a direct call on this instance.
			KCFacesUtils.invokeSimpleMethodBinding("#{AudienceModelListPage.refresh}", null);
		}
	}
}
