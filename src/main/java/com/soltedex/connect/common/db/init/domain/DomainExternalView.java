package com.soltedex.connect.common.db.init.domain;

import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.init.exception.LoadDataException;
import com.soltedex.connect.common.db.init.exception.ParseException;
import com.soltedex.connect.common.db.init.exception.ValidationException;
import com.soltedex.connect.common.db.init.fw.AbstractExternalView;
import com.soltedex.connect.common.db.init.fw.DataUtil;
import com.soltedex.connect.common.db.init.fw.Setup;
import com.soltedex.connect.common.db.init.fw.Validator;

/**
 *  Represents the external data for domain during seeding
 */
public final class DomainExternalView extends AbstractExternalView
{
	
	//Represents the data read from Xml
	private DataRowArray domains ;


	public DomainExternalView(DomainTableObject to)
	{
		super(to);
	}
	
	/**
	 * @see com.soltedex.connect.common.db.init.fw.AbstractExternalView#createValidator()
	 */
	public Validator createValidator()
	{
		// No validator is supplied for domains; parsed rows are not checked here beyond what the
		// parser itself enforces.
		return null;
	}

	/**
	 * Parses every Domain xml file configured in Setup and appends the parsed
	 * domains to the data member "domains".
	 * 
	 * @return DataRowArray
	 * @exception LoadDataException
	 */
	public DataRowArray loadExternalData() throws LoadDataException
	{
		CompanyRow company = getTableObject().getCompany();
		// load Domains from xml
		try
		{
			Log.println ("Loading external data for Domain ...");
			
			DomainParser parser = DomainParser.getInstance();
			// Every URI configured under "Domain" is parsed, and their rows are concatenated in
			// configuration order.
			VArray URIs = Setup.getInstance().getURIs("Domain");
			
			for (int i = 0; i < URIs.size (); i++)
			{
				String uri = (String) URIs.elementAt (i);
				// The parser is a shared singleton; setting the URI discards its cached rows only
				// when the URI differs from the last one.
				parser.setURI(uri);
				
				DataRowArray parsedData = parser.getData(company);
				// The member starts as null, so the first pass relies on addDataRowArrays to
				// accept a null left-hand array.
				domains = DataUtil.addDataRowArrays (domains, parsedData);
			}
			Log.println ("Loading external data for Domain successful");
			
			return domains;
		}
		catch (ParseException pe)
		{
			// Parse and validation failures are logged and rethrown as a LoadDataException, so
			// callers handle a single exception type.
			LoadDataException	lde = new LoadDataException ("Domain", "Domain",pe.getMessage ());
			lde.writeToLog ();
			throw lde;
		}
		catch (ValidationException ve)
		{
			LoadDataException	lde= new LoadDataException ("Domain", "Domain",ve.getMessage ());
			lde.writeToLog ();
			throw lde;
		}
	}

	/**
	 * Returns DataRowArray containing domain loaded from all Domain xml files
	 * 
	 * @return DataRowArray containing Domains
	 */
	public DataRowArray getExternalData()
	{
		return domains;
	}
}
