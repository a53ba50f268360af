/*
 * Backs the survey list page: it loads the surveys the session user may see, filters the table by
 * name, and hands edit and duplicate actions to the SurveyHome component looked up by name. After
 * a duplicate or delete it clears surveyList and marks the table dirty, so the factory reloads the
 * list on next access.
 */
package com.soltedex.connect.survey.ui.beans;

import com.soltedex.connect.common.db.DepartmentTable;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.survey.dao.SurveyDAO;
import com.soltedex.connect.survey.model.SurveyModel;
import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.advanced.datatable.DataTable;
import ecruiser.component.Input;
import ecruiser.util.FacesUtils;

import java.util.List;

import javax.faces.event.ActionEvent;

import org.jboss.seam.annotations.Factory;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Logger;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.datamodel.DataModel;
import org.jboss.seam.log.Log;

import simplica.util.filter.FilterFactory;

@Name("SurveyListPage")
public class SurveyListPage 
{    
	@Logger private Log log;
	@DataModel private List<SurveyModel> surveyList;
	@In(value="surveyDAO") private SurveyDAO surveyDAO;
	private DataTable surveysTable;
    private Input filterValueInput;
 	
    @Factory ("surveyList")
    public void loadSurveys() 
    {
    	UserRow user = KCFacesUtils.getSessionUserRow();
    	// Restricts the list to the user's company and to the departments DepartmentTable lists
    	// for that user.
    	this.surveyList = surveyDAO.loadSurveys(
    		DepartmentTable.getInstance().getDepartmentsIDList(user),
    		user.getCompanyID());
    }
    
    public String editSurvey() 
    {
    	// Acts on the table's current row; the "edit" outcome is returned even when no row is set.
    	SurveyModel survey = (SurveyModel)this.surveysTable.getRowData();
    	
    	if (survey != null)
    	{
        	SurveyHome surveyHome = (SurveyHome)
        		FacesUtils.resolveVariable("SurveyHome");
        	surveyHome.setSurveyId(survey.getId());
    	}
    	
    	return "edit";
    }
    
    public String duplicateSurvey()
    {
    	SurveyModel survey = (SurveyModel)this.surveysTable.getRowData();
    	
    	if (survey != null)
    	{
        	SurveyHome surveyHome = (SurveyHome)
    			FacesUtils.resolveVariable("SurveyHome");

        	surveyHome.duplicateSurvey(survey);
        	this.surveyList = null;
        	this.surveysTable.setDirty(true);
    	}
    	
    	return "success";    		
    }
    
    public void deleteSurvey(ActionEvent evt) 
    {
    	SurveyModel survey = (SurveyModel)this.surveysTable.getRowData();
    	
    	if (survey != null)
    	{
    		// Deletes by id in the store; the reload below runs whether or not a row was found.
    		surveyDAO.delete(survey.getId());
    	}
    	
    	this.surveyList = null;
    	this.surveysTable.setDirty(true);
    }	
    
	public DataTable getSurveysTable() 
	{
		return surveysTable;
	}

	public void setSurveysTable(DataTable surveysTable) 
	{
		this.surveysTable = surveysTable;
	}	
	
	public Input getFilterValueInput() 
	{
		return filterValueInput;
	}

	public void setFilterValueInput(Input filterValueInput) 
	{
		this.filterValueInput = filterValueInput;
	}
	
	public void filter(ActionEvent evt) 
	{
		if (this.surveysTable == null) return;
        
    	String name = (String)filterValueInput.getValue();
        // A non-empty name becomes a contains match by wrapping it in "*" on both sides; an empty
        // or null entry clears the filter so all rows show.
        if (name != null && !"".equals(name)) 
        {
        	this.surveysTable.getDataModel().setFilter
        		(FilterFactory.like("name", 
        			"*" + KCFacesUtils.replaceWildCards(name) + "*", true));
        }
        else 
        {
        	this.surveysTable.getDataModel().setFilter(null);
        }
    }
}
