package com.soltedex.connect.survey.model;

import com.soltedex.connect.survey.util.DatabaseValueConverter;
import com.soltedex.connectweb.api.SurveyFieldDisplayType;
import com.soltedex.connectweb.api.SurveyFieldType;

import java.math.BigDecimal;

/**
 * Model class used to wrap the details of a survey field.
 */
public class SurveyFieldModel implements Cloneable {
    
    /** colon text separator in subtype attribute */
    public static final char COLON_CHAR = ':';
    
    /**
     * Primary key.
     */
    private String id;
    /**
     * Id of the survey to which this field belongs.
     */
    private String surveyID;
    /**
     * The name of the field.
     */
    private String name;
    /**
     * The question string.
     */
    private String question;
    /**
     * Type of field.
     */
    private String type = SurveyFieldType.TextEntry.name();
    /**
     * Subtype of field.
     */
    private String subtype;
    /**
     * Required flag.
     */
    private Boolean required = Boolean.FALSE;
    /**
     * AsPassword flag.
     */
    private Boolean asPassword = Boolean.FALSE;
    /**
     * Default value of field.
     */
    private String defaultValue;
    /**
     * Display length of field.
     */
    private Integer displayLength;
    /**
     * Length of field (not equal to displayLength).
     */
    private Integer length;
    /**
     * Field constraint expression.
     */
    private String fieldConstraint;
    /**
     * The lookup object id if applicable.
     */
    private String lookupObjectID;    
    /**
     * The order of the field.
     */
    private int fieldOrder;    

    /**
     * Gets whether this model has been saved to the database.
     * 
     * @return {@code true} if this model has been saved.
     */
    public boolean isPersisted() {
        // A null id means the field has not been stored yet; equals and hashCode depend on the
        // same test.
        return id != null;
    }
    
    /**
     * Sets the field name.
     * 
     * @param name New name of the field
     */
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * Gets the field name.
     * 
     * @return name of the field
     */
    public String getName() {
        return name;
    }

    /**
     * Gets whether AllowUserEntry flag.
     * @return true for AllowUserEntry flag is set
     */
    public Boolean getAllowUserEntry() {
        // Any other constraint, such as a "min:max" range, reads as false.
        return "AllowUserEntry".equals(
                getFieldConstraint());
    }
    
    /**
     * Sets AllowUserEntry flag.
     * @param flag true for AllowUserEntry flag is set
     */
    public void setAllowUserEntry(Boolean flag) {
        // A null flag leaves the constraint as it is, and false clears the whole constraint
        // string.
        if (flag == null) {
            return;
        }
        if (flag) {
            setFieldConstraint("AllowUserEntry");
        } else {
            setFieldConstraint(null);
        }
    }
    
    /**
     * Gets whether asPassword flag.
     * @return true for asPassword flag is set
     */
    public Boolean getAsPassword() {
        // Password display is stored in the subtype, which textarea sizes also use, so setting one
        // overwrites the other.
        return SurveyFieldDisplayType.PASSWORD.name().equals(getSubtype());
    }
    
    /**
     * Sets asPassword flag.
     * @param flag true for asPassword flag is set
     */
    public void setAsPassword(Boolean flag) {
        // Null leaves the subtype unchanged; false writes TEXT instead of clearing it.
        if (flag == null) {
            return;
        }
        if (flag) {
            setSubtype(SurveyFieldDisplayType.PASSWORD.name());
        } else {
            setSubtype(SurveyFieldDisplayType.TEXT.name());
        }
    }
    
    /**
     * Sets the textarea width.
     * @param width width of a textarea
     */
    public void setTextareaWidth(Integer width) {
        // Subtype holds "width:height" with either side optional, e.g. width 40 and height 5 give
        // "40:5", width only gives "40:"; when both are null it becomes "" and not null.
        String newSubtype = "";
        // Height is read before the subtype is rewritten so that it is kept.
        Integer height = getTextareaHeight();
        if (width != null || height != null) {
            if (width != null) {
                newSubtype += DatabaseValueConverter.convertValueToDatabaseString(width);
            }
            newSubtype += COLON_CHAR;
            if (height != null) {
                newSubtype += DatabaseValueConverter.convertValueToDatabaseString(height);
            }
        }
        setSubtype(newSubtype);
    }
    
    /**
     * Gets the textarea width.
     * @return width of a textarea
     */
    public Integer getTextareaWidth() {
        String temp = getSubtype();
        String strWidth = "";
        // Without a colon, e.g. a subtype of "PASSWORD", there is no width and null is returned.
        if (temp != null && temp.indexOf(COLON_CHAR) != -1) {
            strWidth = temp.substring(0, temp.indexOf(COLON_CHAR));
        }
        return strWidth.trim().length() > 0 ? 
                DatabaseValueConverter.convertDatabaseStringToInteger(strWidth) : null;
    }
    
    /**
     * Sets the textarea height.
     * @param height height of a textarea
     */
    public void setTextareaHeight(Integer height) {
        String newSubtype = "";
        // Width is read before the subtype is rewritten so that it is kept.
        Integer width = getTextareaWidth();
        if (width != null || height != null) {
            if (width != null) {
                newSubtype += DatabaseValueConverter.convertValueToDatabaseString(width);
            }
            newSubtype += COLON_CHAR;
            if (height != null) {
                newSubtype += DatabaseValueConverter.convertValueToDatabaseString(height);
            }
        }
        setSubtype(newSubtype);
    }
    
    /**
     * Gets the textarea height.
     * @return height of a textarea
     */
    public Integer getTextareaHeight() {
        String temp = getSubtype();
        String strHeight = "";
        if (temp != null && temp.indexOf(COLON_CHAR) != -1) {
            // Everything after the first colon is taken as the height.
            strHeight = temp.substring(temp.indexOf(COLON_CHAR) + 1);
        }
        return strHeight.trim().length() > 0 ? 
                DatabaseValueConverter.convertDatabaseStringToInteger(strHeight) : null;
    }
    
    /**
     * Sets the decimal minimum.
     * @param minS decimal minimum
     */
    public void setDecimalMinimum(BigDecimal minS) {
        // The constraint holds "min:max" in the same layout as the textarea subtype, e.g. min 1.5
        // alone gives "1.5:". The other bound is read first so it is kept.
        BigDecimal maxS = getDecimalMaximum();
        String newFieldConstraint = "";
        if (minS != null || maxS != null) {
            if (minS != null) {
                newFieldConstraint += DatabaseValueConverter.convertValueToDatabaseString(minS);
            }
            newFieldConstraint += COLON_CHAR;
            if (maxS != null) {
                newFieldConstraint += DatabaseValueConverter.convertValueToDatabaseString(maxS);
            }
        }
        setFieldConstraint(newFieldConstraint);
    }
    
    /**
     * Gets the decimal minimum.
     * @return decimal minimum
     */
    public BigDecimal getDecimalMinimum() {
        String temp = getFieldConstraint();
        String strMin = null;
        if (temp != null && temp.indexOf(COLON_CHAR) != -1) {
            strMin = temp.substring(0, temp.indexOf(COLON_CHAR));
        }
        // A blank side means no bound; text that is not a number makes the BigDecimal constructor
        // throw NumberFormatException.
        return strMin != null && strMin.length() > 0 ? new BigDecimal(strMin) : null;
    }
    
    /**
     * Sets the decimal maximum.
     * @param maxS decimal maximum
     */
    public void setDecimalMaximum(BigDecimal maxS) {
        // The minimum is read first so rewriting the constraint keeps it.
        BigDecimal minS = getDecimalMinimum();
        String newFieldConstraint = "";
        if (minS != null || maxS != null) {
            if (minS != null) {
                newFieldConstraint += DatabaseValueConverter.convertValueToDatabaseString(minS);
            }
            newFieldConstraint += COLON_CHAR;
            if (maxS != null) {
                newFieldConstraint += DatabaseValueConverter.convertValueToDatabaseString(maxS);
            }
        }
        setFieldConstraint(newFieldConstraint);
    }
    
    /**
     * Gets the decimal maximum.
     * @return decimal maximum
     */
    public BigDecimal getDecimalMaximum() {
        String temp = getFieldConstraint();
        String strMax = null;
        if (temp != null && temp.indexOf(COLON_CHAR) != -1) {
            strMax = temp.substring(temp.indexOf(COLON_CHAR) + 1);
        }
        return strMax != null && strMax.length() > 0 ? new BigDecimal(strMax) : null;
    }
    
    /**
     * Sets the integer minimum.
     * @param minS integer minimum
     */
    public void setIntegerMinimum(Integer minS) {
        // Shares the "min:max" constraint with the decimal bounds and AllowUserEntry; only one of
        // them can be in force at a time.
        Integer maxS = getIntegerMaximum();
        String newFieldConstraint = "";
        if (minS != null || maxS != null) {
            if (minS != null) {
                newFieldConstraint += DatabaseValueConverter.convertValueToDatabaseString(minS);
            }
            newFieldConstraint += COLON_CHAR;
            if (maxS != null) {
                newFieldConstraint += DatabaseValueConverter.convertValueToDatabaseString(maxS);
            }
        }
        setFieldConstraint(newFieldConstraint);
    }
    
    /**
     * Gets the integer minimum.
     * @return integer minimum
     */
    public Integer getIntegerMinimum() {
        String temp = getFieldConstraint();
        String strMin = null;
        if (temp != null && temp.indexOf(COLON_CHAR) != -1) {
            strMin = temp.substring(0, temp.indexOf(COLON_CHAR));
        }
        // Decimal text such as "1.5" on this side throws NumberFormatException here.
        return strMin != null && strMin.length() > 0 ? new Integer(strMin) : null;
    }
    
    /**
     * Sets the integer maximum.
     * @param maxS integer maximum
     */
    public void setIntegerMaximum(Integer maxS) {
        // The minimum is read first so rewriting the constraint keeps it.
        Integer minS = getIntegerMinimum();
        String newFieldConstraint = "";
        if (minS != null || maxS != null) {
            if (minS != null) {
                newFieldConstraint += DatabaseValueConverter.convertValueToDatabaseString(minS);
            }
            newFieldConstraint += COLON_CHAR;
            if (maxS != null) {
                newFieldConstraint += DatabaseValueConverter.convertValueToDatabaseString(maxS);
            }
        }
        setFieldConstraint(newFieldConstraint);
    }
    
    /**
     * Gets the integer maximum.
     * @return integer maximum
     */
    public Integer getIntegerMaximum() {
        String temp = getFieldConstraint();
        String strMax = null;
        if (temp != null && temp.indexOf(COLON_CHAR) != -1) {
            strMax = temp.substring(temp.indexOf(COLON_CHAR) + 1);
        }
        return strMax != null && strMax.length() > 0 ? new Integer(strMax) : null;
    }    
 
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Boolean getRequired() {
        // A null set through setRequired reads as false.
        return required == null ? Boolean.FALSE : required;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }
    
    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public Integer getDisplayLength() {
        return displayLength;
    }

    public void setDisplayLength(Integer displayLength) {
        this.displayLength = displayLength;
    }

    public Integer getLength() {
        return length;
    }

    public void setLength(Integer length) {
        this.length = length;
    }

    public String getFieldConstraint() {
        return fieldConstraint;
    }

    public void setFieldConstraint(String fieldConstraint) {
        this.fieldConstraint = fieldConstraint;
    }

    public String getLookupObjectID() {
        return lookupObjectID;
    }

    public void setLookupObjectID(String lookupObjectID) {
        this.lookupObjectID = lookupObjectID;
    }
    
    public int getFieldOrder() {
        return fieldOrder;
    }

    public void setFieldOrder(int fieldOrder) {
        this.fieldOrder = fieldOrder;
    }    

    public String getSurveyID() {
        return surveyID;
    }

    public void setSurveyID(String surveyID) {
        this.surveyID = surveyID;
    }
    
    @Override
    public int hashCode() {
        // Saved fields hash by id and unsaved ones by identity, so the hash changes when the id is
        // set.
        if (id != null) {
            return id.hashCode();
        }
        return super.hashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (id != null && obj instanceof SurveyFieldModel) {
            return id.equals(((SurveyFieldModel)obj).id);
        }
        return super.equals(obj);
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        SurveyFieldModel field = (SurveyFieldModel)super.clone();
        // The copy counts as unsaved and will be stored as a new field; all other values, the
        // survey id included, are shallow-copied.
        field.setId(null);
        return field;
    }

    /**
     * Sets the field information relate to fieldType as null
     */
    public void dataTypeChanged() {
        // Setting the constraint to null first makes the range setters below find no bounds, so
        // each writes "" and the constraint ends as "" rather than null.
        this.setFieldConstraint(null);
        this.setDecimalMinimum(null);
        this.setDecimalMaximum(null);
        this.setIntegerMinimum(null);
        this.setIntegerMaximum(null);
        this.setDefaultValue(null);
        this.setDisplayLength(null);
        this.setLength(null);
        // Subtype is cleared last, so the textarea size and password flag are removed as well.
        this.setSubtype(null);
      //reset the lookup field
        this.setLookupObjectID(null);
    }
}
