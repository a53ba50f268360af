/*
 * Gathers attribute rows from every XML file that setup registers under "Attribute", parsing each
 * one for the owning table object's company and merging the results into one array. Parse and
 * validation errors are logged and rethrown as a LoadDataException. No validator is supplied for
 * this view.
 */
package com.soltedex.connect.common.db.init.attribute;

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
 * Concrete <code>AbstractExternalView</code> for Attribute business type.
 * 
 */
public final class AttributeExternalView
	extends AbstractExternalView
{
    /**
     * Starts out null and is not reset in loadExternalData, so a second call on the same view
     * merges its rows onto those from the first.
     */
    private DataRowArray attributeData;

    public AttributeExternalView(AttributeTableObject attributeTableObject)
	{
		super(attributeTableObject);
	}

    /**
     * @see com.soltedex.connect.common.db.init.fw.AbstractExternalView#createValidator
     */
    @Override
	public Validator createValidator()
	{
		return null;
	}

    /**
     * @see com.soltedex.connect.common.db.init.fw.AbstractExternalView#loadExternalData
     */
    @Override
	public DataRowArray loadExternalData()
								throws LoadDataException
	{
		try
		{
			Log.println("Loading external data for Attributes from parsed XML file...");
			AttributeParser attributeParser = AttributeParser.getInstance();
			// Each URI is handed in turn to the shared parser; setURI drops the parser's cached
			// data only when the URI differs from the last one.
			VArray URIs = Setup.getInstance().getURIs("Attribute");
			CompanyRow company = getTableObject().getCompany();
			for(int i = 0; i < URIs.size(); i++)
			{
				String uri = (String)URIs.elementAt(i);
				attributeParser.setURI(uri);
				DataRowArray parsedAttributeData = attributeParser.getAttributeData(company);
				attributeData = DataUtil.addDataRowArrays(attributeData, parsedAttributeData);
			}
			Log.println("Loading external data for Attributes successful");
			return attributeData;
		}
		catch(ParseException pe)
		{
			// Both failure kinds become the same LoadDataException, written to the log before it
			// is thrown so the message is recorded even if a caller catches it.
			LoadDataException lde = new LoadDataException("Attributes", "Attribute", pe.getMessage());
			lde.writeToLog();
			throw lde;
		}
		catch(ValidationException ve)
		{
			LoadDataException lde = new LoadDataException("Attributes", "Attribute", ve.getMessage());
			lde.writeToLog();
			throw lde;
		}
	}
}
