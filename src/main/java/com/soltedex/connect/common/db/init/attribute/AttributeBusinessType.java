/*
 * Names the table objects that seed attribute data for one company: createTOList returns a new
 * attribute table object followed by an attribute value table object, both built for the company
 * held by the base class.
 */
package com.soltedex.connect.common.db.init.attribute;

import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.init.fw.AbstractBusinessType;
import com.soltedex.connect.common.db.init.fw.AbstractTableObject;

import java.util.ArrayList;

/**
 * Concrete <code>AbstractBusinessType</code> for Attribute.
 *
 * Table objects used by <code>Attribute</code>
 * <ul>
 *   <li> <code>Attribute</code>
 *   <li> <code>AttributeValue</code>
 * </ul>
 *
 */
public final class AttributeBusinessType
    extends AbstractBusinessType
{
    public AttributeBusinessType(CompanyRow val)
    {
        super(val);
    }

    @Override
    public ArrayList<AbstractTableObject> createTOList()
    {
        // The capacity of 2 matches the two objects added; attributes are listed before their
        // values.
        ArrayList<AbstractTableObject> TOList = new ArrayList<AbstractTableObject>(2);

        AttributeTableObject attributeTO = new AttributeTableObject(getCompany());
        TOList.add(attributeTO);

        AttributeValueTableObject attributeValueTO = new AttributeValueTableObject(getCompany());
        TOList.add(attributeValueTO);

        return TOList;
    }
}
