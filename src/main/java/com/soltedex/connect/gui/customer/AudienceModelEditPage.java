/*
 * Backing bean for the audience model edit screen. It reads the current model from the session
 * AudienceModelEditData. It shows the model's filters in a table through a cached data model,
 * builds the department choices, and rejects deactivation while active campaigns use the model. It
 * opens the filter editor, registering refresh as a GUINotifier callback so the table reloads, and
 * saves the model and announces the change. edit decides whether a model is edited in the popup
 * window or on the full edit page.
 */
package com.soltedex.connect.gui.customer;

import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.tq.AttributeFilter;
import com.soltedex.connect.common.bl.tq.AudienceModel;
import com.soltedex.connect.common.bl.tq.Filter;
import com.soltedex.connect.common.bl.tq.FilterList;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.CompanyTable;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.DataSelect;
import com.soltedex.connect.common.db.DepartmentRow;
import com.soltedex.connect.common.db.DepartmentTable;
import com.soltedex.connect.common.db.TargetingQueryRow;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.gui.campaign.ecruiser.WrappedDataModelBS;
import com.soltedex.connect.gui.cust.FormatFilter;
import com.soltedex.connect.gui.notifier.GUIEvent;
import com.soltedex.connect.gui.notifier.GUIEventType;
import com.soltedex.connect.gui.notifier.GUINotifier;
import com.soltedex.connect.jsf.HomePage;
import com.soltedex.connect.survey.ui.beans.WindowsBean;
import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.advanced.datatable.DataTable;
import ecruiser.advanced.window.Window;
import ecruiser.component.ECComponent;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.model.DataModel;
import javax.faces.model.SelectItem;
import javax.faces.validator.ValidatorException;

import org.apache.commons.lang.StringUtils;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;

@Name("AudienceModelEditPage")
public class AudienceModelEditPage implements Serializable{
	@In(value="AudienceModelEditData", required=false)
	private AudienceModelEditData audienceModelEditData;
	
	@In(value="AudienceModelFilterEditData", required=false,create=true)
	private AudienceModelFilterEditData audienceModelFilterEditData;
	
	@In(value="AudienceModelFilterEditPage", create=true)
	private AudienceModelFilterEditPage audienceModelFilterEditPage;
	
	@In("WindowsBean")
	private WindowsBean windowsBean;
	
	@In("#{facesContext}")
	private FacesContext facesContext;
	
	
	@In(value="GUINotifier", create=true)
	private GUINotifier guiNotifier;
	
	@In("HomePage")
	private HomePage homePage;
	
	
	/**
	 * Cached table model. null means getFiltersDataModel builds a new one on its next call, which
	 * is what refresh relies on.
	 */
	private DataModel filtersDataModel;
	private DataTable filtersTable;
	private Window window;
	private ECComponent summaryLayout;
	
	/**
	 * Built on the first call that has a model and then reused, so later campaign arguments do not
	 * change it.
	 */
	private Collection<SelectItem> departmentItems;
	
	public Window getWindow(){
		return window;
	}
	
	public void setWindow(Window window) {
		this.window = window;
	}
	public DataTable getFiltersTable() {
		return filtersTable;
	}
	public void setFiltersTable(DataTable filtersTable) {
		this.filtersTable = filtersTable;
	}
	

	
	public ECComponent getSummaryLayout() {
		return summaryLayout;
	}

	public void setSummaryLayout(ECComponent summaryLayout) {
		this.summaryLayout = summaryLayout;
	}

	public DataModel getFiltersDataModel() {
		// Builds the data model only when a model is being edited. Without one, null is returned
		// and nothing is cached.
		if(null == filtersDataModel&&null!=this.audienceModelEditData&&null!=this.audienceModelEditData.getAudienceModel()){
			WrappedDataModelBS dm = new WrappedDataModelBS();
			dm.setWrappedData(getFilters());
			
			filtersDataModel=dm;
		}
		return filtersDataModel;
	}

	public void setFiltersDataModel(DataModel filtersDataModel) {
		this.filtersDataModel = filtersDataModel;
	}

	public int getFilterCount(){
		if(null!=audienceModelEditData && null!=audienceModelEditData.getAudienceModel()){
			// Builds a fresh filter list from the model on each call, so the count follows filters
			// added or deleted since the table was built.
			return getFilters().size();
		}
		return 0;
	}
	
    public int getFilterNo(){
    	// Converts the table's 0-based row index into a 1-based number, so row 0 is shown as
    	// filter 1.
    	int rowIndex = filtersTable.getRowIndex();
    	return rowIndex+1;
    }
	
    private List<Filter> getFilters(){
		List<Filter> filters = new LinkedList<Filter>();
		
		// A null result from toList gives an empty list.
		List<Filter> editedFilters = new FilterList(audienceModelEditData.getAudienceModel()).toList();
		if (editedFilters != null) {
			filters.addAll(editedFilters);
		}
		
		return filters;
	}
	
	@SuppressWarnings("unchecked")
	public Collection<SelectItem> getDepartmentItems(Campaign campaign){
	  AudienceModel audienceModel = audienceModelEditData.getAudienceModel();  
	  if (null==departmentItems && null!=audienceModel){
	    UserRow user = audienceModel.getUser();
	    CompanyRow company = (CompanyRow) CompanyTable.getInstance().getRow(user.getCompanyID());
	    DepartmentRow crossDepartmentRow = DepartmentTable.getCrossDepartmentRow(company);
	    
	    departmentItems = new LinkedList<SelectItem>();
	    if (null!=campaign){ // choices follow the given campaign's department
	      DepartmentRow departmentRow = (DepartmentRow) DepartmentTable.getInstance().getRow(campaign.getDepartmentID());
	      
	      // With a campaign, a new model is offered the campaign's department, plus the company's
	      // cross-department entry when the user can access all departments. An existing model is
	      // offered only its current department.
	      if(audienceModel.isNewObject()){
	        departmentItems.add(new SelectItem(Long.valueOf(campaign.getDepartmentID()), departmentRow.getName()));
	        if(audienceModel.getUser().hasAccessToAllDepartments()){
	          departmentItems.add(new SelectItem(Long.valueOf(crossDepartmentRow.getID()), crossDepartmentRow.getName()));
	        }
	      }else{
	        departmentItems.add(new SelectItem(Long.valueOf(audienceModel.getDepartmentID()), audienceModel.getDepartmentName()));
	      }      
	    }else{// no campaign: choices follow the user's department access
	      UserRow amUser = audienceModel.getUser();
	      amUser.getCompany();
	     
	      // A user with access to all departments gets only the current department when a campaign
	      // uses the model. Otherwise the user gets every company department, the cross-department
	      // entry and a "-- Select --" placeholder with value -1.
	      if (amUser.hasAccessToAllDepartments()){
	        TargetingQueryRow audienceModelRow = audienceModel.getAudienceModelRow();  
	        if(CampaignTable.getInstance().isAudienceModelUsed(audienceModelRow)){
	            departmentItems.add(new SelectItem(Long.valueOf(audienceModel.getDepartmentID()), audienceModel.getDepartmentName()));
	        }else{
	            DataRowArray departments = DepartmentTable.getInstance().getRows(company);
		         
	            for (DepartmentRow row: (List<DepartmentRow>)departments.toList()){
	              departmentItems.add(new SelectItem(Long.valueOf(row.getID()), row.getName()));
	            }
	            departmentItems.add(new SelectItem(Long.valueOf(crossDepartmentRow.getID()), crossDepartmentRow.getName()));
	            departmentItems.add(new SelectItem(Long.valueOf(-1L), "-- Select --"));
	        }  
	      }else{
	        // A user limited to one department gets their own department for a new model and the
	        // model's current department for an existing one.
	        if (audienceModel.isNewObject()){
	          DepartmentRow userDepartment = audienceModel.getUser().getDepartmentRow();
	          departmentItems.add(new SelectItem(Long.valueOf(userDepartment.getID()), 
	              userDepartment.getName()));
	        }else{
	          departmentItems.add(new SelectItem(Long.valueOf(audienceModel.getDepartmentID()), audienceModel.getDepartmentName()));
	        }
	      }
	    }
	  }
	  
	  // Returns an empty list, not null, when no model was available to build from.
	  return null==departmentItems?Collections.<SelectItem>emptyList():departmentItems;
	}
	
	
	@SuppressWarnings("unchecked")
	public void validateDeactivate(FacesContext context,
			UIComponent component,
			Object newValue) throws ValidatorException{
		
		AudienceModel audience = audienceModelEditData.getAudienceModel();
		// The check runs only when an active model is being switched to deactivated. Keeping or
		// clearing the flag, or a model that is already deactivated, passes without a query.
		if (Boolean.TRUE.equals(newValue)&&!audience.isDeactivate()){
    		boolean canDeactivate = true;
    		
    		// Selects campaigns with status code 1 whose targeting_query_id is this model's ID,
    		// ordered by name so the error lists them alphabetically.
    		DataSelect ds = new DataSelect("status_code = ? and targeting_query_id = ?");
    		ds.addParam(1);
    		ds.addParam(audience.getID());
    		ds.setOrder("name");
            DataRowArray camps = CampaignTable.getInstance().getRows(ds);
            List<String> campaignNames = new LinkedList<String>();
            for(CampaignRow camp:(List<CampaignRow>)camps.toList()){
         	   canDeactivate = false;
         	   campaignNames.add(camp.getName());
            }
            
            // Any matching campaign blocks deactivation, and the error names each one joined by ",
            // ", for example "Spring, Summer".
            if(!canDeactivate){
         	   String msg = KCFacesUtils.i18n("audienceModel.error.cantDeactivate",
         			   						  StringUtils.join(campaignNames, ", "));
         	   throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null));
            }
    	}
    	
	}
	
	public void editFilter(ActionEvent event){
    	Filter filter = (Filter) filtersTable.getRowData();
    	// Registers refresh as the callback for Filter events before the editor opens, so the
    	// table reloads once the filter editor reports a change.
    	guiNotifier.observe(Filter.class, "#{AudienceModelEditPage.refresh}");
    	audienceModelFilterEditPage.edit(filter, audienceModelEditData.getAudienceModel().getID());
	}
	
	public void newFilter(ActionEvent event){
    	// The new filter is created for the model being edited, and the model's ID is passed on to
    	// the editor.
    	AttributeFilter filter = new AttributeFilter(audienceModelEditData.getAudienceModel());
    	guiNotifier.observe(Filter.class, "#{AudienceModelEditPage.refresh}");
    	audienceModelFilterEditPage.edit(filter, audienceModelEditData.getAudienceModel().getID());
	}
	
	public void deleteAudienceModelFilter(){
    	final Filter filter = (Filter) filtersTable.getRowData();
    	// The filter is passed as the confirmation data, so executeDeleteFilter receives it only
    	// if the user confirms.
    	windowsBean.showConfirmationWindow(
    			KCFacesUtils.i18n("window.confirmation.title"), 
				KCFacesUtils.i18n("audienceModel.filter.deleteConfirmation",filter.getName()), 
				"#{AudienceModelEditPage.executeDeleteFilter}",
				filter);
	}
	
	public void executeDeleteFilter(Object data){
		Filter filter=(Filter)data;
		filter.delete();
		refresh(null);
	}
	
	public void refresh(GUIEvent evt){
		// Clearing the cache makes the next getFiltersDataModel call rebuild it. The table is
		// marked dirty only when it has been bound.
		filtersDataModel=null;
		if(filtersTable != null){
			filtersTable.setDirty(true);
		}
	}
	
	
    public void save(ActionEvent event) {
    	AudienceModel audienceModel = audienceModelEditData.getAudienceModel();
    	// Read before update so the event reports OBJECT_CREATED for a model that is being saved
    	// for the first time.
    	boolean newObject = audienceModel.isNewObject();
        audienceModel.update();
        closeWindow();
        if (null!=summaryLayout){
          summaryLayout.setDirty(true);
        }
        
        guiNotifier.notify(
				AudienceModel.class, 
				newObject ? GUIEventType.OBJECT_CREATED : GUIEventType.OBJECT_UPDATED,
				Long.valueOf(audienceModel.getID()));	
        
        // Only a newly created model goes on to the full edit page after the window closes. An
        // updated model stays where it is.
        if (newObject)
        {
        	homePage.navigateTo("edit-audienceModel");
        }
        
    }

    public void cancel(ActionEvent event) {
        closeWindow();
    }
    
    private void closeWindow(){
    	window.close();
    }

	public AudienceModelEditData getAudienceModelEditData(){
		return audienceModelEditData;
	}
	
	public String getFilterDescription(Filter filter) {
		return FormatFilter.format(filter);
	}
	
	public void showEditWindow(ActionEvent event){
		// Clears the values submitted earlier so the reopened window shows the model's current
		// values.
		KCFacesUtils.clearSubmitedValues(window);
		window.open();
	}
	
	public void edit(AudienceModel model){
		// A new model is edited in the popup window as the same instance. An existing model is
		// reloaded by ID into a new AudienceModel and edited on the full edit page.
		if(model.isNewObject()){
			audienceModelEditData.setAudienceModel(model);
			showEditWindow(null);
		}else{
			AudienceModel newModel = new AudienceModel(model.getID());
			audienceModelEditData.setAudienceModel(newModel);
			homePage.navigateTo("edit-audienceModel");
		}
	}
}
