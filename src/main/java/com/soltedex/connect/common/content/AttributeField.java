/*
 * Merge field naming a customer attribute: setText strips a leading "attr:" so the name is bare,
 * getFullName restores it as the value key, and validate looks the name up for the field's
 * company.
 */
package com.soltedex.connect.common.content;

import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.AttributeTable;

/**
 * A class to identify an attribute.
 */

public class AttributeField extends MergeField {

    private long attributeId = -1;

    public AttributeField(String text) {
        super(text);
    }

    protected String getFullName() {
        return ATTRIBUTE_FIELD_PREFIX + super.getName();
    }

    public void setText(String text) {
        super.setText(text);
        // For example "attr: First Name" yields "First Name"; other text is kept whole.
        if (this.name.startsWith(ATTRIBUTE_FIELD_PREFIX)) {
            this.name = this.name.substring(ATTRIBUTE_FIELD_PREFIX.length()).trim();
        }
    }

    public boolean validate() {
        if (this.attributeId > 0) {
            return true;
        }
        AttributeRow row = (AttributeRow) AttributeTable.getInstance().getRowByName(
                this.name, this.companyId);
        state = (row) != null ? true : false;
        return state;
    }
}
