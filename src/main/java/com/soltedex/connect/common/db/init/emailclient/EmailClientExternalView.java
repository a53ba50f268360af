/*
 * Collects email-client rows from every XML file configured under "Email Client" in Setup. Each
 * file is parsed by the shared EmailClientParser, and the rows are concatenated into one array.
 * Parse and validation failures are logged and rethrown as LoadDataException, and no validator is
 * supplied.
 */
package com.soltedex.connect.common.db.init.emailclient;

import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.init.exception.LoadDataException;
import com.soltedex.connect.common.db.init.exception.ParseException;
import com.soltedex.connect.common.db.init.exception.ValidationException;
import com.soltedex.connect.common.db.init.fw.AbstractExternalView;
import com.soltedex.connect.common.db.init.fw.DataUtil;
import com.soltedex.connect.common.db.init.fw.Setup;
import com.soltedex.connect.common.db.init.fw.Validator;

/**
 * This class represents EMAIL_CLIENT xml file for external view 
 * during seeding process
 */
public final class EmailClientExternalView extends AbstractExternalView 
{
	/**
	 * Passed back into DataUtil.addDataRowArrays with each file's rows; nothing in this class
	 * resets it between loads.
	 */
	private DataRowArray emailClientdata;

	public EmailClientExternalView(EmailClientTableObject aTableObject)
	{
		super(aTableObject);
	}
	
	/**
	 * @return Validator
	 */
	public Validator createValidator()
	{
		return null;
	}

	/**
	 * Returns the data parsed by the parser. Appends the data parsed 
	 * from all configured xml files to the member "emailClientdata".
	 * @see AbstractExternalView#loadExternalData()
	 */
	public DataRowArray loadExternalData() throws LoadDataException
	{			
		try
		{
			Log.println ("Loading external data for EmailClient from parsed XML file...");
			
			EmailClientParser emailClientParser = EmailClientParser.getInstance();
			VArray URIs = Setup.getInstance ().getURIs ("Email Client");
			
			// With no URIs configured, the loop is skipped and emailClientdata is returned as it
			// stands, which is null on a first load.
			for (int i = 0; i < URIs.size (); i++)
			{
				String uri = (String) URIs.elementAt (i);
				// setURI clears the parser's cache only when the URI differs, so repeating the
				// previous file returns its cached rows without rereading it.
				emailClientParser.setURI(uri);
				
				DataRowArray parsedEmailClientData = emailClientParser.getParsedData();
				emailClientdata = DataUtil.addDataRowArrays (emailClientdata, parsedEmailClientData);
			}
			
			Log.println ("Loading external data for Email Client successful");
			return emailClientdata;
		}
		catch (ParseException pe)
		{
			LoadDataException	lde = new LoadDataException ("Email Client", "Email Client", pe.getMessage ());
			lde.writeToLog ();
			throw lde;

		}
		catch (ValidationException ve)
		{
			LoadDataException	lde = new LoadDataException ("Email Client", "Email Client", ve.getMessage ());
			lde.writeToLog ();
			throw lde;
		}
	}
}
