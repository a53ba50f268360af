package com.soltedex.connect.common.bl.admin;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.MasterBusinessObject;
import com.soltedex.connect.common.bl.conversation.MessageParameter;
import com.soltedex.connect.common.bl.tq.AttributeFilter;
import com.soltedex.connect.common.bl.tq.Filter;
import com.soltedex.connect.common.bl.tq.FilterList;
import com.soltedex.connect.common.bl.tq.TargetingQuery;
import com.soltedex.connect.common.content.AttributeField;
import com.soltedex.connect.common.content.InvalidFieldException;
import com.soltedex.connect.common.content.MergeTag;
import com.soltedex.connect.common.content.MessageHandler;
import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.AttributeTable;
import com.soltedex.connect.common.db.AttributeValueRow;
import com.soltedex.connect.common.db.AttributeValueTable;
import com.soltedex.connect.common.db.DBInvalidStringLenException;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.DataSelect;
import com.soltedex.connect.common.db.MasterDataTable;
import com.soltedex.connect.common.db.MessageItemRow;
import com.soltedex.connect.common.db.MessageItemTable;
import com.soltedex.connect.common.db.MessageParameterRow;
import com.soltedex.connect.common.db.MessageParameterTable;
import com.soltedex.connect.common.db.MessageRow;
import com.soltedex.connect.common.db.MessageTable;
import com.soltedex.connect.common.db.SegmentModelTable;
import com.soltedex.connect.common.db.SegmentRow;
import com.soltedex.connect.common.db.SegmentTable;
import com.soltedex.connect.common.db.TQFilterRow;
import com.soltedex.connect.common.db.TQFilterTable;
import com.soltedex.connect.common.db.TargetingQueryRow;
import com.soltedex.connect.common.db.TargetingQueryTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;

import java.sql.Types;
import java.text.MessageFormat;

/**
 * Business object for one attribute; bounded values are held as AttributeValueRows and written
 * only by update().
 */
public class Attribute extends MasterBusinessObject {

    public static final int CHAR = Types.CHAR;
    public static final int DECIMAL = Types.DECIMAL;
    public static final int VARCHAR = Types.VARCHAR;
    public static final int TIMESTAMP = Types.TIMESTAMP;

    /**
     * Cached AttributeValueRows; null means not loaded yet, so the next getBoundedValues() reads
     * them from the table.
     */
    private VArray boundedValues = null;
    private boolean needToSaveValues = false; // only set true if bounded values
                                              // are to be saved or changed

    public Attribute() {
        super(AttributeTable.getInstance());
    }

    protected Attribute(MasterDataTable dataTable) {
        super(dataTable);
    }

    public Attribute(AttributeRow dataRow) {
        super(dataRow);
    }

    public AttributeRow getAttributeRow() {
        return (AttributeRow) getDataRow();
    }

    public int getDataType() {
        return getAttributeRow().getDataType();
    }

    public void setDataType(int type) {
        getAttributeRow().setDataType(type);
    }

    public boolean isBounded() {
        return getAttributeRow().isBounded();
    }

    public boolean isRowPerAttribute() {
        return getAttributeRow().isRowPerAttribute();
    }

    public boolean isColumnPerAttribute() {
        return getAttributeRow().isColumnPerAttribute();
    }

    public boolean isCustomerMasterAttribute(){
	return getAttributeRow().isCustomerMasterAttribute();
    }

    public void setBounded(boolean flag) {
        getAttributeRow().setBounded(flag);
    }

    /**
     * True when another attribute visible to this user already has the name; the current row's ID
     * is passed so the attribute does not clash with itself.
     */
    public boolean isExists(String name) {
	long id = getAttributeRow().getID();
	boolean attributeNameExists = AttributeTable.getInstance().NameExists(name, getUser(), id);

	if (attributeNameExists)
	    return true;
	return false;
    }

    /**
     * Throws BusinessObjectException and leaves the old name in place when the name is already
     * taken.
     */
    public void setName(String name) {
	if (!isExists(name)) {
	    super.setName(name);
	} else {
	    throw new BusinessObjectException(I18n.get("error.name.exists", Localizer.getBrowserLocale()));
	}
    }

  /**
   * this identifies new Attributes.
   */
    public boolean isNewAttrib() {
        return isNewObject();
    }

    public String getDataTypeName() {
        return getAttributeRow().getDataTypeName();
    }

    protected VArray getBoundedRows() {
        return AttributeValueTable.getInstance().getRows(getAttributeRow());
    }

    protected AttributeValueRow createBoundedRows() {
        return AttributeValueTable.getInstance().createRow(getAttributeRow());
    }

    /**
   * Returns the values of the bounded rows, loading them lazily, or null if
   * the attribute is not bounded.
   */
    public VArray getBoundedValues() {
        // Returns a new array of value strings on each call, so changes made by the caller never
        // reach the cached rows.
        VArray values = null;

        // Clears the cache when the attribute is not bounded, so a later setBounded(true) reloads
        // the rows.
        if (!isBounded()) {
            boundedValues = null;
            return null;
        }

        if (boundedValues == null) {
            boundedValues = getBoundedRows();
        }

        values = new VArray();
        AttributeValueRow row = null;

        for (int i = 0; i < boundedValues.size(); i++) {
            row = (AttributeValueRow)boundedValues.elementAt(i);
            values.addElement(row.getValue());
        }

        return values;
    }

  /**
   * Checks that every stored bounded value is present in the given array.
   * The order of the elements is not checked.
   */
    private boolean sameValues(VArray varray) {
        AttributeValueRow row = null;
        boolean found = false;

        for (int i = 0; i < boundedValues.size(); i++) {
	    found = false;
            row = (AttributeValueRow)boundedValues.elementAt(i);
	    for (int j = 0; !found && j < varray.size(); j++) {
		if (row.getValue().equals(varray.elementAt(j).toString())) {
		    found = true;
		}
	    }
	    if (!found) {
		return false;
	    }
        }

	return true;
    }
    /**
   * To create a bounded list set bounded true and set a list
   */
    public void setBoundedValues(VArray varray) throws BadValueException {
        // Passing null is a programming error; an empty array is rejected below with
        // BadValueException.
        Debug.kcassert(varray != null); // if you really want to kill the bounded
                                        // rows set setBounded(false)
        if (varray.size() > 0) {
            setBounded(true);

            // This call also loads boundedValues from the table, which the size check below relies
            // on.
            if (getBoundedValues() == null) {
                needToSaveValues = true;
            } else {
                // check each of the values and see if they are unchanged
                // if unchanged we don't need to have previous ones deleted
                // and re-created

                if (boundedValues.size() != varray.size()) {
                    // as an optimisation we check the counts
                    needToSaveValues = true;
                } else {
                    // if they are not the same set need to save, otherwise
                    // don't need to save
                    if (sameValues(varray)) {
                        // Returning here keeps the stored rows and their order, even when varray
                        // lists the same values in a different order.
                        needToSaveValues = false;
                        return;
                    } else {
                        needToSaveValues = true;
                    }

                }
            }

            // New rows replace the cache but reach the database only in update(); a too-long value
            // drops the half-built list and fails the whole call.
            try {
                boundedValues = new VArray();

                for (int i = 0; i < varray.size(); i++) {
                    AttributeValueRow row = createBoundedRows();
                    row.setValue(varray.elementAt(i).toString());
                    // Order follows the array index, so values {"a","b"} get orders 0 and 1.
                    row.setOrder(i);
                    boundedValues.addElement(row);
                }
            } catch (DBInvalidStringLenException e) { // a value is too long,
                                                      // so we send out
                                                      // BusinessObjectException
                throw new BusinessObjectException(I18n.get("error.value.bounded.exceeds", Localizer.getBrowserLocale()));
            }
        } else {
            throw new BadValueException(I18n.get("error.data.bounded", Localizer.getBrowserLocale()));
        }
    }

  /**
   * when the user wants to delete all values use this method This method does
   * not touch the database
   */
    public void setNonBoundedValues() {
        if (isBounded()) {
            needToSaveValues = true;
            boundedValues = null; // please re-calculate me at next attempt to
                                  // get the values - that is lazy loading of
                                  // bounded values
        }
        setBounded(false);
    }

    /**
     * Drops unsaved bounded values so they are loaded again from the table.
     */
    public void reload() {
        boundedValues = null;
        needToSaveValues = false;
        super.reload();
    }

    /**
     * Pending bounded-value changes count as a modification, so a save is triggered even when the
     * row itself is unchanged.
     */
    protected boolean isModified() {
        if (needToSaveValues) {
            return true;
        }
        return super.isModified();
    }

  /**
   * The default update method for the MasterBusinessObject handles updating the
   * Attribute This method needs to do the same. And, it needs to call
   * deleteValues if it saved bounded values
   */
    public void update(TransactionManager tm) {
        // Runs the row update first so a new attribute has its row before its value rows are
        // written.
        super.update(tm); // do normal update stuff

        if (needToSaveValues) {
            // Every existing value row is deleted and the cached rows are written again; a null
            // cache leaves the attribute with no values.
            deleteValues(tm); // get rid of any existing rows and recreate them

            if (boundedValues != null) {
                for (int i = 0; i < boundedValues.size(); i++) {
                    ((AttributeValueRow)boundedValues.elementAt(i)).update(tm);
                }
            }

            // The attribute row is updated a second time after its value rows are rewritten.
            getAttributeRow().update(tm);
        }

        // Cleared on every path, so a second update() does not rewrite the values.
        needToSaveValues = false;
    }

    protected void deleteValues(TransactionManager tm) {
        AttributeValueTable.getInstance().deleteRows(getAttributeRow(), tm);
    }

  /**
   * Returns false if there are columns per attribute associated with the
   * attribute Else no constraints
   */
    public boolean canDelete() {
        AttributeRow row = getAttributeRow();

        if (row.isColumnPerAttribute()) {
            return false;
        }

        return true;
    }

    /**
     * True when a message item's content has a merge field named attributeName. If any item has a
     * field that cannot be resolved, the method returns false at once and skips the items after
     * it.
     */
    public boolean attributeExistsInMessageItemTable(String attributeName,
            long compID) {
        VArray rows = MessageItemTable.getInstance().getItemsByAttribute(
                attributeName);
        VArray fields = null;

        for (int i = 0; i < rows.size(); i++) {
            MessageItemRow row = (MessageItemRow)rows.elementAt(i);

            if (row.getContentItem() != null) {
                String mailMerge = row.getContentItem();

                // The third argument of parseFields is passed as true here.
                VArray mergetags = MergeTag.parseFields(mailMerge, compID, true); // gets
                                                                                  // all
                                                                                  // the
                                                                                  // substitutions
                                                                                  // to
                                                                                  // be
                                                                                  // made

                try {
                    fields = MessageHandler.getattributeFieldsbyCompanyId(
                            mergetags, compID); // we get the attributeFields for
                                                // each substitution
                } catch (InvalidFieldException e) {
                    // a parsed field is not a valid field
                    return false;
                }

                for (int j = 0; j < fields.size(); j++) {
                    AttributeField field = (AttributeField)fields.elementAt(j);
                    String fieldName = field.getName();

                    if (fieldName.equals(attributeName)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Same as the message item check, but scans message subjects.
     */
    public boolean attributeExistsInMessageTable(String attributeName,
            long compID) {
        VArray rows = MessageTable.getInstance().getItemsByAttribute(
                attributeName);
        VArray fields = null;

        for (int i = 0; i < rows.size(); i++) {
            MessageRow row = (MessageRow)rows.elementAt(i);

            if (row.getSubject() != null) {
                String subject = row.getSubject();

                VArray mergetags = MergeTag.parseFields(subject, compID, true); // gets
                                                                                // all
                                                                                // the
                                                                                // substitutions
                                                                                // to
                                                                                // be
                                                                                // made

                try {
                    fields = MessageHandler.getattributeFieldsbyCompanyId(
                            mergetags, compID); // we get the attributeFields for
                                                // each substitution
                } catch (InvalidFieldException e) {
                    // a parsed field is not a valid field
                    return false;
                }

                for (int j = 0; j < fields.size(); j++) {
                    AttributeField field = (AttributeField)fields.elementAt(j);
                    String fieldName = field.getName();

                    if (fieldName.equals(attributeName)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

  /**
   * method to retrieve the number of targeting queries that this attribute is
   * associated with the value of @param type can be either 0, 1, 2, or 3. 0 =
   * any type of TQ, 1 = TQ 2 = Segment 3 = Recipient List @return an int which
   * corresponds to the number of TQs that are links to this attribute
   */
    public int getTQCount(int type) {
        return getTQRows(type).size();
    }

  /**
   * method to retrieve the targeting queries that this attribute is
   * associated with the value of @param type can be either 0, 1, 2, or 3. 0 =
   * any type of TQ, 1 = TQ 2 = Segment 3 = Recipient List @return a VArray of
   * the TargetingQueryRows that are linked to this attribute
   */
    public VArray getTQRows(int type) {
        // The default branch below, which matches code -1, is reached only when assertions are
        // off.
        Debug.kcassert((type == 0) || (type == 1) || (type == 2) || (type == 3));

        AttributeRow attr = getAttributeRow();

        VArray rows = TQFilterTable.getInstance().getRows(attr);

        DataSelect ds = new DataSelect();

        if (rows.size() > 0) {
            StringBuffer where = new StringBuffer("TQ_TYPE_CODE ");
            TQFilterRow tqfr = null;

            switch (type) {
            case 0:
                where.append("in (?, ?, ?)");
                // Type 0 matches codes 1, 2 and 3; the parameters are added in the same order as
                // the placeholders.
                ds.addParam(1);
                ds.addParam(2);
                ds.addParam(3);
                break;

            case 1:
                where.append("= ? ");
                ds.addParam(1);
                break;

            case 2:
                where.append("= ? ");
                ds.addParam(2);
                break;

            case 3:
                where.append("= ? ");
                ds.addParam(3);
                break;

            // must be a -1 type
            default:
                where.append("= ? ");
                ds.addParam(-1);
            }

            where.append("and TARGETING_QUERY_ID in (");

            // One placeholder for each filter row, so three filters give "in (?,?,?)"; a query
            // with several filters on this attribute is listed more than once.
            for (int i = 0; i < rows.size(); i++) {
                tqfr = (TQFilterRow)rows.elementAt(i);
                where.append("?,");
                ds.addParam(tqfr.getTargetingQueryID());
            }

            where.deleteCharAt(where.length() - 1); // remove the last ,
            where.append(")");
            ds.setWhere(where.toString());
            rows = TargetingQueryTable.getInstance().getRows(ds);
        }

        return rows;
    }

  /**
   * method to retrieve a VArray of SegmentModelRows that this Attribute is used
   * in @return VArray of SegmentModelRows used by this attribute
   */
    public VArray getSegmentModelRows() {
        // Empty result when the attribute is used in no segment, and no query is run.
        VArray segments = getSegmentRows();
        VArray segmentModels = new DataRowArray();

        if (segments.size() > 0) {
            DataSelect ds = new DataSelect();

            StringBuffer where = new StringBuffer("SEGMENT_MODEL_ID in (");
            SegmentRow sr = null;

            for (int i = 0; i < segments.size(); i++) {
                sr = (SegmentRow)segments.elementAt(i);
                where.append("?,");
                ds.addParam(sr.getSegmentModelID());
            }

            where.deleteCharAt(where.length() - 1); // remove the last ,
            where.append(")");
            ds.setWhere(where.toString());
            segmentModels = SegmentModelTable.getInstance().getRows(ds);
        }

        return segmentModels;
    }

  /**
   * method to retrieve a VArray of SegmentRows that this Attribute is used in
   * @return VArray of SegmentRows used by this attribute
   */
    public VArray getSegmentRows() {
        // Uses type code 1 here, even though type 2 is the one labelled Segment in the getTQRows
        // comment.
        VArray tqSegments = getTQRows(1);
        VArray segments = new DataRowArray();

        if (tqSegments.size() > 0) {
            DataSelect ds = new DataSelect();

            // Builds one placeholder per query ID; the list is never empty because of the size
            // check above.
            StringBuffer where = new StringBuffer(
                    "TARGETING_QUERY_ID in (");
            TargetingQueryRow tqr = null;

            for (int i = 0; i < tqSegments.size(); i++) {
                tqr = (TargetingQueryRow)tqSegments.elementAt(i);
                where.append("?,");
                ds.addParam(tqr.getID());
            }

            where.deleteCharAt(where.length() - 1); // remove the last ,
            where.append(")");
            ds.setWhere(where.toString());
            segments = SegmentTable.getInstance().getRows(ds);
        }

        return segments;
    }

  /**
   * method to retrieve the number of Content Definitions that this attribute is
   * associated with
   * 
   * @return a long which corresponds to the number of Content Definitions that
   *         are links to this attribute
   */
    public long getContentCount() {
        AttributeRow attr = getAttributeRow();

        return MessageParameterTable.getInstance().getCount(attr);
    }

  /**
   * method to retrieve a VArray of MessageRows associated with this attribute
   * @return VArray of MessageRows associated with this attribute
   */
    public VArray getContentRows() {
        // Messages are matched through their message parameters; a message with several parameters
        // for this attribute gives repeated IDs in the IN list.
        VArray msgContentDefinitions = new DataRowArray();
        VArray parameters = getMessageParameterRows();

        if (parameters.size() > 0) {
            DataSelect ds = new DataSelect();

            StringBuffer where = new StringBuffer("MESSAGE_ID in (");
            MessageParameterRow mpr = null;

            for (int i = 0; i < parameters.size(); i++) {
                mpr = (MessageParameterRow)parameters.elementAt(i);
                where.append("?,");
                ds.addParam(mpr.getMessageID());
            }

            where.deleteCharAt(where.length() - 1); // remove the last ,
            where.append(")");
            ds.setWhere(where.toString());
            msgContentDefinitions = MessageTable.getInstance().getRows(ds);
        }

        return msgContentDefinitions;
    }

  /**
   * method to retrieve a VArray of MessageParameterRows associated with this
   * attribute
   * 
   * @return VArray of MessageParameterRows associated with this attribute
   */
    public VArray getMessageParameterRows() {
        AttributeRow attr = getAttributeRow();
        return MessageParameterTable.getInstance().getRows(attr);
    }

  /**
   * This method deletes an attribute and puts dependent message parameters and
   * targeting query filters on the dependent list
   */
    protected void delete(TransactionManager tm) {
        // Dependents are only gathered here; super.delete(tm) handles them through the dependent
        // list.
        VArray dependencies = getMessageParameterRows();

        MessageParameter mp = null;
        String msg = MessageFormat.format("Start delete attribute: {0} ({1})",
                getName(), String.valueOf(getID()));

        Debug.CE.println(msg);

        for (int i = 0; i < dependencies.size(); i++) {
            // The second constructor argument is null, so the parameter is built from its row
            // alone.
            mp = new MessageParameter((MessageParameterRow)dependencies
                    .elementAt(i), null);

            msg = MessageFormat.format("Dependent message parameter: {0} ({1})",
                    mp.getName(), String.valueOf(mp.getMessageParameterRow()
                            .getID()));

            Debug.CEV.println(msg);
            addToDependentList(mp);
        }

        // Type 0 covers every query type that has a filter on this attribute.
        dependencies = getTQRows(0);

        TargetingQuery tq = null;
        FilterList tqFilters = null;
        Filter tqFilter = null;

        for (int i = 0; i < dependencies.size(); i++) {
            tq = new TargetingQuery((TargetingQueryRow)dependencies.elementAt(i));

            tqFilters = tq.getFilters();

            for (int j = 0; j < tqFilters.size(); j++) {
                tqFilter = (Filter)tqFilters.elementAt(j);

                // Only filters of type 1 are cast to AttributeFilter, and only those whose
                // attribute ID matches this one become dependents.
                if (tqFilter.getType() == Filter.ATTRIBUTE) {
                    AttributeFilter af = (AttributeFilter)tqFilter;

                    if (getID() == af.getAttribute().getID()) {
                        msg = MessageFormat.format("Dependent targeting query filter: {0}",
                                tqFilter.toString());

                        Debug.CEV.println(msg);
                        addToDependentList(tqFilter);
                    }
                }
            }
        }

        // Runs after the dependent list is filled, so the dependents are handled together with
        // this delete.
        super.delete(tm);
        msg = MessageFormat.format("End delete attribute: {0} ({1})",
                getName(), String.valueOf(getID()));
        Debug.CE.println(msg);
    }

    public String getExtTable() {
        return getAttributeRow().getExtTable();
    }

    public void setExtTable(String name) {
        getAttributeRow().setExtTable(name);
    }

    public String getExtTableValueField() {
        return getAttributeRow().getExtTableValueField();
    }

    public void setExtTableValueField(String name) {
        getAttributeRow().setExtTableValueField(name);
    }

    public String getExtTableJoinField() {
        return getAttributeRow().getExtTableJoinField();
    }

    public void setExtTableJoinField(String name) {
        getAttributeRow().setExtTableJoinField(name);
    }

    public String getExtCustJoinField() {
        return getAttributeRow().getExtCustJoinField();
    }

    public void setExtCustJoinField(String name) {
        getAttributeRow().setExtCustJoinField(name);
    }

    public String getExtTableAttrField() {
        return getAttributeRow().getExtTableAttrField();
    }

    public void setExtTableAttrField(String name) {
        getAttributeRow().setExtTableAttrField(name);
    }

    public String getExtTableAttrValue() {
        return getAttributeRow().getExtTableAttrValue();
    }

    public void setExtTableAttrValue(String name) {
        getAttributeRow().setExtTableAttrValue(name);
    }
}
