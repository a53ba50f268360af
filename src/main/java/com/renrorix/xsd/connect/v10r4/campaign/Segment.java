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
 * 
 * <p>
 * Java class for anonymous complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained
 * within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}Filter" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "filter" })
@XmlRootElement(name = "Segment")
public class Segment {
	// Filter elements map in document order; the list stays null until getFilter is first called
	// or unmarshalling fills it.
	@XmlElement(name = "Filter")
	protected List<Filter> filter;
	@XmlAttribute
	protected String name;
	@XmlAttribute
	protected String description;
	// The optional attributes use boxed Integer, so null means the attribute was absent, unlike
	// the required primitive seeded flag.
	@XmlAttribute
	protected Integer value;
	@XmlAttribute
	protected Integer order;
	@XmlAttribute
	protected Integer status;
	// Being a primitive boolean, seeded reads false when the attribute is missing.
	@XmlAttribute(required = true)
	protected boolean seeded;

	/**
	 * Gets the value of the filter property.
	 */
	public List<Filter> getFilter() {
		// Lazily creates the list so callers never get null; there is no setter, so callers add or
		// remove Filters on the returned live list.
		if (filter == null) {
			filter = new ArrayList<Filter>();
		}
		return this.filter;
	}

	/**
	 * Gets the value of the name property.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the value of the name property.
	 */
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * Gets the value of the description property.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the value of the description property.
	 */
	public void setDescription(String value) {
		this.description = value;
	}

	/**
	 * Gets the value of the value property.
	 */
	public Integer getValue() {
		return value;
	}

	/**
	 * Sets the value of the value property.
	 */
	public void setValue(Integer value) {
		this.value = value;
	}

	/**
	 * Gets the value of the order property.
	 */
	public Integer getOrder() {
		return order;
	}

	/**
	 * Sets the value of the order property.
	 */
	public void setOrder(Integer value) {
		this.order = value;
	}

	/**
	 * Gets the value of the status property.
	 */
	public Integer getStatus() {
		return status;
	}

	/**
	 * Sets the value of the status property.
	 */
	public void setStatus(Integer value) {
		this.status = value;
	}

	/**
	 * Gets the value of the seeded property.
	 */
	public boolean isSeeded() {
		return seeded;
	}

	/**
	 * Sets the value of the seeded property.
	 */
	public void setSeeded(boolean value) {
		this.seeded = value;
	}

}
