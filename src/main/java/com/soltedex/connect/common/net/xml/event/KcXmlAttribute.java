package com.soltedex.connect.common.net.xml.event;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.Numbers;
import com.solritra.common.lib.Util;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.crypto.CryptoException;
import com.soltedex.connect.common.lib.crypto.CryptoProvider;
import com.soltedex.connect.common.lib.crypto.CryptoProviderFactory;
import com.soltedex.connect.common.net.xml.KcXmlException;
import com.soltedex.connect.common.net.xml.KcXmlLeafNode;

import java.text.ParseException;
import java.util.Date;

import org.w3c.dom.Element;

/**
 * A wrapper class for the &lt;Attribute&gt; XML element.
 */
class KcXmlAttribute extends CRMObject {

    private String name;
    protected String value;
    private String dataType;
    protected String format;
    private boolean isEncrypted;
    
    /**
     * Create an object from a &lt;Attribute&gt; element.
     *
     * @param element the &lt;Attribute&gt; element.
     */
    protected KcXmlAttribute(Element element) throws KcXmlException {
	name = element.getAttribute("Name");
	// set isEncrypted before calling isValidValue, which uses it to check for encryption 
	KcXmlLeafNode leaf; 
	
	if (element.hasChildNodes() == false)
	{
		return;
	}
	leaf = new KcXmlLeafNode(element);
	
	value = leaf.getValue();
	
	dataType = element.getAttribute("DataType");
	format = element.getAttribute("Format");
	String temp = element.getAttribute("encrypted");
	// Only "true" or "yes", in any case, mark the value as encrypted. Anything else, including a
	// missing attribute, means plain text.
	isEncrypted = "true".equalsIgnoreCase(temp) || "yes".equalsIgnoreCase(temp);
	
	isValidValue(element);
	
    }
    /*
	 * Helper: This method checks the value for validity - currently only for the date data type.
	 * 
	 */
    private void isValidValue(Element element) throws KcXmlException {
    	if(dataType != null && dataType.equalsIgnoreCase("date"))
    	{
    		try {
    			CryptoProvider cp=null;
				// An encrypted value is decrypted before parsing and re-encrypted afterwards. An
				// empty encrypted value skips decryption, leaving cp null for the assertion below.
				if(isEncrypted && value != null && value.length() > 0)
				{
					cp = CryptoProviderFactory.getCryptoProvider();
					value  = cp.decryptFromBase64Encoded(value);
				}
				if(format != null && format.length() > 0)
				{
					try {
						Date date = CRMTime.getDateFormated(value, format);
						value = String.valueOf(date.getTime());
						format = null;
					} catch (ParseException ex) {
						throw new KcXmlException(ex);
					}
				}				
				else
				{
					// -1 serves both as the parse-failure default and as the rejection bound, so
					// every negative timestamp is rejected as well.
					long ldate = Numbers.getLong(value, -1L);
					if (ldate < 0) throw new KcXmlException("Format for date field " 
							+ ((name != null && name.length() > 0) ? name : element.getTagName()) 
							+ " is invalid!");
				}
				if(isEncrypted){
					Debug.kcassert(cp != null, "CryptoProvider should be valid at this point");				
					value = cp.encryptAndBase64Encode(value);
				}
			} catch (CryptoException e) {
				throw new KcXmlException(e);
			}
    	}
    }

    /**
     * Returns boolean value whether the attribute value is encrypted or not.
     * 
     * @return True if the value is encrypted, false otherwise.
     */
    public boolean isEncrypted() {
    	return isEncrypted;
    }
    
    String getName() {
        return name;
    }
    
    String getValue() {
        return value;
    }
    
    boolean getEncrypted()
    {
    	return isEncrypted;
    }
    
    public String getDataType() {
		return dataType;
	}
    
    public String getFormat() 
    {
    	return format;
    }

    public String toString() {
	StringBuffer buff = new StringBuffer();

	buff.append("Attribute( name: " + name + ", value: " + value + ")");
	buff.append(", encrypted: " + Boolean.toString(isEncrypted) + Util.newLine);

	return buff.toString();
    }

}
