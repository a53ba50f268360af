/*
 * Shows and exports the answers collected by one deployment of the survey being edited in
 * SurveyHome. The deployment chosen in deploymentListCombo drives everything. getResultsModel
 * builds one table column and one filter option per result field, plus an SQL-backed data model
 * from the DAO's select, and caches that model until the deployment changes. filter sets a
 * column-and-value filter on the table's model, and exportCSV writes that filtered model to the
 * HTTP response as a CSV download.
 */
package com.soltedex.connect.survey.ui.beans;

import au.com.bytecode.opencsv.CSVWriter;

import com.solritra.persistence.metadata.ServerFieldDesc;
import com.solritra.persistence.metadata.api.IFieldDesc;
import com.soltedex.connect.survey.dao.KCDataSource;
import com.soltedex.connect.survey.dao.SurveyDeploymentDAO;
import com.soltedex.connect.survey.exception.KCSurveyException;
import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.advanced.datatable.DataCell;
import ecruiser.advanced.datatable.DataRow;
import ecruiser.advanced.datatable.DataTable;
import ecruiser.component.Input;
import ecruiser.component.Select;
import ecruiser.model.ECDataModel;
import ecruiser.model.SQLDataModel;
import ecruiser.util.FacesUtils;

import java.io.PrintWriter;
import java.sql.Date;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;
import javax.servlet.http.HttpServletResponse;

import org.jboss.seam.Component;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;

import simplica.util.filter.FilterFactory;

@Name("SurveyResultsPage")
public class SurveyResultsPage
{
	@In("#{facesContext.externalContext}") private ExternalContext extCtx;    
	@In("#{facesContext}") FacesContext facesContext;
	@In(value="surveyDeploymentDAO") private SurveyDeploymentDAO surveyDeploymentDAO;
	
    private DataTable resultsTable;
    private Select deploymentListCombo;
    private Select filterColumnCombo;
    private Input filterValueInput;
    /**
     * Cached data model for the current deployment; null means the next getResultsModel call
     * rebuilds it.
     */
    private SQLDataModel resultsModel;
    
	public DataTable getResultsTable() 
	{
		return resultsTable;
	}

	public void setResultsTable(DataTable resultsTable) 
	{
		this.resultsTable = resultsTable;
	}

	/**
	 * Dropping the model makes the next render rebuild columns and SQL for the newly chosen
	 * deployment.
	 */
	public void changeResultsDeployment(ActionEvent evt)
    {
		this.resetResultsModel();
    }
    
    public void resetResultsModel()
    {
    	// Unwraps the old model's data before releasing it.
    	if (this.resultsModel != null) this.resultsModel.setWrappedData(null);
    	this.resultsModel = null;    	
    }
    
	public ECDataModel getResultsModel()
    {
		if (!this.getShowSurveyResults())
		{
			this.resetResultsModel();
			return null;
		}	
		
		// Columns and SQL are built once per deployment; later calls reuse the cached model.
		if (resultsModel != null) return resultsModel; 
		
		String deploymentId = getDeploymentId();
	    	
    	// clear previous fields
		DataRow dataRow = this.resultsTable.getDataRows().get(0);
		// The cells are added to the first data row, so clearing it removes columns left from an
		// earlier deployment before new ones are added.
		dataRow.clearChildren();
		this.resultsTable.setDirty(true);
		
    	if (deploymentId == null || deploymentId.length() == 0)
    	{
    		this.resetResultsModel();
    		return null;
    	}
    	
    	// create sql select statement
    	SurveyHome surveyHome = (SurveyHome)Component.getInstance("SurveyHome");
    	String surveyId = surveyHome.getSurveyId();
    	List fields = surveyDeploymentDAO.getDeploymentResultsFields(deploymentId, surveyId);
    	
    	List<SelectItem> filterColumnList = new ArrayList<SelectItem>();
    	
    	for (Object field : fields)
    	{
    		IFieldDesc fd = (IFieldDesc) field;
    		
    		DataCell dataCell = new DataCell();
    		dataCell.setAutoId();
    		dataCell.setLabelText(fd.getLocalizedName());
    		// Each cell sorts by its column name and shows that key of the current row map: for a
    		// column named X the binding is #{_result['X']}.
    		dataCell.setSortProperty(fd.getColumnName());
    		dataCell.setValueBinding("value", 
    			FacesUtils.createValueBinding("#{_result['" + fd.getColumnName() + "']}"));
    		dataRow.addChild(dataCell);
    		
    		// Filter options take the column name as value and the localized name as label, so
    		// getFilterColumn returns a column name.
    		SelectItem item = new SelectItem
    			(fd.getColumnName(), fd.getLocalizedName());
    		filterColumnList.add(item);
    	}  
    	
    	String sqlSelect = surveyDeploymentDAO.createDeploymentResultsSqlSelect
    		(deploymentId, surveyId);
    	
    	// set survey results data model
    	resultsModel = new SQLDataModel(new KCDataSource());
		resultsModel.setSqlSelect(sqlSelect);
		resultsModel.setFilter(null);
		resultsModel.clearSortInfo();
    	filterColumnCombo.setData(filterColumnList);
		
        return resultsModel;
    }
	
	/**
	 * True only when a survey id is set, a deployment is chosen and the DAO confirms that
	 * deployment exists for the survey.
	 */
	public boolean getShowSurveyResults()
	{
		String surveyId = this.getSurveyId();		
		if (surveyId == null) return false;
		String deploymentId = this.getDeploymentId();
		
		if (deploymentId == null || deploymentId.length() == 0)
			return false;	
		
		if (!surveyDeploymentDAO.deploymentExists(surveyId, deploymentId))
			return false;
		
		return true;
	}
	
	private String getDeploymentId()
	{
		return (String)deploymentListCombo.getValue();
	}
	
	private String getSurveyId()
	{
		SurveyHome surveyHome = (SurveyHome)Component.getInstance("SurveyHome");
		if (surveyHome == null) return null;
		
		return surveyHome.getSurveyId();	
	}

	public Select getDeploymentListCombo() 
	{
		return deploymentListCombo;
	}

	public void setDeploymentListCombo(Select deploymentListCombo) 
	{
		this.deploymentListCombo = deploymentListCombo;
	}
	
	public void filter(ActionEvent evt) 
	{
		getFilteredDataResult();
    }
	
	/**
	 * Reads the model from the table rather than the cached field and changes its filter in place;
	 * it returns that model, or null when the table holds another kind.
	 */
	private SQLDataModel getFilteredDataResult()
	{
		// With no deployment chosen the table has no results model of its own.
		if (!(this.resultsTable.getDataModel() instanceof SQLDataModel)) return null;
		SQLDataModel surveyResults = (SQLDataModel)this.resultsTable.getDataModel();
		
        // A filter applies only when both a column and a value are chosen; otherwise any filter is
        // cleared.
        if (getFilterColumn() != null && getFilterValue() != null)
    	{
    		String deploymentId = getDeploymentId();
    		String surveyId = ((SurveyHome)Component.getInstance("SurveyHome")).getSurveyId();
    		
    		ServerFieldDesc field = (ServerFieldDesc)surveyDeploymentDAO.getDeploymentResultsField
    			(deploymentId, surveyId, this.getFilterColumn());
    		
    		// The column's SQL type decides between a date bound and a text match.
    		int type = field.getSQLType();
    		if (type == Types.DATE || type == Types.TIMESTAMP)
    		{
    			Date date = null;
    			
    			try
    			{
    				// Date.valueOf accepts only yyyy-mm-dd text, and the filter keeps rows on or
    				// after that day; an unparsable value clears both the filter and the input
    				// box.
    				date = Date.valueOf(getFilterValue());
    			}
    			catch(Exception e)
    			{
    				surveyResults.setFilter(null);
    				this.getFilterValueInput().setValue(null);
    				return surveyResults;
    			}
    			
    			surveyResults.setFilter
    				(FilterFactory.ge(getFilterColumn(), date, true));    			    			 
    		}
    		else
    		{    		
    			// Text columns get a contains match by wrapping the value in "*".
    			surveyResults.setFilter
    				(FilterFactory.like(getFilterColumn(),
    					"*" + KCFacesUtils.replaceWildCards(getFilterValue()) + "*", true));
    		}
    	}
    	else 
    	{
    		surveyResults.setFilter(null);
    	}
        
        return surveyResults;
	}

    public String getFilterColumn()
    {
    	String column = (String)filterColumnCombo.getValue();
    	// An empty selection counts as no column.
    	if (column == null || "".equals(column)) return null;
    	
    	return column;		
    }

    public String getFilterValue()
    {
    	String value = (String)filterValueInput.getValue();
    	// Empty input counts as no value.
    	if (value == null || "".equals(value)) return null;
    	
    	return value;		
    }
    
	public Select getFilterColumnCombo() 
	{
		return filterColumnCombo;
	}

	public void setFilterColumnCombo(Select filterColumnCombo) 
	{
		this.filterColumnCombo = filterColumnCombo;
	}

	public Input getFilterValueInput() 
	{
		return filterValueInput;
	}

	public void setFilterValueInput(Input filterValueInput) 
	{
		this.filterValueInput = filterValueInput;
	}
	
	/**
	 * Writes CSV only when getShowSurveyResults is true; otherwise nothing is written and
	 * "success" is still returned. Any failure, from the response, the DAO or the model, is
	 * wrapped in KCSurveyException.
	 */
	public String exportCSV() throws KCSurveyException 
	{
		try
		{
			if (getShowSurveyResults())
			{	
				HttpServletResponse response = (HttpServletResponse)extCtx.getResponse();

				// Set up the file's name and content type
				response.setContentType("application/text-plain");
				response.addHeader("Content-disposition", "attachment; filename=\"export.csv\"");

				// Use a Writer to create and write the CSV
				PrintWriter os = response.getWriter();

				CSVWriter csvWriter = new CSVWriter(os);
				
				// Applies the current filter first, so the export matches what the table shows.
				SQLDataModel sqlDataModel = getFilteredDataResult();
				String surveyId = ((SurveyHome)Component.getInstance("SurveyHome")).getSurveyId();
				String deploymentId = getDeploymentId();
	    
		    	List fields = surveyDeploymentDAO.getDeploymentResultsFields(deploymentId, surveyId);
		    	// The header row holds the localized field names in the order the DAO returns
		    	// them.
		    	String[] columnNames = new String[fields.size()];
		    	int i = 0;	    	
		    	for (Iterator it = fields.iterator(); it.hasNext(); i++)
		    	{
		    		IFieldDesc fd = (IFieldDesc) it.next();  
		    		columnNames[i] = fd.getLocalizedName();
		    	}
				
				csvWriter.writeNext(columnNames);
				
				// Walking the rows moves the model's cursor, so the old index is saved here and
				// restored afterwards.
				int oldRowIndex = sqlDataModel.getRowIndex();
				int rowCount = sqlDataModel.getRowCount();
				
				for(i = 0; i < rowCount; i++)
				{
					sqlDataModel.setRowIndex(i);
					
					Map rowData = (Map)sqlDataModel.getRowData();
					String[] values = new String[rowData.size()];
					int j = 0;
					
					// Values follow the row map's iteration order; a null cell stays null in the
					// array, and the position still advances so later values keep their column.
					for(Iterator it = rowData.values().iterator(); it.hasNext();)
					{
						Object value = it.next();
						if (value != null) values[j] = value.toString();
						j++;
					}
					
					csvWriter.writeNext(values);
				}
				
				sqlDataModel.setRowIndex(oldRowIndex);
				
				os.flush();
				os.close();
				// Tells JSF the response is already written, so no page is rendered after the
				// download.
				facesContext.responseComplete();
			}
		}
	    catch (Exception e)
	    {
	    	throw new KCSurveyException(e);
	    }
	    
	    return "success";
	}
}
