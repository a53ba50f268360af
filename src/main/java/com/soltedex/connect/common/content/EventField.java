package com.soltedex.connect.common.content;

import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.EventDetailRow;
import com.soltedex.connect.common.db.EventDetailTable;
import com.soltedex.connect.common.db.MessageRow;
import com.soltedex.connect.common.db.MessageTable;

/**
 * A class to identify an event.
 *
 */

public class EventField extends MergeField
{
    public static final String FROM_EMAIL_ADDRESS = "FromEmailAddress";

    /**
     * A merge tag for the from email address in the event parameter setup for the campaign.
     */
    public static final String FROM_EMAIL_ADDRESS_MT =
        MergeTag.TAG_LEFT_MARK + MergeTag.FIELD_LEFT_MARK
        + EVENT_FIELD_PREFIX + FROM_EMAIL_ADDRESS
        + MergeTag.FIELD_RIGHT_MARK + MergeTag.TAG_RIGHT_MARK;
    
    /**
     * Values of zero or below mean no ID has been resolved yet; the lookup is repeated until a
     * positive ID is found.
     */
    private long evntParameterId = -1;// the EventParameteres ID in eventDetail table

    public EventField(String text) {
        super(text);
    }

    /* set the NAME field in MergeField class, stripping the 'evnt:' prefix;
     * if the prefix is missing, this field is NOT a EventField and is marked invalid
     */
	public void setText(String text) {
        super.setText(text);

        if (this.name.startsWith(EVENT_FIELD_PREFIX)) {
			this.name = this.name.substring(EVENT_FIELD_PREFIX.length()).trim();
		} else {
            // The state is set to false here, before validate runs, and the name keeps the full
            // text.
            state = false;
        }
	}

    /**
     * @return EventParameterId in eventDetail table associated
     * with this field
     */
    public long getEventParameterId(){
        //lazy initialization
        if(evntParameterId > 0) return evntParameterId;

        MessageTable msgTable = MessageTable.getInstance();
        // The campaign event ID is found through the message, so the message ID must be set before
        // validation.
        MessageRow msgRow = (MessageRow)msgTable.getRow(this.getMessageId());
        // A missing message leaves the ID unresolved, and validate then reports the field as
        // invalid.
        if(msgRow == null) return evntParameterId;
        CampaignRow cRow = msgRow.getCampaign();
        long evntId = cRow.getEventID();

        EventDetailRow row = EventDetailTable.getInstance()
            .getRowByEventIdAndName(evntId, name);
        if(row != null){
            evntParameterId = row.getID();
        }

        return evntParameterId;
    }

	protected String getFullName()
	{
		return EVENT_FIELD_PREFIX + super.getName();
	}

    public boolean validate() {
        long epId = getEventParameterId();

        // The state always follows the lookup, which overwrites the false set by setText.
        if(epId > 0)
            this.state = true;
        else
            this.state = false;

        return this.state;
    }

}
