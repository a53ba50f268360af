/*
 * Wraps one event detail row as a named, typed parameter of an Event and checks its value.
 * validateParamValue checks the text against the row's data type and stores a normalized copy in
 * _mValue. For "Date" parameters that copy is milliseconds since the epoch, and getValueAsDate
 * turns it back into display text. setName checks that the name is unique among the parent event's
 * parameters, and canDelete refuses deletion while any interaction of the event's campaigns is
 * staged. The locale, both formatters and the parse position are set once per instance and reused
 * by every call.
 */
package com.soltedex.connect.common.bl.conversation;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.BusinessObject;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.DataRow;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.EventDetailRow;
import com.soltedex.connect.common.db.EventDetailTable;
import com.soltedex.connect.common.db.HashCode;
import com.soltedex.connect.common.db.InteractionRow;
import com.soltedex.connect.common.db.InteractionTable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

public class EventParameter
        extends BusinessObject {
    /**
     * Taken once when the object is built; the error messages and both date patterns below all
     * follow this locale.
     */
    private java.util.Locale locale = Localizer.getBrowserLocale();
    
    /**
     * Held only in memory, not in the row. It is null until setValue or validateParamValue runs,
     * and getValue turns null into "".
     */
    private String _mValue = null;
    /**
     * Date-only pattern, used as the fallback when the date-time pattern below does not match.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat(Localizer.getDateFormatterString(locale));
    private SimpleDateFormat formatter2 = new SimpleDateFormat(Localizer.getDateTimeFormatterString(locale));
    /**
     * Shared by every parse on this instance, so it is reset to index 0 before each attempt; a
     * stale index would make the parse start partway through the text.
     */
    private ParsePosition pos = new ParsePosition(0);

    /**
     * Wraps an existing row. Lenient parsing is turned off so a field that is out of range, such
     * as month 13, fails instead of rolling over into the next year.
     */
    public EventParameter(EventDetailRow dataRow, Event event) {
        super(dataRow, event);
        formatter2.setLenient(false);
        formatter.setLenient(false);

    }

    /**
     * Builds a new parameter: a fresh detail row is created for the current user and linked to the
     * event through its ID. Creation must succeed, or the assertion stops here.
     */
    public EventParameter(Event event) {
        super(event);
        DataRow row = EventDetailTable.getInstance().createRow(getUser());
        Debug.kcassert(row != null, "Can't Create Object");
        setDataRow(row);
        getEventDetailRow().setEventID(event.getID());
        formatter2.setLenient(false);
        formatter.setLenient(false);

    }

    public EventDetailRow getEventDetailRow() {
        return (EventDetailRow) getDataRow();
    }

    public Hashtable getPossibleDataTypes() {
        return new HashCode("data_type_code");
    }

    public String getName() {
        return getEventDetailRow().getName();
    }

    /**
     * Rejects null or empty names. Rejects a name that another parameter of the same parent event
     * already uses; the comparison is exact and case-sensitive, and this object is skipped so it
     * can keep its own name.
     */
    public void setName(String name) throws BadValueException {
        if (name == null || name.equals("")) {
            throw new BadValueException("Name", name);
        }

        BusinessObjectList list = ((Event) getParentObject()).getParameters();
        EventParameter p = null;

        //check if it's unique
        for (int i = 0; i < list.size(); i++) {
            p = (EventParameter) list.elementAt(i);
            if (p != this && name.equals(p.getName())) {
                throw new BadValueException(I18n.get("campaign.edit.error.name.unique", locale, new Object[0]));
            }
        }

        getEventDetailRow().setName(name);
    }

    public boolean isForwarded() {
        return getEventDetailRow().isForwarded();
    }

    public void setForwarded(boolean flag) {
        getEventDetailRow().setForwarded(flag);
    }

    public int getDataType() {
        return getEventDetailRow().getDataType();
    }

    public void setDataType(int type) {
        getEventDetailRow().setDataType(type);
    }

    public String getDataTypeName() {
        return getEventDetailRow().getDataTypeName();
    }

    /**
     * Stores the text as given, with no type check or date conversion; use validateParamValue for
     * checked input.
     */
    public void setValue(String val) throws BusinessObjectException {
        _mValue = val;
    }

    /**
     * Dates pass three checks in turn: allowed characters, the hour and minute range, then the
     * date-time pattern with the date-only pattern as fallback. Type code 3 must parse with
     * Double.valueOf, and type code 1 allows at most one character. Every other type is stored
     * unchanged. On any failure an exception is thrown and the stored value is left as it was.
     */
    public void validateParamValue(String val) throws BusinessObjectException {

        String err = I18n.get("campaign.edit.error.value.reenter", locale, new Object[] {getName()});
        pos.setIndex(0);
        if (getDataTypeName().equals("Date")) { //if data type is "Date"

            //check for invalid character
            if (hasInvalidChar(val)) {
                throw new BusinessObjectException(err);
            }

            //check time
            if (!validateTime(val)) {
                throw new BusinessObjectException(err);
            }

            Date d = new Date();
            d = formatter2.parse(val, pos);
            if (d == null) {
                pos.setIndex(0);
                d = formatter.parse(val, pos);

                if (d == null) {
                    throw new BusinessObjectException(err);
                }
            }
            // Stored as epoch milliseconds in a string, the form that getValueAsDate parses back
            // with Long.valueOf.
            _mValue = "" + d.getTime();
        }
        else if (getDataType() == 3) {
            try {
                Double.valueOf(val);
                _mValue = val;
            } catch (NumberFormatException nfe) {
                err = I18n.get("campaign.edit.error.number.enter", locale, new Object[] {getName()});
                throw new BusinessObjectException(err);
            }
        }
        else if (getDataType() == 1) {
            if (val.length() > 1) {
                err = I18n.get("campaign.edit.error.character.enter", locale, new Object[] {getName()});
                throw new BusinessObjectException(err);
            }
            _mValue = val;
        }
        else {
            _mValue = val;
        }
    }

    /**
     * Returns true at the first character that is not a digit, ':', '/' or whitespace. For
     * example, "10-5" fails on '-'. An empty string returns false.
     */
    private boolean hasInvalidChar(String val) {

        Character ch_obj;
        char ch;

        for (int i = 0; i < val.length(); i++) {
            ch = val.charAt(i);
            ch_obj = new Character(ch);

            if (Character.isDigit(ch) || ch_obj.equals(new Character(':')) ||
                ch_obj.equals(new Character('/')) || Character.isSpace(ch)) {
                continue;
            }

            return true;
        }

        return false;
    }

    /**
     * Checks only the second space-separated token, as hour:minute. "x 14:30" passes. "x 24:00"
     * and "x 14" fail, the first because the hour is above 23 and the second because it has no
     * minute. Any third colon part, such as seconds, is ignored, and text with no time token
     * passes.
     */
    private boolean validateTime(String str) {

        StringTokenizer st1 = new StringTokenizer(str, " ", false);
        if (st1.hasMoreTokens()) { //date
            st1.nextToken();
        }
        if (st1.hasMoreTokens()) { //time part
            String time = st1.nextToken();
            StringTokenizer st2 = new StringTokenizer(time, ":", false);
            String hour = null;
            String min = null;

            if (st2.hasMoreTokens()) { //get the hour part
                hour = st2.nextToken();
                if (st2.hasMoreTokens()) { //get the min part
                    min = st2.nextToken();
                }
                else {
                    return false;
                }
            }
            else {
                return false;
            }

            try {
                int h = Integer.parseInt(hour);
                int m = Integer.parseInt(min);
                if (h > 23 || h < 0 || m > 59 || m < 0) {
                    return false;
                }
            } catch (Exception ex) {
                return false;
            }
        }
        else { //no time part - return true
            return true;
        }
        return true;
    }

    public String getValue() {
        if (_mValue == null) {
            return "";
        }

        return _mValue;
    }

    public boolean isDate() {
        return getDataTypeName().equals("Date");
    }

    /**
     * Reverses the date storage: a numeric value from the database is formatted with the date-time
     * pattern. A non-numeric value, such as a default typed as text, is returned as it is. A null
     * or empty value gives "".
     */
    public String getValueAsDate() {

        String paramValue = "";
        Long myLong = null;
        if (_mValue != "" && _mValue != null) {

            try {
                //Value coming from db
                myLong = Long.valueOf(_mValue);

            } catch (NumberFormatException e) {
                //value coming from the default event
                return _mValue;
            }

            long paramLValue = myLong.longValue();
            Date d = new Date();
            d.setTime(paramLValue);
            paramValue = formatter2.format(d);
            if (paramValue == null) {
                paramValue = formatter.format(d);
            }

            if (paramValue == null) {
                return _mValue;
            }
        }

        return paramValue;
    }

    @Override
    public boolean canDelete() {
        Event evt = (Event) getParentObject();
        VArray camp_list = CampaignTable.getInstance().getRows(evt.getEventRow());
        for (int i = 0; i < camp_list.size(); i++) {
            CampaignRow camp = (CampaignRow) camp_list.elementAt(i);
            DataRowArray inter_list = (DataRowArray) InteractionTable.getInstance().getRows(camp);
            for (int inter_index = 0; inter_index < inter_list.size(); inter_index++) {
                InteractionRow inter = (InteractionRow) inter_list.elementAt(inter_index);
                if (inter.isStaged()) {
                    return false;
                }
            }
        }
        return super.canDelete();
    }
}
