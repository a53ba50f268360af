package com.soltedex.connect.common.net.xml.event;

import com.soltedex.connect.common.db.DBRowExistsException;
import com.soltedex.connect.common.db.EventDetailRow;
import com.soltedex.connect.common.db.EventQueueDetailRow;
import com.soltedex.connect.common.db.EventQueueDetailTable;
import com.soltedex.connect.common.db.EventQueueRow;
import com.soltedex.connect.common.db.EventRow;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.net.xml.KcXmlException;

import org.w3c.dom.Element;

/**
 * Xml Event Attribute Class
 */
public class KcXmlEventAttribute extends KcXmlAttribute {
	KcXmlEvent event;

	protected KcXmlEventAttribute(Element e, KcXmlEvent event) throws KcXmlException {
		super(e);
		this.event = event;
	}

	/**
	 * Save the event attribute to the database. Empty values are skipped; the
	 * event must have a parameter with the attribute's name.
	 * 
	 * <pre>
	 * Throws: 
	 * 	KcXmlException if the event parameter does not exist
	 * </pre>
	 * 
	 */
	public void save(TransactionManager tm, EventQueueRow eqr, EventRow event) throws KcXmlException {
		String value = getValue();
		if (value != null && value.trim().length() != 0) {
			EventDetailRow ep = event.getDetailRowByName(getName());
			if (ep == null) {
				throw new KcXmlException("Event parameter--" + this + " not exists");
			}

			EventQueueDetailRow eqd = (EventQueueDetailRow)EventQueueDetailTable.getInstance().createRow();
			eqd.setEventParameterID(ep.getID());
			eqd.setEventQueueID(eqr.getID());
			// The untrimmed value is stored; trimming is used only for the emptiness check.
			eqd.setValue(this.getValue());
			eqd.setEncrypted(this.getEncrypted());

			try {
				eqd.insert(tm);
			} catch (DBRowExistsException ex) {
				Debug.EL.println(ex);
			}
		}
	}

}
