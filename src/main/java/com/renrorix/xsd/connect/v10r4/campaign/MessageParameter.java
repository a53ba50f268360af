package com.renrorix.xsd.connect.v10r4.campaign;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * JAXB binding object for Campaign data model XML configuration.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "MessageParameter")
public class MessageParameter {

    /**
     * All three name fields use whitespace collapsing and the NCName type, so surrounding
     * whitespace is trimmed on read; NCName constraints are enforced only when the input is
     * validated.
     */
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NCName")
    protected String columnName;
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NCName")
    protected String tableName;
    /**
     * type is a primitive int and reads as 0 if the attribute is missing.
     */
    @XmlAttribute(required = true)
    protected int type;
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NCName")
    protected String variableName;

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
    public String getVariableName() {
        return variableName;
    }

    /**
     * @param value allowed object is {@link String}
     */
    public void setVariableName(String value) {
        this.variableName = value;
    }

}
