/*
 * Loads the SmppTLV rows defined in external XML files for the table object's company. Each URI
 * that Setup lists under "SmppTLV" is fed in turn to the shared SmppTLVParser. The rows from all
 * files are merged into one array kept in a field, which getExternalData later returns. Parse and
 * validation failures are rewrapped as LoadDataException, logged and thrown.
 */
package com.soltedex.connect.common.db.init.smpptlv;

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

public final class SmppTLVExternalView extends AbstractExternalView
{
    public SmppTLVExternalView( SmppTLVTableObject TableObject )
    {
        super( TableObject );
    }

    public Validator createValidator()
    {
        return null;
    }

    public DataRowArray loadExternalData() throws LoadDataException
    {
        CompanyRow Company = getTableObject().getCompany();

        try
        {
            Log.println( "Loading external data for SmppTLV ..." );
            SmppTLVParser parser = SmppTLVParser.getInstance();

            VArray URIs = Setup.getInstance().getURIs("SmppTLV");
            for( int i = 0; i < URIs.size(); i++ )
            {
                String uri = (String)URIs.elementAt(i);
                // Pointing the shared parser at a different URI drops its cached rows, so each new
                // file is parsed; repeating a URI reuses the rows cached for the same company.
                parser.setURI( uri );

                DataRowArray parsedData = parser.getData( Company );
                smppTLVs = DataUtil.addDataRowArrays( smppTLVs, parsedData );
            }

            Log.println( "Loading external data for SmppTLV successful" );
        }
        catch( ParseException pe )
        {
            // Both failure kinds are reported under the same table and tag names, keeping only the
            // original message.
            LoadDataException lde = new LoadDataException( "SmppTLV", "SmppTLV", pe.getMessage() );
            lde.writeToLog();

            throw lde;
        }
        catch( ValidationException ve )
        {
            LoadDataException lde = new LoadDataException( "SmppTLV", "SmppTLV", ve.getMessage() );
            lde.writeToLog();

            throw lde;
        }

        return smppTLVs;
    }

    public DataRowArray getExternalData()
    {
        // Returns the rows held by the field, which is null until loadExternalData has run.
        return smppTLVs;
    }

    private DataRowArray smppTLVs;
}
