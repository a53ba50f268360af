/*
 * Builds the external side of the attribute value load by parsing each URI that Setup lists under
 * "Attribute Value" with the shared AttributeParser, for the table object's company. Each file's
 * rows are merged into a field through DataUtil, and the merged array is returned. Parse and
 * validation failures are logged and rethrown as LoadDataException.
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

/** An object of this class represents the external data.
 * for AttributeValue.
 * The external data represents the XML file containing
 * all the AttributeValues and other dependent data.
 */
public final class AttributeValueExternalView extends AbstractExternalView {

	/**
	 * Constructor to set the table object.
	 * 
	 * @param attributeValueTableObject the AttributeValue table object
	 */
	public AttributeValueExternalView (
		AttributeValueTableObject attributeValueTableObject) 
	{
		super(attributeValueTableObject);
	}

	/*
	 * (non-Javadoc)
	 * @see com.soltedex.connect.common.db.init.fw.AbstractExternalView#createValidator()
	 */
	@Override
	public Validator createValidator() {
		// No validator is supplied for attribute values.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.soltedex.connect.common.db.init.fw.AbstractExternalView#loadExternalData()
	 */
	@Override
	public DataRowArray loadExternalData() throws LoadDataException {
		
			try {
				Log.println("Loading external data for AttributeValues ...");
				AttributeParser parser = AttributeParser.getInstance();
				VArray URIs = Setup.getInstance().getURIs("Attribute Value");
				CompanyRow company = getTableObject().getCompany();
				// With no URIs configured the loop is skipped and the field is returned as it
				// stands.
				for (int i = 0; i < URIs.size(); i++) {
					String uri = (String) URIs.elementAt(i);
					// The same parser instance serves every URI, so its URI is set before each
					// read.
					parser.setURI(uri);
					DataRowArray attributeValueParsedData = parser.getAttributeValueData(company);
				    // The merge result replaces the field, so after the last URI it holds the rows
				    // from every file read.
				    attributeValues = DataUtil.addDataRowArrays(attributeValues, attributeValueParsedData);
				} // for
				Log.println("Loading external data for AttributeValues successful");
				return attributeValues;		
			} catch (ParseException pe) {
				// Both failure types are wrapped the same way, keeping only the message and not
				// the original exception.
				LoadDataException lde = new LoadDataException("Attributes",
						"Attribute Value", pe.getMessage());
				lde.writeToLog();
				throw lde;		
			} catch (ValidationException ve) {
				LoadDataException lde = new LoadDataException("Attributes",
						"Attribute Value", ve.getMessage());
				lde.writeToLog();
				throw lde;
			}	
	}
    /**
     * Being an instance field, it keeps its value across repeated calls on the same view.
     */
    private DataRowArray attributeValues;
}
