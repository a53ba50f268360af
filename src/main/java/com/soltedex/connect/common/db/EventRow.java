package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

import java.util.Hashtable;

/**
 * Event type from EVENT_MASTER; ids 1 and 2 are reserved for the default subscribe and unsubscribe
 * events.
 */
public final class EventRow extends CompanyDataRow {
	// default subscribe/unsubscribe events
	public static final long DEFAULT_SUBSCRIBE_ID = 1;
	public static final long DEFAULT_UNSUBSCRIBE_ID = 2;

	protected void setRowDefaults() {
	}

	public boolean isSingleCustomer() {
		return getIndicator("single_customer_ind");
	}

	public void setSingleCustomer(boolean flag) {
		setIndicator("single_customer_ind", flag);
	}

	// tells whether the single customer indicator has been set
	public boolean isSingleCustomerSet() {
		return isIndicatorSet("single_customer_ind");
	}

	// test if the event has external customer information in
	// XML
	public boolean hasExternalXml() {
		return getIndicator("xml_ind");
	}

	public void setExternalXml(boolean flag) {
		setIndicator("xml_ind", flag);
	}

	// test if it is a default subscription event or not
	public boolean isSubscriptionEvent() {
		long id = getID();
		return (id == DEFAULT_SUBSCRIBE_ID || id == DEFAULT_UNSUBSCRIBE_ID);
	}

    // check if event is locked.
    public boolean isLocked() {
        return getIndicator("lockdown_ind");
    }

    public void setLocked(boolean flag) {
        setIndicator("lockdown_ind", flag);
    }

	// get the parameters for the event
	public VArray getParameters() {
		return EventDetailTable.getInstance().getRows(this);
	}

	// parameters of the event by name, loaded on first use
	private volatile Hashtable cache;

	/**
	 * Double-checked lazy load; parameters without a name are skipped, so they are never found by
	 * name.
	 */
	public EventDetailRow getDetailRowByName(String name) {
		// The cache is filled once and never refreshed, so parameters added later are not seen by
		// this row instance.
		if (cache == null) {
			synchronized (this) {
				if (cache == null) {
					VArray array = getParameters();

					Hashtable map = new Hashtable();
					for (int i = 0; i < array.size(); i++) {
						EventDetailRow row = (EventDetailRow) array
								.elementAt(i);
						if (row.getName() != null)
							map.put(row.getName(), row);
					}
					cache = map;
				}
			}
		}

		return (EventDetailRow) cache.get(name);
	}

	// create a parameter for the event
	public EventDetailRow createParameter() {
		return EventDetailTable.getInstance().createRow(this);
	}

	// create an event instance from the event type
	public EventQueueRow createEventInstance() {
		// The instance only carries the event id; it is not saved until the caller updates it.
		EventQueueRow row = (EventQueueRow) EventQueueTable.getInstance()
				.createRow();
		row.setEventID(getID());
		return row;
	}

	// see if the parameters in the event are set to be forwarded
	public boolean hasParametersForwarded() {
		return EventDetailTable.getInstance().getCountForwardEvents(this) > 0;
	}

	// create staging queue entries for events (different
	// config for single customer and multiple customer events)
	public void createStagingEvents(TransactionManager tm,
			InteractionRow interRow, Hashtable params, String xml) {
		EventQueueTable.getInstance().createStagingEvents(tm, this, interRow,
				params, xml);
	}
}
