/*
 * Builds the list of event parameters, one EventParameter per event detail row. The Event
 * constructor loads only that event's rows; the filter and Message constructors load every row in
 * the table. addEvents attaches each row either to the list's parent Event or to an Event rebuilt
 * from the row's event ID. createEventParameter adds a new, empty parameter and needs an Event as
 * parent.
 */
package com.soltedex.connect.common.bl.conversation;

import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.BusinessObjectNotCreatedException;
import com.soltedex.connect.common.bl.tq.EventParameterFilter;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.EventDetailRow;
import com.soltedex.connect.common.db.EventDetailTable;
import com.soltedex.connect.common.db.EventRow;
import com.soltedex.connect.common.db.EventTable;

public class EventParameterList
        extends BusinessObjectList {
    public EventParameterList(Event event) {
        super(event);
        DataRowArray rows = (DataRowArray) EventDetailTable.
                getInstance().getRows(event.getEventRow());

        addEvents(rows);
    }

    public EventParameterList(EventParameterFilter filter) {
        super(filter);
        DataRowArray rows = EventDetailTable.
                getInstance().getRows();

        addEvents(rows);
    }

    public EventParameterList(Message obj) {
        super(obj);
        DataRowArray rows = EventDetailTable.
                getInstance().getRows();

        addEvents(rows);
    }

    /**
     * A null array adds nothing. If the parent is not an Event, each row gets its own new Event,
     * looked up by the row's event ID, so two rows of one event do not share an Event object.
     */
    protected void addEvents(DataRowArray dataRowArray) {
        if (dataRowArray != null) {
            EventDetailRow row = null;
            for (int i = 0; i < dataRowArray.size(); i++) {
                row = (EventDetailRow) dataRowArray.elementAt(i);

                if (getParentObject() instanceof Event) {
                    addObjectToList(new EventParameter(row,
                                                       (Event) getParentObject()));
                }
                else { // parent is not an event: attach the parameter to the event of its row
                    addObjectToList(new EventParameter(row,
                                                       new Event( (EventRow)
                            EventTable.getInstance().getRow(row.getEventID()))));
                }
            }
        }
    }

    /**
     * Creates a new detail row linked to the parent event and appends its wrapper to this list.
     */
    public EventParameter createEventParameter() throws
            BusinessObjectNotCreatedException {
        EventParameter param = new EventParameter( (Event) getParentObject());
        addObjectToList(param);
        return param;
    }

}
