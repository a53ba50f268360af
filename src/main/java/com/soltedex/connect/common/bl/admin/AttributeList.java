/*
 * Builds a list of Attribute and Preference business objects for the current user by wrapping the
 * rows each constructor loads. The Message, MessageAttachment and AttributeFilter constructors
 * pass their argument to the superclass and then add attributes first and preferences second, so
 * in those lists every attribute comes before every preference. The no-argument constructor loads
 * attributes only, and the boolean constructor loads nothing. The inner comparators order elements
 * by bounded flag, data type name or unique flag.
 */
package com.soltedex.connect.common.bl.admin;

import com.solritra.common.lib.Compare;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.conversation.Message;
import com.soltedex.connect.common.bl.conversation.MessageAttachment;
import com.soltedex.connect.common.bl.tq.AttributeFilter;
import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.AttributeTable;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.PreferenceRow;
import com.soltedex.connect.common.db.PreferenceTable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.gui.lib.Localizer;

import java.text.Collator;
import java.util.Locale;

/**
 * A list of Attributes and Preferences.
 */
public class AttributeList extends BusinessObjectList {
    /**
     * Read once, when the list is built, and used by CompareByDataTypeName, so sorting follows the
     * browser locale at construction time rather than at sort time.
     */
    private Locale locale = Localizer.getBrowserLocale();

    public AttributeList(Message message) {
        super(message);

        // Attributes must be added before preferences because each add puts its batch at the end
        // of the list.
        DataRowArray rows = AttributeTable.getInstance().getRows(getUser());
        addAttributes(rows);
        rows = PreferenceTable.getInstance().getRows(getUser());
        addPreferences(rows);
    }

    public AttributeList(MessageAttachment attachment) {
        super(attachment);

        DataRowArray rows = AttributeTable.getInstance().getRows(getUser());
        addAttributes(rows);
        rows = PreferenceTable.getInstance().getRows(getUser());
        addPreferences(rows);
    }

    /**
     * Loads no preferences, unlike the other loading constructors.
     */
    public AttributeList() {
        DataRowArray rows = AttributeTable.getInstance().getRows(getUser());
        addAttributes(rows);
    }

    public AttributeList(AttributeFilter filter) {
        super(filter);

        // The table call's result is cast to DataRowArray so it can be passed to addAttributes.
        DataRowArray rows = (DataRowArray)AttributeTable.getInstance()
                .getRowsToDisplay(1, getUser());
        addAttributes(rows);
        rows = PreferenceTable.getInstance().getRows(getUser());
        addPreferences(rows);
    }

    /**
     * Use this constructor to return the list successfully without loading
     */
    public AttributeList(boolean createEmpty) {
    }

    /**
     * Wraps each row in an Attribute, collects the whole batch and then appends it in one call; a
     * null array adds nothing.
     */
    protected void addAttributes(DataRowArray dataRowArray) {
        VArray objectArray = new VArray();

        if (dataRowArray != null) {
            AttributeRow row = null;
            Attribute attribute = null;

            for (int i = 0; i < dataRowArray.size(); i++) {
                row = (AttributeRow)dataRowArray.elementAt(i);
                attribute = new Attribute(row);
                objectArray.addElement(attribute);
            }

            // put them at the end of list
            addObjectArrayToList(objectArray);
        }
    }

    /**
     * Same pattern as addAttributes, but wraps each row in a Preference.
     */
    protected void addPreferences(DataRowArray dataRowArray) {
        VArray objectArray = new VArray();

        if (dataRowArray != null) {
            PreferenceRow row = null;
            Preference preference = null;

            for (int i = 0; i < dataRowArray.size(); i++) {
                row = (PreferenceRow)dataRowArray.elementAt(i);
                preference = new Preference(row);
                objectArray.addElement(preference);
            }

            // put them at the end of list
            addObjectArrayToList(objectArray);
        }
    }

    public class CompareByisBounded implements Compare {
        public int compare(Object obj1, Object obj2) {
            Debug.kcassert(obj1 != null);
            Debug.kcassert(obj2 != null);

            // Maps true to 1 and false to 0, so in ascending order unbounded attributes sort
            // before bounded ones; for a bounded obj1 and an unbounded obj2 it returns 1 - 0 = 1.
            int b1 = (((Attribute)obj1).isBounded() ? 1 : 0);
            int b2 = (((Attribute)obj2).isBounded() ? 1 : 0);

            return b1 - b2; // return pos (>0) if obj1 > obj2
        }
    } // class CompareByisBounded

    public class CompareByDataTypeName implements Compare {
        public int compare(Object obj1, Object obj2) {
            Debug.kcassert(obj1 != null);
            Debug.kcassert(obj2 != null);

            String name1 = ((Attribute)obj1).getDataTypeName();
            String name2 = ((Attribute)obj2).getDataTypeName();

            // avoid NPEs
            if (name1 == null) {
                name1 = "";
            }

            if (name2 == null) {
                name2 = "";
            }

            // Upper-casing makes the comparison ignore case, so "varchar" and "VARCHAR" compare as
            // equal.
            name1 = name1.toUpperCase();
            name2 = name2.toUpperCase();

            // A collator for the list's locale is fetched on every comparison.
            Collator jpCollator = Collator.getInstance(locale);

            return jpCollator.compare(name1, name2);
        }
    } // class CompareByDataTypeName

    public class CompareByisUnique implements Compare {
        public int compare(Object obj1, Object obj2) {
            Debug.kcassert(obj1 != null);
            Debug.kcassert(obj2 != null);

            // Casts to Preference, so this comparator applies to Preference elements; non-unique
            // ones sort before unique ones.
            int b1 = (((Preference)obj1).isUnique() ? 1 : 0);
            int b2 = (((Preference)obj2).isUnique() ? 1 : 0);

            return b1 - b2; // return pos (>0) if obj1 > obj2
        }
    } // class CompareByisUnique
}
