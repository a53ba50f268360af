/*
 * Holds one named message parameter: its distinct string values, an optional column name, a
 * java.sql.Types code and a flag saying whether the values are stored encrypted. Values are kept
 * exactly as added, so encrypted ones stay encrypted until getXmlElements decrypts each one while
 * turning it into an XML element named after the parameter. A TIMESTAMP value is read as epoch
 * milliseconds and expanded into a DATE child holding calendar fields. The encrypted flag has to
 * be settled before values arrive, because changing it once values exist throws.
 */
package com.soltedex.connect.server.composer;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.Numbers;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.crypto.CryptoException;
import com.soltedex.connect.common.lib.crypto.CryptoProvider;
import com.soltedex.connect.common.lib.crypto.CryptoProviderFactory;
import com.soltedex.connect.common.net.xml.KcXmlAttr;
import com.soltedex.connect.common.net.xml.KcXmlElement;

import java.io.Serializable;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;

public class MessageParameterData extends CRMObject implements Serializable
{ 
  private String name;
  private String columnName;
  /**
   * Distinct values in the order first added; addValue keeps out duplicates.
   */
  private VArray values;
  /**
   * A java.sql.Types code; only Types.TIMESTAMP changes the XML that getXmlElements builds.
   */
  private int    dataType;
  private boolean    isEncrypted;
  private transient volatile CryptoProvider cryptoProvider = null;
  
  public MessageParameterData(String name) 
  {
	this.name = name;
	values = new VArray();
	isEncrypted = false;
  }
  public MessageParameterData(String name, boolean encrypted) 
  {
	this(name);
	isEncrypted = encrypted;
  }
  public String getName(){return name;};
  public String getColumnName(){return columnName;};
  public void   setColumnName(String columnName){this.columnName = columnName;};
  public VArray getValues(){return values;};
  /**
   * Scans every stored value, so adding "a", "b", "a" leaves [a, b]; a null value throws
   * NullPointerException at equals.
   */
  public void   addValue(String value)
  {
	for (int i=0; i < values.size(); i++) {
	  if (value.equals((String)values.elementAt(i)))
	    return;
	}
	values.addElement(value);
  }
  public int getDataType(){return dataType;};
  public boolean    isEncrypted(){return isEncrypted;};
  public void   setDataType(int dataType){this.dataType = dataType;};
  /**
   * The flag may change freely while no values exist, and may be set again to the same value
   * later; flipping it after values are stored throws, since the stored values would no longer
   * match it.
   */
  public void   setEncrypted(boolean encrypted) {
    if(!values.isEmpty()&& isEncrypted!=encrypted) {
      throw new RuntimeException("Inconsistent encrypted flag for multivalue parameter: " + name);
    }
    isEncrypted = encrypted;
  }
  public VArray getXmlElements() {
    VArray elements = new VArray();
    
    if (values == null)
      return elements;
    
    for (int i=0; i<values.size(); i++) {
      String value = (String)values.elementAt(i);
      // Null and empty values skip decryption and go into the element unchanged; a decryption
      // failure aborts the whole list.
      if(isEncrypted && value != null && value.length() > 0 ) {
        try {
          CryptoProvider cp = CryptoProviderFactory.getCryptoProvider();
          value = cp.decryptFromBase64Encoded(value);
          Debug.MSV.println("Decrypted message parameter data["+i+"]:" + this.name);
        } catch (CryptoException e) {
          throw new RuntimeException("Can't decrypt value for parameter: " + this.name, e);
        }
      } 
      KcXmlElement element = new KcXmlElement(name);
      if (dataType==Types.TIMESTAMP)
      {
        KcXmlElement dateEntity = new KcXmlElement("DATE");
        Calendar calendar = Calendar.getInstance();
        // The value is taken as milliseconds since the epoch, with 0L passed to Numbers.getLong as
        // its fallback.
        Date dateField = new Date(Numbers.getLong(value, 0L));
        Debug.MSV.println("dateField: " + dateField);
        calendar.setTime(dateField);
        dateEntity.addAttribute(new KcXmlAttr("YEAR", String.valueOf(calendar.get(Calendar.YEAR))));
        // Calendar.MONTH counts from zero, so the month comes from the CRMTime helper instead of
        // the raw field.
        dateEntity.addAttribute(new KcXmlAttr("MONTH", String.valueOf(CRMTime.getCalenderMonth(calendar))));
        dateEntity.addAttribute(new KcXmlAttr("DAY", String.valueOf(calendar.get(Calendar.DATE))));
        dateEntity.addAttribute(new KcXmlAttr("SECOND", String.valueOf(calendar.get(Calendar.SECOND))));
        dateEntity.addAttribute(new KcXmlAttr("MINUTE", String.valueOf(calendar.get(Calendar.MINUTE))));
        dateEntity.addAttribute(new KcXmlAttr("HOUR", String.valueOf(calendar.get(Calendar.HOUR_OF_DAY))));
        // Both offsets come from the default time zone that Calendar.getInstance uses, and are in
        // milliseconds.
        dateEntity.addAttribute(new KcXmlAttr("ZONE_OFFSET", String.valueOf(calendar.get(Calendar.ZONE_OFFSET))));
        dateEntity.addAttribute(new KcXmlAttr("DST_OFFSET", String.valueOf(calendar.get(Calendar.DST_OFFSET))));
        element.addChild(dateEntity);
      } else {
        element.setValue(value);
      }
      elements.addElement(element);
    }    
    return elements;
  }
  /**
   * Creates the provider on first use with double-checked locking on the volatile field; the field
   * is transient, so a deserialized object starts with null and creates it again.
   */
  private CryptoProvider getCryptoProvider() throws CryptoException{
    if(cryptoProvider==null) {
      synchronized(this) {
        if(cryptoProvider==null) {
          cryptoProvider = CryptoProviderFactory.getCryptoProvider();
        }
      }
    }
    return cryptoProvider;
  }
 
  /*dump the parameter name, values, type */
  public String toString()
  {
	return "MessageParameter { "+name+";"+columnName+"; "+values+"; "+dataType+"; "+Boolean.toString(isEncrypted)+" }";
  }
}
