/*
 * Mutable bean for one deployment of a survey, holding its id, owning survey id, name, start and
 * end dates and table name. Once the deployment id is set, it alone decides equality and hash
 * code; before that, identity does.
 */
package com.soltedex.connect.survey.model;

import java.util.Date;

/**
 * Model business entity for deployment.
 */
public class SurveyDeploymentModel {

    /** Primary Key for the deployment */
    private String surveyDeploymentID;
    /** Survey for which deployment is done. */
    private String surveyID;
    /** Deployment name. */
    private String deploymentName;
    /** Deployment start date. */
    private Date startDate;
    /** Deployment end date. */
    private Date endDate; 
    /** Name of Input Table */
    private String dataTableName;

    /**
     * A non-null deployment id is taken to mean the deployment has been saved.
     */
    public boolean isPersisted() {
        return surveyDeploymentID != null;
    }
    
    public String getSurveyDeploymentID() {
        return surveyDeploymentID;
    }

    public void setSurveyDeploymentID(String surveyDeploymentID) {
        this.surveyDeploymentID = surveyDeploymentID;
    }

    public String getSurveyID() {
        return surveyID;
    }

    public void setSurveyID(String surveyID) {
        this.surveyID = surveyID;
    }

    public String getDeploymentName() {
        return deploymentName;
    }

    public void setDeploymentName(String deploymentName) {
        this.deploymentName = deploymentName;
    }

    public Date getStartDate() {
        return startDate;
    }

    /**
     * The Date is kept and returned by reference, so a caller that changes it changes this model
     * too.
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
    
  
    @Override
    public int hashCode() {
        // The hash moves from identity to the id's hash when the id is assigned, so keep the id
        // fixed while the model is in a hash-based collection.
        if (surveyDeploymentID != null) {
            return surveyDeploymentID.hashCode();
        }
        return super.hashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        // Deployments with equal ids are equal even if their names or dates differ. An argument
        // whose id is null never equals a model that has one.
        if (surveyDeploymentID != null && obj instanceof SurveyDeploymentModel) {
            return surveyDeploymentID.equals(((SurveyDeploymentModel)obj).surveyDeploymentID);
        }
        return super.equals(obj);
    }
 
    public String getDataTableName() {
        return dataTableName;
    }

    public void setDataTableName(String dataTableName) {
        this.dataTableName = dataTableName;
    }
      
}
