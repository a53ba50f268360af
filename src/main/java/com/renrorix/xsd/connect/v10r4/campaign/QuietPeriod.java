package com.renrorix.xsd.connect.v10r4.campaign;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "QuietPeriod")
public class QuietPeriod {
	/**
	 * Primitive int fields default to 0, so an unmarshalled instance always has a number here; a
	 * schema-required attribute missing from the input is not distinguishable from an explicit
	 * zero.
	 */
	@XmlAttribute(required = true)
	protected int day;
	/**
	 * End hour and minute are kept as separate ints, and nothing in this class checks their range
	 * or that the end falls after the start.
	 */
	@XmlAttribute(required = true)
	protected int endH;
	@XmlAttribute(required = true)
	protected int endM;
	@XmlAttribute(required = true)
	protected int startH;
	@XmlAttribute(required = true)
	protected int startM;
	/**
	 * Status is a required primitive like the others, so an unset status reads as 0.
	 */
	@XmlAttribute(required = true)
	protected int status;

	/**
	 * Gets the value of the day property.
	 */
	public int getDay() {
		return day;
	}

	/**
	 * Sets the value of the day property.
	 */
	public void setDay(int value) {
		this.day = value;
	}

	/**
	 * Gets the value of the endH property.
	 */
	public int getEndH() {
		return endH;
	}

	/**
	 * Sets the value of the endH property.
	 */
	public void setEndH(int value) {
		this.endH = value;
	}

	/**
	 * Gets the value of the endM property.
	 */
	public int getEndM() {
		return endM;
	}

	/**
	 * Sets the value of the endM property.
	 */
	public void setEndM(int value) {
		this.endM = value;
	}

	/**
	 * Gets the value of the startH property.
	 */
	public int getStartH() {
		return startH;
	}

	/**
	 * Sets the value of the startH property.
	 */
	public void setStartH(int value) {
		this.startH = value;
	}

	/**
	 * Gets the value of the startM property.
	 */
	public int getStartM() {
		return startM;
	}

	/**
	 * Sets the value of the startM property.
	 */
	public void setStartM(int value) {
		this.startM = value;
	}

	/**
	 * Gets the value of the status property.
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * Sets the value of the status property.
	 */
	public void setStatus(int value) {
		this.status = value;
	}

}
