package com.renrorix.xsd.connect.v10r4.campaign;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binding object for Campaign data model XML configuration.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "segment"
})
@XmlRootElement(name = "SegmentationModel")
public class SegmentationModel extends CustomerModel {

    // Segments are written in list order; each one's order attribute keeps its place in the
    // model. Interactions refer to a segment by its name within this model.
    @XmlElement(name = "Segment")
    protected List<Segment> segment;

    /**
     * Gets the value of the segment property.
     * (never null)
     */
    public List<Segment> getSegment() {
        // Made on first use and returned live; callers add segments to this list, since there is
        // no setter. An empty list writes no Segment elements.
        if (segment == null) {
            segment = new ArrayList<Segment>();
        }
        return this.segment;
    }

}
