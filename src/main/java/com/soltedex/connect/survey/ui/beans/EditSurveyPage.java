package com.soltedex.connect.survey.ui.beans;

import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.DepartmentTable;
import com.soltedex.connect.common.db.MasterDataRow;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.survey.util.KCFacesUtils;
import com.soltedex.connectweb.api.SurveyType;

import ecruiser.component.FieldLayout;

import java.util.ArrayList;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;
import javax.faces.validator.ValidatorException;

import org.jboss.seam.Component;
import org.jboss.seam.annotations.Factory;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.datamodel.DataModel;

/**
 * Managed bean for editing survey details.
 *
 */
@Name("EditSurveyPage")
public class EditSurveyPage
{
	private FieldLayout surveyBasicFieldLayout;
	@DataModel private List<SelectItem> surveyTopicTypes;
	@DataModel private List<SelectItem> departments;

	/** Saves the survey */
	public void saveSurvey()
	{
		// The info message is shown only when the save outcome is "success".
		String saveOutcome = ((SurveyHome)Component.getInstance("SurveyHome")).save();
		
		if ("success".equals(saveOutcome))
		{
			KCFacesUtils.addFacesInfoMessage("com.soltedex.kcsurvey.SurveySaved", (Object [])null);
		}
	}
	
	/** Reverts all changes in the form and going back to original values */
	public void revertSurvey()
	{
		((SurveyHome)Component.getInstance("SurveyHome")).revert();
		// Submitted values are cleared so the fields show the reverted values, not what was typed.
		KCFacesUtils.clearSubmitedValues(surveyBasicFieldLayout);
		surveyBasicFieldLayout.setDirty(true);
	}

	public FieldLayout getSurveyFieldLayout()
	{
		return surveyBasicFieldLayout;
	}

	public void setSurveyFieldLayout(FieldLayout surveyFieldLayout)
	{
		this.surveyBasicFieldLayout = surveyFieldLayout;
	}
	
	/** Fills out the list of available survey topic types */
	@Factory("surveyTopicTypes")
	public void createSurveyTopicTypes()
	{
		surveyTopicTypes = new ArrayList<SelectItem>();
		
		// One entry per enum constant in declaration order; the value is the constant name and the
		// label is its topic.
		SurveyType [] surveyTypes = SurveyType.values();
		for (SurveyType surveyType : surveyTypes)
		{
			SelectItem item = new SelectItem(surveyType.name(), surveyType.getTopic());
			surveyTopicTypes.add(item);
		}
		
	}

	/**
	 * Returns the list of available campaign/survey types
	 */
	public List<SelectItem> getSurveyTopicTypes()
	{
		return surveyTopicTypes;
	}
	
	/**
	 * Returns the list of departments in the company that the user has access to.
	 */
	public List<SelectItem> getDepartments()
	{
		return departments;
	}
	
	/**
	 * For accessing list of departments
	 */
	@Factory("departments")
	public void createDepartments()
	{
		// Get the list of departments
		departments = new ArrayList<SelectItem>();		
		UserRow user = KCFacesUtils.getSessionUserRow();
		CompanyRow company = user.getCompany();
		DataRowArray departmentsList = null;
		
		if (user.hasAccessToAllDepartments())
		{
			departmentsList = DepartmentTable.getInstance().getRows(company);
		}
		else
		{
			departmentsList = DepartmentTable.getInstance().getRowsByUser(user);
		}
		
		
		// Only add select item "-- Select --" when there is more than one department
		if (departmentsList.size() > 1)
		{
			// Add a default first item "-- Select --" with ID equal to -1
			departments.add(new SelectItem(Long.valueOf(-1), "-- Select --"));

			for (int i = 0; i < departmentsList.size(); i++)
			{
				MasterDataRow row = (MasterDataRow)departmentsList.elementAt(i);
				String name = row.getName();
				String id = Long.toString(row.getID());
				
				if (name == null)
				{
					// Departments with no name still get a label that tells them apart by ID.
					name = "untitled (" + id + ")";
				}
				departments.add(new SelectItem(id, name));
			}
		}
		else
		{
			// This branch also covers an empty list, using the user's own department row.
			departments.add(new SelectItem(user.getDepartmentRow().getID(), user.getDepartmentRow().getName()));
		}
	}

	/**
	 * Method to validate the Department dropdown.
	 * If the -- Select -- option is chosen , send a severity error to the UI.
	 */
	public void validateDepartment(FacesContext context,UIComponent component, Object value)
						throws ValidatorException 
	{
		// A missing value and the "-- Select --" entry are both rejected.
		if(value == null || value.equals(Long.valueOf(-1)))
		{
			// For select -- option 
			FacesMessage message = new FacesMessage();
			message.setDetail(KCFacesUtils.i18n("campaign.error.noDepartment"));
			message.setSummary(KCFacesUtils.i18n("campaign.error.noDepartment"));
			message.setSeverity(FacesMessage.SEVERITY_ERROR);
			throw new ValidatorException(message);
		}
	}
}
