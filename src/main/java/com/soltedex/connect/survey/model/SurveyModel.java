package com.soltedex.connect.survey.model;

import com.soltedex.connect.common.db.DepartmentTable;
import com.soltedex.connectweb.api.SurveyType;

/**
 * Model business entity for a survey.
 */
public class SurveyModel implements Cloneable {
    
    /**
     * Name of the survey.
     */
    private String name;
    /**
     * Description of the survey.
     */
    private String description;
    /**
     * Unique ID of the survey.
     */
    private String id;
    /**
     * Unique ID of the survey RuleSet.
     */
    private String ruleSetID;
    /**
     * Topic type of the survey.
     */
    private String topicType = SurveyType.Generic.getTopic();
    /**
     * Default URL of the survey.
     */
    private String defaultURL = "survey.jsp";
    /**
     * department ID of the survey
     */    
    private long departmentID;
    /**
     * department name of the survey
     */    
    private String departmentName;
    /**
     * Company ID of the survey
     */    
    private long companyID;
    
    /**
     * Default no-arg Constructor.
     */
    public SurveyModel() {}
    
    /**
     * Constructor to initialize the ID.
     *
     * @param id ID of the survey.
     */
    public SurveyModel(String id) {
        // Every other field keeps its default, such as topic type Generic and URL "survey.jsp".
        this();
        this.id = id;
    }
    
    
    /**
     * Gets whether this model has been saved to the database.
     * 
     * @return {@code true} if this model has been saved.
     */
    public boolean isPersisted() {
        // A null id means the survey has not been stored yet; equals and hashCode depend on the
        // same test.
        return id != null;
    }
    
    /**
     * Sets the survey name.
     * 
     * @param name New name of the survey
     */
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * Gets the survey name.
     * 
     * @return the name of the survey
     */
    public String getName() {
        return name;
    }
    
    /**
     * Sets the survey description.
     * 
     * @param description New description of the survey
     */
    public void setDescription(String description) {
        this.description = description;
    }
    
    /**
     * Gets the survey description.
     * 
     * @return the description of the survey
     */
    public String getDescription() {
        return description;
    }
    
    public String getId() {
        return id;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public String getRuleSetID() {
        return ruleSetID;
    }
    
    public void setRuleSetID(String ruleSetID) {
        this.ruleSetID = ruleSetID;
    }

    public String getTopicType() {
        return topicType;
    }

    public void setTopicType(String topicType) {
        this.topicType = topicType;
    }

    public String getDefaultURL() {
        return defaultURL;
    }

    public void setDefaultURL(String defaultURL) {
        this.defaultURL = defaultURL;
    }
    
    @Override
    public int hashCode() {
        // Saved surveys hash by id and unsaved ones by identity, so the hash changes when the id
        // is set.
        if (id != null) {
            return id.hashCode();
        }
        return super.hashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (id != null && obj instanceof SurveyModel) {
            return id.equals(((SurveyModel)obj).id);
        }
        return super.equals(obj);
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        SurveyModel survey = (SurveyModel)super.clone();
        // The copy counts as unsaved; ruleSetID and department are shared with the source survey.
        survey.setId(null);
        return survey;
    }

    /**
     * @return department ID of the survey.
     */
    public long getDepartmentID() {
        return departmentID;
    }

    public String getDepartmentName(){
        return departmentName;
    }
    
    /**
     * Sets department ID of the survey and looks up its department name.
     */
    public void setDepartmentID(long departmentID) {
        this.departmentID = departmentID;
        // The name is looked up right away, so the department row must already be loaded; the id
        // is assigned before the lookup, so if the lookup fails the id stays changed and the name
        // stays stale.
        departmentName = DepartmentTable.getInstance().getRow(getDepartmentID()).getName();
    }

    public long getCompanyID() {
        return companyID;
    }

    public void setCompanyID(long companyID) {
        this.companyID = companyID;
    }
}
