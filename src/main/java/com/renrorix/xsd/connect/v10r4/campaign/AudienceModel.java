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
    "filter"
})
@XmlRootElement(name = "AudienceModel")
public class AudienceModel extends CustomerModel {

    // The audience model's own filters; Campaign elements refer to the model by its name.
    @XmlElement(name = "Filter")
    protected List<Filter> filter;
    // The event ID is stored as exported; it is not matched to an Event element on import.
    @XmlAttribute(required = true)
    protected long eventId;

    /**
     * Gets the value of the filter property.
     * (never null)
     */
    public List<Filter> getFilter() {
        // The list is made on first use and returned live. There is no setter, so JAXB and callers
        // add Filter elements to this very list.
        if (filter == null) {
            filter = new ArrayList<Filter>();
        }
        return this.filter;
    }

    /**
     * @return possible object is {@link long}
     */
    public long getEventId() {
        // A primitive long, so a missing eventId attribute reads as 0 and can't be told apart from
        // an explicit 0.
        return eventId;
    }

    /**
     * @param value allowed object is {@link long}
     */
    public void setEventId(long value) {
        this.eventId = value;
    }

}
