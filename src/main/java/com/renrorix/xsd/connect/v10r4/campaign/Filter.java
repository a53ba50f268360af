package com.renrorix.xsd.connect.v10r4.campaign;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binding object for Campaign data model XML configuration.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "filterValue"
})
@XmlRootElement(name = "Filter")
public class Filter {

    // The FilterValue children can be read through getFilterValue only; the order attribute on
    // each one, not list position, is the explicit ordering key.
    @XmlElement(name = "FilterValue")
    protected List<FilterValue> filterValue;
    @XmlAttribute(required = true)
    protected int type;
    // Attribute names are hyphenated, such as table-name, so the explicit name is required;
    // without it JAXB would look for tableName.
    @XmlAttribute(name = "table-name")
    protected String tableName;
    @XmlAttribute(name = "column-name")
    protected String columnName;
    // dataType is required and primitive, so an absent data-type reads as 0 when the input is not
    // validated.
    @XmlAttribute(name = "data-type", required = true)
    protected int dataType;
    @XmlAttribute(name = "column-function")
    protected String columnFunction;
    @XmlAttribute
    protected String operator;
    @XmlAttribute(name = "id-column")
    protected String idColumn;
    @XmlAttribute(name = "id-column-value")
    protected String idColumnValue;
    // The two flags are boxed Booleans: null means the attribute was absent, so callers must
    // handle null before unboxing.
    @XmlAttribute(name = "outer-join-ind")
    protected Boolean outerJoinInd;
    @XmlAttribute(name = "ignore-case-ind")
    protected Boolean ignoreCaseInd;

    /**
     * Gets the value of the filterValue property.
     * (never null)
     */
    public List<FilterValue> getFilterValue() {
        if (filterValue == null) {
            filterValue = new ArrayList<FilterValue>();
        }
        return this.filterValue;
    }

    /**
     * @return possible object is {@link int}
     */
    public int getType() {
        return type;
    }

    /**
     * @param value allowed object is {@link int}
     */
    public void setType(int value) {
        this.type = value;
    }

    /**
     * @return possible object is {@link String}
     */
    public String getTableName() {
        return tableName;
    }

    /**
     * @param value allowed object is {@link String}
     */
    public void setTableName(String value) {
        this.tableName = value;
    }

    /**
     * @return possible object is {@link String}
     */
    public String getColumnName() {
        return columnName;
    }

    /**
     * @param value allowed object is {@link String}
     */
    public void setColumnName(String value) {
        this.columnName = value;
    }

    /**
     * @return possible object is {@link int}
     */
    public int getDataType() {
        return dataType;
    }

    /**
     * @param value allowed object is {@link int}
     */
    public void setDataType(int value) {
        this.dataType = value;
    }

    /**
     * @return possible object is {@link String}
     */
    public String getColumnFunction() {
        return columnFunction;
    }

    /**
     * @param value allowed object is {@link String}
     */
    public void setColumnFunction(String value) {
        this.columnFunction = value;
    }

    /**
     * @return possible object is {@link String}
     */
    public String getOperator() {
        return operator;
    }

    /**
     * @param value allowed object is {@link String}
     */
    public void setOperator(String value) {
        this.operator = value;
    }

    /**
     * @return possible object is {@link String}
     */
    public String getIdColumn() {
        return idColumn;
    }

    /**
     * @param value allowed object is {@link String}
     */
    public void setIdColumn(String value) {
        this.idColumn = value;
    }

    /**
     * @return possible object is {@link String}
     */
    public String getIdColumnValue() {
        return idColumnValue;
    }

    /**
     * @param value allowed object is {@link String}
     */
    public void setIdColumnValue(String value) {
        this.idColumnValue = value;
    }

    /**
     * @return possible object is {@link Boolean}
     */
    public Boolean isOuterJoinInd() {
        // This returns a boxed Boolean that may be null, and unboxing it directly throws a
        // NullPointerException.
        return outerJoinInd;
    }

    /**
     * @param value allowed object is {@link Boolean}
     */
    public void setOuterJoinInd(Boolean value) {
        this.outerJoinInd = value;
    }

    /**
     * @return possible object is {@link Boolean}
     */
    public Boolean isIgnoreCaseInd() {
        return ignoreCaseInd;
    }

    /**
     * @param value allowed object is {@link Boolean}
     */
    public void setIgnoreCaseInd(Boolean value) {
        this.ignoreCaseInd = value;
    }

}
