package com.soltedex.connect.common.bl.conversation;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.BusinessObject;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.admin.Attribute;
import com.soltedex.connect.common.bl.admin.AttributeList;
import com.soltedex.connect.common.bl.tq.AttributeFilter;
import com.soltedex.connect.common.bl.tq.Filter;
import com.soltedex.connect.common.bl.tq.FrequencyMessageFilter;
import com.soltedex.connect.common.bl.tq.MonetaryFilter;
import com.soltedex.connect.common.bl.tq.RecencyFilter;
import com.soltedex.connect.common.db.BaseFilterParameterRow;
import com.soltedex.connect.common.db.DataRow;
import com.soltedex.connect.common.db.ParameterBaseRow;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;

/**
 * This base class defines all the parameters.
 */
public abstract class ParameterBase extends BusinessObject {

    //useful references or pointers to actual objects
    //pointer to the currently selected Message, if any
    private Message _mMsg = null;

    //pointer to the currently selected MessageAttachment, if one, or its Message
    private MessageAttachment _mMsgAttach = null;

    //contained filters defined on this parameter
    private RecencyFilter _mRecencyFilter = null;
    private FrequencyMessageFilter _mMsgFrequencyFilter = null;
    private MonetaryFilter _mMonetaryFilter = null;
    private AttributeFilter _mAttributeFilter = null;

    public ParameterBase(DataRow dataRow, BusinessObject obj) {
        super(dataRow, obj);
    }

    public ParameterBase(BusinessObject obj) {
        super(obj);
    }

    protected Message getMessage() {
        return _mMsg;
    }

    protected void setMessage(Message msg) {
        _mMsg = msg;
    }

    protected MessageAttachment getMessageAttachment() {
        return _mMsgAttach;
    }

    protected void setMessageAttachment(MessageAttachment ma) {
        _mMsgAttach = ma;
    }


    /**
     * Each filter is built only once and reuses this parameter's data row; building it sets the
     * row's type to the filter's type as a side effect. For example, calling getRecencyFilter
     * changes the row type to 2.
     */
    private RecencyFilter getRecencyFilter() {
        if (_mRecencyFilter == null) {
            // The data row must be a BaseFilterParameterRow, or the cast fails.
            BaseFilterParameterRow dataRow = (BaseFilterParameterRow) getDataRow();
            dataRow.setType(2);
            // The filter keeps the message that was set when it was built; changing the message
            // afterwards does not change a cached filter.
            _mRecencyFilter = new RecencyFilter(dataRow, _mMsg);
        }
        return _mRecencyFilter;
    }

    private FrequencyMessageFilter getMsgFrequencyFilter() {
        if (_mMsgFrequencyFilter == null) {
            BaseFilterParameterRow dataRow = (BaseFilterParameterRow) getDataRow();
            dataRow.setType(3);
            _mMsgFrequencyFilter = new FrequencyMessageFilter(dataRow, _mMsg);
        }
        return _mMsgFrequencyFilter;
    }

    private MonetaryFilter getMonetaryFilter() {
        if (_mMonetaryFilter == null) {
            BaseFilterParameterRow dataRow = (BaseFilterParameterRow) getDataRow();
            dataRow.setType(5);
            _mMonetaryFilter = new MonetaryFilter(dataRow, _mMsg);
        }
        return _mMonetaryFilter;
    }

    private AttributeFilter getAttributeFilter() {
        if (_mAttributeFilter == null) {
            BaseFilterParameterRow dataRow = (BaseFilterParameterRow) getDataRow();
            dataRow.setType(1);
            _mAttributeFilter = new AttributeFilter(dataRow, _mMsg);
        }
        return _mAttributeFilter;
    }

    /**
     * Returns a ParameterBaseRow object
     *
     * @return a ParameterBaseRow
     */
    public ParameterBaseRow getParameterBaseRow() {
        return (ParameterBaseRow) this.getDataRow();
    }

    /**
     * Returns the variable name
     *
     * @return The variable name for a parameter
     */
    public String getVariableName() {
        return this.getParameterBaseRow().getVariableName();
    }

    /**
     * Returns an list that is internal to this parameter
     */
    protected abstract BusinessObjectList getInternalParameters();

    /**
     * Sets the variable name
     *
     * @param name
     */
    public void setVariableName(String name, ParameterBase obj) throws BadValueException {
        // Null and empty names are rejected. The name is checked against every other parameter in
        // the owner's list, and a match throws before anything is stored.
        if (name != null && !(name.equals(""))) {
            BusinessObjectList list = this.getInternalParameters();
            ParameterBase p = null;
            for (int i = 0; i < list.size(); i++) {
                p = (ParameterBase) list.elementAt(i);
                long id = p.getParameterBaseRow().getID();
                // Do not compare with itself
                // we do not need to throw exception if the name is the same
                if ( id != obj.getParameterBaseRow().getID()) {
                    if (name.equals(p.getName())) {
                        throw new BadValueException(I18n.get("campaign.edit.error.name.unique", Localizer.getBrowserLocale(), new Object[0]));
                    }
                }
            }
            this.getParameterBaseRow().setVariableName(name);
        } else {
            throw new BadValueException("Name", name);
        }
    }



    /**
     * Returns the name of the filter
     * @return java.lang.String
     */
    public String getFilterName() {
        Filter filter = getFilter();
        if (filter != null) {
            return filter.getName();
        }
        return "";
    }

    /**
     * Returns all attributes available to this parameter
     * @return All Attributes Available
     */
    public AttributeList getAllAttributes() {
        return new AttributeList(_mMsg);
    }

    /**
     * Returns the attribute associated with this parameter
     * @return an Attribute object if this is an ATTRIBUTE parameter, otherwise returns null
     */
    public Attribute getAttribute() {
        // getAttributeFilter never returns null, so the else branch is never reached, and this
        // call changes the row type to 1.
        AttributeFilter filter = getAttributeFilter();
        if (filter != null) {
            return filter.getAttribute();
        } else {
            return null;
        }
    }

    /**
     * Sets the attribute for this parameter
     * @param attr The attribute to set
     */
    public void setAttribute(Attribute attr) {
        // Setting an attribute also changes the stored type to 1, through the filter getter.
        AttributeFilter filter = getAttributeFilter();
        if (filter != null) {
            filter.setAttribute(attr);
        }
    }


    /**
     * Returns the parameter name of this parameter
     * @return the name
     */
    public String getName() {
        String name = getParameterBaseRow().getVariableName();
        if (name == null) {
            return "";
        } else {
            return name;
        }
    }

    /**
     * Returns the type of this parameter
     * @return type
     */
    public int getType() {
        return this.getParameterBaseRow().getType();
    }

    /**
     * Sets the type of this parameter
     * @param data
     */
    public void setType( int data ) {
        this.getParameterBaseRow().setType(data);
    }

    /**
     * Returns the list of recency types for this parameter
     * @return new VArray
     */
    public VArray getAllRecencyTypes(){
        // Calling any of these type list getters changes the row type to the type of its filter.
        RecencyFilter filter = getRecencyFilter();
        if (filter != null) {
            return filter.getAvailableRecencyTypes();
        } else {
            return null;
        }
    }

    /**
     * Returns the list of message frequency types for this parameter
     * @return new VArray
     */
    public VArray getAllMsgFrequencyTypes(){
        FrequencyMessageFilter filter = getMsgFrequencyFilter();
        if (filter != null) {
            return filter.getAvailableTypes();
        } else {
            return null;
        }
    }

    /**
     * Returns the list of monetary types for this parameter
     * @return new VArray
     */
    public VArray getAllMonetaryTypes(){
        MonetaryFilter filter = getMonetaryFilter();
        if (filter != null) {
            return filter.getAvailableTypes();
        } else {
            return null;
        }
    }


    /**
     * Returns all possible time values for this parameter
     * @return new VArray
     */
    public VArray getAllTime(){
        Filter filter = getFilter();
        if (filter != null) {
            return filter.getAvailableTimeValues();
        } else {
            return null;
        }
    }

    /**
     * Returns the associated type for this parameter.  If the parameter is
     * not of a type that has an associated type, returns 0.
     * @return int
     */
    public int getRecencyType() {
        RecencyFilter filter = getRecencyFilter();
        if (filter != null) {
            return filter.getRecencyType();
        } else {
            return 0;
        }
    }

    /**
     * Returns the associated type for this parameter.  If the parameter is
     * not of a type that has an associated type, returns 0.
     * @return int
     */
    public int getMsgFrequencyType() {
        FrequencyMessageFilter filter = getMsgFrequencyFilter();
        if (filter != null) {
            return filter.getFrequencyType();
        } else {
            return 0;
        }
    }

    /**
     * Returns the associated type for this parameter.  If the parameter is
     * not of a type that has an associated type, returns 0.
     * @return int
     */
    public int getMonetaryType() {
        MonetaryFilter filter = getMonetaryFilter();
        if (filter != null) {
            return filter.getMonetaryType();
        } else {
            return 0;
        }
    }

    /**
     * Returns the associated time value for this parameter.  If the parameter is
     * not associated with a time value then returns 0
     * @return int
     */
    public int getTime() {
        Filter filter = getFilter();
        if (filter != null) {
            return filter.getTime();
        } else {
            return 0;
        }
    }


    /**
     * Returns possible interests for this parameter.  If the parameter has no
     * filter then returns null
     * @return VArray
     */
    public VArray getAllInterests() {
        Filter filter = getFilter();
        if (filter != null) {
            return filter.getAvailableInterests();
        } else {
            return null;
        }
    }

    /**
     * Returns the interest ID for this parameter.  If the parameter is not
     * associated with an Interest then returns 0
     * @return long
     */
    public long getInterestID() {
        Filter filter = getFilter();
        if (filter != null) {
            return filter.getInterestID();
        } else {
            return 0;
        }
    }

    /**
     * Sets the associated type on the recency filter of this parameter.
     *
     * @param recencyType
     * @param interestID
     */
    public void setRecencyType(int recencyType, long interestID) throws BusinessObjectException {
        // Builds the recency filter through getRecencyFilter if it does not exist yet.
        getRecencyFilter().setRecencyType(recencyType, interestID);
    }

    /**
     * Sets the type of frequency message filter
     *
     * @param frequency_type
     * @param interestID
     * @param values
     */
    public void setFrequency(int frequency_type, long interestID, int values) {
        // Builds the frequency filter through its getter if it does not exist yet.
        getMsgFrequencyFilter().setFrequencyType(frequency_type, interestID, values);
    }

     /**
     * Sets the type of monetary filter
     *
     * @param monetary_type
     * @param interestID
     * @param values
     */
    public void setMonetary(int monetary_type, long interestID, int values) {

        // Builds the monetary filter through its getter if it does not exist yet.
        getMonetaryFilter().setMonetaryType(monetary_type, interestID, values);
    }

    /**
     * This is a utility function to return the parameter's filter
     */
    private Filter getFilter() {
        // Maps the stored type to its filter: 1 attribute, 2 recency, 3 frequency, 5 monetary. Any
        // other type has no filter, and callers then fall back to null, empty string or 0.
        int type = getType();
        switch (type) {
            case 1:
                return getAttributeFilter();
            case 2:
                return getRecencyFilter();
            case 3:
                return getMsgFrequencyFilter();
            case 5:
                return getMonetaryFilter();
            default:
                return null;
        }
    }
}
