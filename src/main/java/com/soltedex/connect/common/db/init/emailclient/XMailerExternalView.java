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
 * This is the external view for X-Mailer.
 */
public final class XMailerExternalView extends AbstractExternalView
{
    /**
     * The external XMailer data.
     */
    private DataRowArray xmailerData;

    /**
     * Constructs a <code>XMailerExternalView</code> object.
     *
     * @param xmailerTableObject The <code>XMailerTableObject</code> object.
     */
    public XMailerExternalView(XMailerTableObject xmailerTableObject)
    {
        super(xmailerTableObject);
    }

    /**
     * Creates the external data validator.  
     * The <code>Validator</code> object can be null.  This assumes that there
     * is nothing to be validated in this external data.
     *
     * @return A <code>Validator</code> object for validating the data loaded
     *         by the <code>loadExternalData</code> method.
     * @see    AbstractExternalView#loadExternalData
     */
    public Validator createValidator()
    {
        return null;
    }

    /**
     * Loads X-Mailer data by parsing the XMailer.xml file.
     *
     * @return A <code>DataRowArray</code> from entries specified in the
     *         XMailer.xml file.
     * @throws LoadDataException When an error occurs when parsing the
     *                           XMailer.xml file or the file does not have
     *                           the valid XML format.
     */
    public DataRowArray loadExternalData()
        throws LoadDataException
    {
        try
        {
            Log.println("Loading external data for XMailer from parsed "
                + "XML file...");

            XMailerParser xmailerParser = XMailerParser.getInstance();

            VArray URIs = Setup.getInstance().getURIs("XMailer");

            // With no configured URIs the loop is skipped and xmailerData is returned unchanged,
            // possibly null.
            for (int i = 0; i < URIs.size(); ++i)
            {
                String uri = (String)URIs.elementAt(i);
                // The parser is a shared singleton, so setting the URI here replaces any URI set
                // by another caller.
                xmailerParser.setURI(uri);

                DataRowArray parsedXMailerData =
                    xmailerParser.getParsedData();

                // The field keeps rows from earlier calls on this view, so calling this method
                // twice on one view accumulates rows again.
                xmailerData = DataUtil.addDataRowArrays(
                    xmailerData, parsedXMailerData);
            }

            Log.println("Loading external data for XMailer successful");

            return xmailerData;
        }
        catch (ParseException pe)
        {
            LoadDataException lde = new LoadDataException("Email Client",
                "XMailer", pe.getMessage());
            lde.writeToLog();
            throw lde;
        }
        catch (ValidationException ve)
        {
            LoadDataException lde = new LoadDataException("Email Client",
                "XMailer", ve.getMessage());
            lde.writeToLog();
            throw lde;
        }
    }
}
