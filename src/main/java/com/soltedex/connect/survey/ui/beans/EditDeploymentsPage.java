/*
 * Backs the page where a survey's deployments are listed, created, edited and deleted. Row clicks
 * and the create path load a deployment into the shared SurveyDeploymentHome and open the bound
 * edit window. The window's OK and Cancel handlers save, add or revert through SurveyHome, then
 * clear the home and close the window. Deletions go through a confirmation window that calls back
 * into deleteDeployment. After a change, the bound table's cache is cleared so the list is
 * reloaded. Two date validators reject end dates that are not in the future and date ranges that
 * overlap another deployment.
 */
package com.soltedex.connect.survey.ui.beans;

import com.soltedex.connect.survey.dao.SurveyDeploymentDAO;
import com.soltedex.connect.survey.model.SurveyDeploymentModel;
import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.advanced.datatable.DataTable;
import ecruiser.advanced.window.Window;
import ecruiser.component.Div;
import ecruiser.model.ECDataModel;

import java.util.Date;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.validator.ValidatorException;

import org.jboss.seam.Component;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;

@Name("EditDeploymentsPage")
public class EditDeploymentsPage {

	/**
	 * Injected by Seam; used here only to ask whether a deployment already has submitted results.
	 */
	@In("surveyDeploymentDAO")
	private SurveyDeploymentDAO surveyDeploymentDAO;

	/**
	 * The table, panel, start-date input and window fields are set by the page through their
	 * setters and are null until then.
	 */
	private DataTable deploymentsTable;

	private Div deploymentEditPanel;

	private UIComponent startDateComp;

	private Window addEditDeploymentWindow;

	private String dateFormat;

	public EditDeploymentsPage() {
		super();
	}

	public String createNewDeployment() {
		SurveyDeploymentModel deployment = new SurveyDeploymentModel();
		SurveyDeploymentHome sh = (SurveyDeploymentHome) Component.getInstance("SurveyDeploymentHome");
		sh.setInstance(deployment);
		invalidateDeplymentsTable();
		// Clearing submitted values keeps the panel from showing input left over from an earlier,
		// possibly rejected, edit.
		KCFacesUtils.clearSubmitedValues(deploymentEditPanel);
		addEditDeploymentWindow.open();

		return "success";
	}

	

	/**
	 * Invalidates the deployments table.
	 * 
	 * Clears the cached data of the table model and marks the table dirty,
	 * so that changed deployments metadata is shown instead of stale data.
	 */
	private void invalidateDeplymentsTable() {
		ECDataModel dataModel = deploymentsTable.getDataModel();

		if (dataModel != null) {
			dataModel.clearCache();
		}

		deploymentsTable.setDirty(true);
	}

	public DataTable getDeploymentsTable() {
		return deploymentsTable;
	}

	public void setDeploymentsTable(DataTable deploymentsTable) {
		this.deploymentsTable = deploymentsTable;
	}

	public Div getDeploymentEditPanel() {
		return deploymentEditPanel;
	}

	public void setDeploymentEditPanel(Div deploymentEditPanel) {
		this.deploymentEditPanel = deploymentEditPanel;
	}

	public void checkDeleteField(ActionEvent evt) {
		List<SurveyDeploymentModel> deployments = ((SurveyHome) Component.getInstance("SurveyHome")).getSurveyDeployments();
		// When the survey already has deployments, the form opens directly. Only when the list is
		// null or empty is the warning about survey fields shown, and confirming it runs
		// createNewDeployment through the expression.
		if (deployments != null && deployments.size() != 0) {
			createNewDeployment();
		}else {
		
		WindowsBean wb = (WindowsBean) Component.getInstance("WindowsBean");
		wb.showConfirmationWindow("Confirmation",
				"If you create a deployment you will not be able to edit the survey fields. Are you sure?",
				"#{EditDeploymentsPage.createNewDeployment}", null);
		}
	}

	/**
	 * Stores the start-date component that validateEndDate reads.
	 */
	public void setStartDateComp(UIComponent startDateComp) {
		this.startDateComp = startDateComp;
	}

	public UIComponent getStartDateComp() {
		return startDateComp;
	}

	public void onAddDeploymentWindowOK(ActionEvent evt) {
		SurveyDeploymentHome sh = (SurveyDeploymentHome) Component.getInstance("SurveyDeploymentHome");
		SurveyDeploymentModel deployment = sh.getInstance();
		// A persisted deployment is stored by saving SurveyHome's deployment list, while a new one
		// is handed to addDeployment; both paths show the same info message.
		if (deployment.isPersisted()) {
			((SurveyHome) Component.getInstance("SurveyHome")).saveDeployments();
			KCFacesUtils.addFacesInfoMessage("com.soltedex.kcsurvey.DeploymentSaved", (Object[])null);
		} else {
			((SurveyHome) Component.getInstance("SurveyHome")).addDeployment(deployment);
			KCFacesUtils.addFacesInfoMessage("com.soltedex.kcsurvey.DeploymentSaved", (Object[])null);
		}
		((SurveyDeploymentHome) Component.getInstance("SurveyDeploymentHome")).setInstance(null);
		invalidateDeplymentsTable();
		addEditDeploymentWindow.close();

	}

	public void onAddDeploymentWindowCancel(ActionEvent evt) {
		SurveyDeploymentHome sh = (SurveyDeploymentHome) Component.getInstance("SurveyDeploymentHome");
		SurveyDeploymentModel deployment = sh.getInstance();
		// Only persisted deployments need reverting; this class adds a new one to SurveyHome only
		// on OK, so dropping the home instance below discards it.
		if (deployment.isPersisted()) {
			((SurveyHome) Component.getInstance("SurveyHome")).revertDeployment(deployment);
			invalidateDeplymentsTable();
		}
		((SurveyDeploymentHome) Component.getInstance("SurveyDeploymentHome")).setInstance(null);

		addEditDeploymentWindow.close();
	}

	public Window getAddEditDeploymentWindow() {
		return addEditDeploymentWindow;
	}

	public void setAddEditDeploymentWindow(Window addEditDeploymentWindow) {
		this.addEditDeploymentWindow = addEditDeploymentWindow;
	}

	public void onRowClick(ActionEvent evt) {
		// getRowData gives the row the table is positioned on for the current event, that is, the
		// clicked row.
		SurveyDeploymentModel deployment = (SurveyDeploymentModel) deploymentsTable.getRowData();
		editDeplyment(deployment);
	}

	public String editDeplyment(SurveyDeploymentModel deployment) {
		SurveyDeploymentHome sh = (SurveyDeploymentHome) Component.getInstance("SurveyDeploymentHome");
		sh.setInstance(deployment);
		KCFacesUtils.clearSubmitedValues(deploymentEditPanel);
		addEditDeploymentWindow.open();
		return "success";
	}

	public void checkDeleteDeployment(ActionEvent evt) {
		SurveyDeploymentModel deployment = (SurveyDeploymentModel) deploymentsTable.getRowData();
		String surveyId = ((SurveyHome) Component.getInstance("SurveyHome")).getSurveyId();
		// Both branches open the same confirmation, bound to deleteDeployment with the deployment
		// as its argument; only the warning text changes when results were already submitted.
		if (surveyDeploymentDAO.hasSubmitedSurveys(deployment.getSurveyDeploymentID(), surveyId)) {
			WindowsBean wb = (WindowsBean) Component.getInstance("WindowsBean");
			wb.showConfirmationWindow("Confirmation",
					"The selected deployment has submited surveys results. Are you sure you want to delete it?",
					"#{EditDeploymentsPage.deleteDeployment}", deployment);
		}else {
		WindowsBean wb = (WindowsBean) Component.getInstance("WindowsBean");
		wb.showConfirmationWindow("Confirmation", "Are you sure you want to delete selected deployment?",
						"#{EditDeploymentsPage.deleteDeployment}", deployment);
		}
	}

	/**
	 * Takes Object because the confirmation window passes back the argument that was given to
	 * showConfirmationWindow.
	 */
	public void deleteDeployment(Object deployment) {
		((SurveyHome) Component.getInstance("SurveyHome")).deleteDeployment((SurveyDeploymentModel) deployment);
		invalidateDeplymentsTable();
	}
	
	public void validateStartDate(FacesContext ctx, UIComponent uic, Object value) {
		
		if (value == null)
			return;

		Date startDate = (Date) value;
		// No validator runs on an empty end date, so a new deployment left open-ended is checked
		// here: it overlaps every deployment that starts after it.
		Object end = ((UIInput) uic.findComponent("endDate")).getSubmittedValue();
		// A null submitted value means the end field was not submitted, and that is not treated as
		// open-ended; only blank text is.
		boolean openEnded = end != null && end.toString().trim().length() == 0;
		
		List<SurveyDeploymentModel> deployments = ((SurveyHome) Component.getInstance("SurveyHome")).getSurveyDeployments();
		SurveyDeploymentModel depl = ((SurveyDeploymentHome) Component.getInstance("SurveyDeploymentHome")).getInstance();
		if (deployments != null) {
			for (SurveyDeploymentModel deployment :deployments) {
				Date checkStart = deployment.getStartDate();
				Date checkEnd = deployment.getEndDate();
				String checkID = deployment.getSurveyDeploymentID();
		
				// The deployment being edited is skipped by ID so it is not compared with its own
				// stored dates.
				if (checkID.equals(depl.getSurveyDeploymentID())==false){
					// Against an open-ended deployment, any start on or after its start overlaps;
					// e.g. an existing deployment from Mar 1 with no end rejects a start of Mar 1
					// or later.
					if (checkEnd == null){
						if (startDate.compareTo(checkStart)>= 0){
							throw new ValidatorException(
									KCFacesUtils.createErrorMessage("com.soltedex.kcsurvey.DeploymentDateOverlap"));
						}
					}
					else if (checkStart != null && startDate.compareTo(checkStart)>=0 && startDate.compareTo(checkEnd)<=0){
						throw new ValidatorException(
								KCFacesUtils.createErrorMessage("com.soltedex.kcsurvey.DeploymentDateOverlap"));
						
					}
					// An open-ended new deployment that starts before another one would run into
					// it, e.g. a new one from Feb 1 with no end against an existing one from Mar
					// 1.
					if (openEnded && checkStart != null && startDate.compareTo(checkStart)<0){
						throw new ValidatorException(
								KCFacesUtils.createErrorMessage("com.soltedex.kcsurvey.DeploymentDateOverlap"));
					}
						
				}
			}
		}
	}

	public void validateEndDate(FacesContext ctx, UIComponent uic, Object value) {
		// The start date is the other input's local value, which JSF sets only after that input is
		// converted and validated in this request. It stays null if the start was empty or failed.
		UIInput startDateComp = (UIInput) getStartDateComp();
		Date startDate = (Date) startDateComp.getLocalValue();

		Date endDate = (Date) value;
		Date now = new Date(System.currentTimeMillis());
		
		// The end must be strictly after the current instant and strictly after the start; equal
		// values are rejected.
		if (endDate != null && endDate.compareTo(now) <= 0) {
			throw new ValidatorException(
					KCFacesUtils.createErrorMessage("com.soltedex.kcsurvey.DeploymentDateBeforeCurrent"));
		}

		if (endDate != null && startDate != null && endDate.compareTo(startDate) <= 0) {
			throw new ValidatorException(
					KCFacesUtils.createErrorMessage("com.soltedex.kcsurvey.DeploymentEndDateGreaterThenStartDate"));
		}
		List<SurveyDeploymentModel> deployments = ((SurveyHome) Component.getInstance("SurveyHome")).getSurveyDeployments();
		SurveyDeploymentModel depl = ((SurveyDeploymentHome) Component.getInstance("SurveyDeploymentHome")).getInstance();
		if (deployments != null) {
			for (SurveyDeploymentModel deployment :deployments) {
				Date checkStart = deployment.getStartDate();
				Date checkEnd = deployment.getEndDate();
				String checkID = deployment.getSurveyDeploymentID();
							
				// Against a closed range, the new end overlaps when it falls inside it, bounds
				// included, or when the new range encloses it. For an existing Mar 10 to Mar 20, a
				// new Mar 1 to Mar 25 is rejected because it starts before Mar 10 and ends after
				// Mar 20, while Mar 1 to Mar 5 passes.
				if (checkID.equals(depl.getSurveyDeploymentID())==false){
					
					// Against an open-ended deployment, the new range overlaps when it has no end
					// or ends on or after that deployment's start.
					if (checkEnd == null ){
						if ((endDate == null ) || (endDate.compareTo(checkStart)>= 0)){
							throw new ValidatorException(
									KCFacesUtils.createErrorMessage("com.soltedex.kcsurvey.DeploymentDateOverlap"));
						
						}
					}
					else if (checkEnd!=null && ((endDate != null && endDate.compareTo(checkStart)>=0 && endDate.compareTo(checkEnd)<=0)
							|| (startDate != null && checkStart != null && startDate.compareTo(checkStart)<0
									&& (endDate == null || endDate.compareTo(checkEnd)>0)))){
						throw new ValidatorException(
								KCFacesUtils.createErrorMessage("com.soltedex.kcsurvey.DeploymentDateOverlap"));
						
					}
						
				}
			}
		}
	}

	public String getDateFormat() {
		// Looked up on first use and kept for the rest of this bean's life.
		if (dateFormat == null) {
			dateFormat = KCFacesUtils.getDateFormat();
		}
		return dateFormat;
	}
}
