package com.soltedex.connect.common.bl.tq;

import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.BusinessObject;
import com.soltedex.connect.common.bl.conversation.Event;
import com.soltedex.connect.common.bl.conversation.EventParameter;
import com.soltedex.connect.common.bl.conversation.EventParameterList;
import com.soltedex.connect.common.bl.conversation.Message;
import com.soltedex.connect.common.db.BaseFilterParameterRow;
import com.soltedex.connect.common.db.EventDetailRow;
import com.soltedex.connect.common.db.SegmentModelRow;
import com.soltedex.connect.common.db.SegmentModelTable;
import com.soltedex.connect.common.db.SegmentRow;
import com.soltedex.connect.common.db.SegmentTable;
import com.soltedex.connect.common.lib.Debug;

/**
 * An EventParameterFilter is a filter that represents an event parameter defined on the segment
 * model.  The value of an EventParameterFilter is a String array. 
 * EventParameterFilter relies on SegmentModel for populating the list of event parameters from 
 * which to choose.
 */
public class EventParameterFilter extends Filter {
		
	private EventParameterList eventParameters = null;
	private EventParameter selectedParameter = null;
	 
	public EventParameterFilter(BaseFilterParameterRow dataRow, BusinessObject tq) {
		super(dataRow, tq);
	}
	
	public EventParameterFilter(TargetingQuery tq) {
		super(tq);
	}
	
	public int getType() {
		return 7;
	}
	
	/**
	 * Returns a list of event_parameter's
	 */
	public EventParameterList getEventParameters() {
		// The list is built on first use and cached. It stays null when the parent is neither a
		// Message nor a TargetingQuery.
		if(eventParameters == null) {
			BusinessObject obj = getParentObject();
			if(obj instanceof Message) {
				eventParameters = new EventParameterList((Message)obj);
			} else if(obj instanceof TargetingQuery) {
				TargetingQuery tq = (TargetingQuery)obj;
				
				// Get SegmentModelRow to which this Targeting Query row belongs.
				SegmentRow segment = SegmentTable.getInstance().getRowByTQ(tq.getTqRow());
				SegmentModelRow segmentModel = (SegmentModelRow)SegmentModelTable.getInstance().getRow(segment.getSegmentModelID());

				eventParameters = new EventParameterList(new Event(segmentModel.getEventID()));
			}
		}
		return eventParameters;		
	}
	
	/**
	 * Returns the event_parameter specified by this model
	 */
	public EventParameter getEventParameter() {
		// The selected parameter is loaded lazily from the row and then cached. It stays null
		// while the row has no event parameter.
		if(selectedParameter == null) {
			EventDetailRow row = ((BaseFilterParameterRow)getDataRow()).getEventParameter();
			if(row != null) {
				selectedParameter = new EventParameter(row, new Event(row.getEventID()));
			}
		}
		
		return selectedParameter;
	}
	
	public void setValues(String[] values) throws BadValueException {
		// The check reads the cached field and not getEventParameter(), so a parameter that was
		// only loaded from the row does not count.
		Debug.kcassert(selectedParameter != null, "The event parameter must be set before the values are set.");		
		super.setValues(values);
	}
	
	public String getName() {
		if(getEventParameter() != null) {
			return getEventParameter().getName();
		} else {
			return "";
		}
	}
	
	public int getDataType() {
		// The parameter's data type is used only once a parameter is cached; otherwise the
		// filter's own type applies.
		if ( null != selectedParameter ) {
			return selectedParameter.getDataType();
		}
		return super.getDataType();
	}

	/**
	 * Sets the EventParameter.
	 * Calling this method automatically clears the values.
	 */
	public void setEventParameter(EventParameter parameter) {
		
		Debug.kcassert(parameter != null, "Please enter an event parameter.");
		// Setting the same parameter again keeps the current values. Only a change of parameter
		// rewrites the row and clears the values.
		if(selectedParameter == null || !(selectedParameter.equals(parameter))) {
			EventDetailRow row = parameter.getEventDetailRow();
			((BaseFilterParameterRow)getDataRow()).setEventParameter(row);
			clearValues();
			selectedParameter = parameter;
		}
	}
	
}
