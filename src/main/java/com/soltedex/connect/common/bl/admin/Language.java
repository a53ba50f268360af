package com.soltedex.connect.common.bl.admin;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.MasterBusinessObject;
import com.soltedex.connect.common.db.LanguageRow;
import com.soltedex.connect.common.db.LanguageTable;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;

public class Language
    extends MasterBusinessObject {
    
    /**
     * Direction flags for validateCharset: inbound means decode, outbound means encode.
     */
    static final protected boolean INBOUND = true;
    static final protected boolean OUTBOUND = false;
    
    /**
     * 1 is the id reserved for NONE; ordinary language ids start at MIN_NORMAL_ID, which is 2.
     */
    public static final int NONE = 1;
    public static final int MIN_NORMAL_ID = 2;

	public static final String listSep = ";";

    public Language() {
        super( LanguageTable.getInstance());     
    }
    
    public Language(long languageID) {
        super(languageID, LanguageTable.getInstance());  
    }
    
    public Language(LanguageRow languageRow) {
        super( languageRow);
    }
    
    /*
     * Return a boolean value indicating whether or not this row can be deleted.
     * @return  A boolean value indicating whether or not this row can be deleted.
    */
    public boolean canDelete() {
        return ((LanguageRow)getDataRow()).canDelete();
    }

    /**
    * Get the current value of headerCharset.
    */
    public String getHeaderCharset() {
        return ( (LanguageRow) getDataRow()).getHeaderCharset();
    }

    /**
     * Set the value of headerCharset
     * @param charset
     */
    public void setHeaderCharset( String charset) {
        ( (LanguageRow) getDataRow()).setHeaderCharset( charset);
    }

    /**
     * Set the value of headerEncoding
     * @param encoding
     */
    public void setHeaderEncoding( int encoding) {
        ( (LanguageRow) getDataRow()).setHeaderEncoding( encoding);
    }
     
    /**
     * Set the value of bodyEncoding
     * @param encoding
     */
    public void setBodyEncoding( int encoding) {
        ( (LanguageRow) getDataRow()).setBodyEncoding( encoding);
    }

     /**
     * Get the current value of bodyCharset.
     */
    public String getBodyCharset() {
        return ( (LanguageRow) getDataRow()).getBodyCharset();
    }

    /**
     * Set the value of bodyCharset.
     * @param charset
     */
    public void setBodyCharset( String charset) {
        ( (LanguageRow) getDataRow()).setBodyCharset( charset);
    }
    
    public String getDisplayHeaderCharset() {
        return getHeaderCharset();
    }
    
    public String getDisplayBodyCharset() {
        return getBodyCharset();
    }

    public int getHeaderEncoding() {
        return ( (LanguageRow) getDataRow()).getHeaderEncoding();
    }

    public int getBodyEncoding() {
        return ( (LanguageRow) getDataRow()).getBodyEncoding();
    }
   
     /*
    Takes a charset string, creates a test string, and attempts to encode (outbound)
    or decode (inbound) it using the given charset.
    Does nothing if successful,
    raises BusinessObjectException if not

    @param stringInput input charset string
    @throws BusinessObjectException if input string that can't be interpreted as a charset.
    */
    private void validateCharset(boolean direction, String stringInput) throws BusinessObjectException {
        try {
            // Outbound charsets are tested by encoding and inbound ones by decoding, so each
            // charset is checked in the direction it is used.
            if (direction==OUTBOUND)
            {
                String testString="abc";
                testString.getBytes( stringInput);
            }
            else
            {
                // The bytes 97, 98 and 99 are "abc" in ASCII, the same text that the outbound
                // branch encodes.
                byte[] testBytes = {(byte) 97, (byte) 98, (byte) 99};
                new String(testBytes, stringInput);
            }
            // if we didn't raise an exception, yay!
 
        }
        catch (Exception e) {
            // the charset could not be used
            throw new BusinessObjectException( I18n.get( "error.language.charset.invalid", Localizer.getBrowserLocale(), new Object[] {stringInput}));
        }
    }

    /*
    Validates the header and body charsets for encoding and the content charset for decoding.
    Does nothing if successful,
    raises exception if not
    @throws BusinessObjectException if one or more charsets are invalid
    */    
    public void validateLanguageCharsets() throws BusinessObjectException {
        // Stops at the first bad charset; the header, body and content charsets are checked in
        // that order.
        validateCharset(OUTBOUND,getHeaderCharset());
        validateCharset(OUTBOUND,getBodyCharset());
        validateCharset(INBOUND,getContentCharset());
    }
    
    /* 
     * Return a boolean value indicating whether or not this language entry should display on the scratch pad
     * @return  A boolean value indicating whether or not this language entry should display on the scratch pad
    */
    public boolean isDisplayIndSet() {
        return ((LanguageRow)getDataRow()).isDisplayIndSet();
    }

    /*
     * Set the display bit indicating whether and how a language entry should display on the scratch pad
     * @param flag
     */
    public void setDisplayInd( boolean flag) {
        ( (LanguageRow)getDataRow()).setDisplayInd( flag);
    }

    /**
    * Get the current value of contentCharset.
    */
    public String getContentCharset() {
        return ( (LanguageRow) getDataRow()).getContentCharset();
    }

    /**
     * Set the value of contentCharset.
     * @param charset
     */
    public void setContentCharset( String charset) {
        ( (LanguageRow) getDataRow()).setContentCharset( charset);
    }

        public String getDisplayContentCharset() {
        return getContentCharset();
    }

    /**
    * Set the value of custom SMPPDataCoding
    */
    public void setSmppDataCoding(int dataCoding) {
        ( (LanguageRow) getDataRow()).setSmppDataCoding( dataCoding);
    }
    
    /**
    * Get the current value of custom DataCoding
    */
     public int getSmppDataCoding() {
        return ( (LanguageRow) getDataRow()).getSmppDataCoding();
    }
}
