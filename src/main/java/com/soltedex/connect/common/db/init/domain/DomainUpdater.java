/*
 * Runs one seeding action for domains. It either inserts domains missing from the database or
 * updates existing ones, handing each to the base updater between log lines. Any other action code
 * is logged and rejected with UpdateDBException.
 */
package com.soltedex.connect.common.db.init.domain;

import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.init.exception.UpdateDBException;
import com.soltedex.connect.common.db.init.fw.AbstractUpdater;
import com.soltedex.connect.common.db.init.fw.UpdateSequence;

/**
 * Updater class for domains
 */
public final class DomainUpdater extends AbstractUpdater
{
	DomainUpdater (DomainTableObject tableObject)
	{
		super(tableObject);
	}
	
	/**
	 * @see com.soltedex.connect.common.db.init.fw.AbstractUpdater#handleAction(int)
	 */
	public boolean handleAction(int action) throws UpdateDBException
	{
		DomainTableObject tableObject = (DomainTableObject) getTableObject();
		tableObject.getDatabaseView ().getData();
		tableObject.getExternalView ().getData();
		tableObject.getTM ();
		tableObject.getUpdateRule ().getMatchType ();

		// Only INSERT_DIFF and UPDATE_IF_NO_CHANGE are accepted, so the sequence built by
		// DomainUpdateRule must hold only these codes or the default branch throws.
		switch (action)
		{
			// insert action
			case UpdateSequence.INSERT_DIFF:
			{
				Log.println ("Inserting all domains that are not available in Database...");

				super.handleAction(action);
				
				Log.println ("Inserting domains from external file to database successful");
				break;
			}
			// update action
			case UpdateSequence.UPDATE_IF_NO_CHANGE:
			{
				Log.println ("Updating all domains that are inserted and updated by SED...");
				super.handleAction(action);
				Log.println ("Updating all domains that are inserted and updated by SED successful");
				break;
			}
			default:
			{
				UpdateDBException ue = new UpdateDBException ("Domain", "Domain", 
												"Invalid action = " + action + " for Code");
				ue.writeToLog ();
				throw ue;
			}
		}
		
		// Reached only after a supported action returns from the base handler without throwing.
		return true;	
	}
}
