package com.soltedex.connect.webservice;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.admin.Attribute;
import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.AttributeTable;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.CompanyTable;
import com.soltedex.connect.common.db.DataRow;
import com.soltedex.connect.common.db.DataTable;
import com.soltedex.connect.common.db.UserTable;
import com.soltedex.connect.common.lib.CRMRuntime;

import java.rmi.RemoteException;
import java.sql.Types;

import javax.xml.namespace.QName;
import javax.xml.rpc.soap.SOAPFaultException;
import javax.xml.soap.Detail;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;

/**
 * SOAP-facing facade over Attribute: every public method converts any failure into a
 * SOAPFaultException whose fault code is the ErrorCodes value current at the point of failure.
 */
public class WSAttributesImpl implements WSAttributes
{
  /**
   * Wire codes for attribute datatypes; they are mapped to java.sql.Types on write and mapped back
   * on read, so both mappings must change together.
   */
  private static final int VARCHAR   = 1;
  private static final int DECIMAL   = 2;
  private static final int TIMESTAMP = 3;
  private static final int CHAR      = 4;

  /**
   * Stays 0 when no company named "Default" exists, and getAttributeByName then looks names up
   * under company 0.
   */
  private long defaultCompany = 0;

  public WSAttributesImpl()
  {
    // Tags data written through this instance with process "WS"; it runs before any table access
    // in this class.
    DataTable.setDefaultProcess("WS");
    // Callers give no login: objects are made on behalf of the server user, as server threads do.
    CRMRuntime.getInstance().setUser(UserTable.getInstance().getRowByLogin("server"));
    DataRow row = CompanyTable.getInstance().getRowByName("Default");
    if (row != null)
    {
      defaultCompany = ((CompanyRow)row).getID();
    }
  }

  /**
   * Creates an attribute
   * @param name The name of the attribute
   * @param attributeType The datatype of the attribute: 1=varchar, 2=decimal, 3=timestamp, 4=char
   * @param boundedInd 'Y' indicates bounded attribute
   * @param boundedValues Delimited list of values of the bounded attribute.
   * @param delimiter  Delimiter to be used other than default
   * @return NEW attribute ID
   * @exception RemoteException
   */
  public long createAttribute(String name,
                              String attributeType,
                              String boundedInd,
                              String boundedValues,
                              String delimiter)
    throws RemoteException
  {
    // Initialize things
    int errorCode = ErrorCodes.UNKNOWN_EXCEPTION;
    // Collects context for the fault text; each check appends to it before throwing.
    StringBuffer additionalInfo = new StringBuffer("");
    Attribute attribute = null;
    VArray values = null;

    try
    {
      // The name is required with no length limit (-1), while the bounded indicator may be null
      // but at most one character long.
      name = WSUtils.getValidString(name, "Attribute name", -1, false);
      int dataType = WSUtils.getNumericAsInteger(attributeType, "Attribute datatype");
      boundedInd = WSUtils.getValidString(boundedInd, "Bounded indicator", 1, true);
      
      boolean isBounded = false;
      // Any case of "y" marks the attribute bounded; null or any other value leaves it unbounded.
      if ( ( (boundedInd != null) && ("y".equalsIgnoreCase(boundedInd) ) ) )
        isBounded = true;
      if (isBounded)
      {
        // A bounded attribute needs at least one value, so null or "" fails with
        // ATT_INVALID_BOUNDVALUE before any Attribute is built.
        if ( (boundedValues != null) && (boundedValues.equals("") == false) )
        {
          String[] tokens = WSUtils.tokenizeData(boundedValues, delimiter, "Bounded values for Attribute " + name);
          values = new VArray(tokens);
        }
        else
        {
          errorCode = ErrorCodes.ATT_INVALID_BOUNDVALUE;
          additionalInfo.append("value='" + boundedValues + "'");
          // The empty exception only unwinds to the catch below; errorCode is set first so the
          // fault reports the specific code.
          throw new BusinessObjectException();
        }
      }
        
      attribute = new Attribute();

      // setName failing is reported as a duplicate name, whatever the underlying cause was.
      try
      {
        attribute.setName(name);
      }
      catch(BusinessObjectException boe)
      {
        errorCode = ErrorCodes.ATT_DUPLICATE_NAME;
        additionalInfo.append("name=" + name);
        throw new BusinessObjectException();
      }

      // Only codes 1 to 4 are accepted; anything else, e.g. "7", yields ATT_INVALID_DATATYPE with
      // "value=7".
      switch(dataType)
      {
        case VARCHAR:
          attribute.setDataType(Types.VARCHAR);
          break;
        case DECIMAL:
          attribute.setDataType(Types.DECIMAL);
          break;
        case TIMESTAMP:
          attribute.setDataType(Types.TIMESTAMP);
          break;
        case CHAR:
          attribute.setDataType(Types.CHAR);
          break;
        default:
          errorCode = ErrorCodes.ATT_INVALID_DATATYPE;
          additionalInfo.append("value=" + dataType);
          throw new BusinessObjectException();
      }
      if (isBounded)
        attribute.setBoundedValues(values);
      // As a new attribute of the GUI, it keeps its values in the customer attribute table.
      AttributeRow row = attribute.getAttributeRow();
      row.setExtTable("CUST_ATTRIBUTES");
      row.setExtTableValueField("ATTRIBUTE_VALUE");
      row.setExtTableJoinField("CUSTOMER_ID");
      row.setExtCustJoinField("CUSTOMER_ID");
      row.setExtTableAttrField("ATTRIBUTE_ID");
      row.setExtTableAttrValue(Long.toString(attribute.getID()));
      // Nothing is persisted until update(), so every validation failure above leaves the store
      // unchanged.
      attribute.update();
      return attribute.getID();
    }
    catch(Exception e)
    {
      // The underlying message is appended after the context, e.g. "value='' ; msg".
      if (e.getMessage() != null)
        additionalInfo.append(" ; " + e.getMessage());
      // Since we are using web service API throw a java runtime exception (SOAPFaultException).
      // The API client app should be able to catch the fault and look at it to find out what the fault is
      throw raiseSOAPException(e, errorCode, additionalInfo.toString());
    }
  }

  /**
   * Update an attribute
   * @param   attributeId The attribute ID to be updated
   * @param   attributeName The name of the attribute
   * @param   attributeType The datatype of the attribute: 1=varchar, 2=decimal, 3=timestamp, 4=char
   * @param   boundedInd 'Y' indicates bounded attribute
   * @param   boundedValues Delimited list of values of the bounded attribute.
   * @param   delimiter The delimiter to be used other than default
   * @return  Updated attribute ID
   * @exception RemoteException
   */
  public long updateAttribute(long attributeId,
                              String attributeName,
                              String attributeType,
                              String boundedInd,
                              String boundedValues,
                              String delimiter)
    throws RemoteException
  {
    // Initialize things
    int errorCode = ErrorCodes.UNKNOWN_EXCEPTION;
    StringBuffer additionalInfo = new StringBuffer("attribute id=" + attributeId);
    Attribute attribute = null;
    VArray values = null;

    try
    {
      // The same validation as createAttribute, except that "Y"/"y" are compared exactly rather
      // than ignoring case.
      String name = WSUtils.getValidString(attributeName, "Attribute name", -1, false);;
      int dataType = WSUtils.getNumericAsInteger(attributeType, "Attribute datatype");
      boundedInd = WSUtils.getValidString(boundedInd, "Bounded indicator", 1, true);		

      boolean isBounded;
      if ( (boundedInd != null) && ( ("Y".equals(boundedInd)) || ("y".equals(boundedInd)) ) )
      {
        isBounded = true;
        if ( (boundedValues != null) && (!boundedValues.equals("")) )
        {
          String[] tokens = WSUtils.tokenizeData(boundedValues, delimiter, "Bounded values for Attribute " + name);
          values = new VArray(tokens);
        }
        else
        {
          errorCode = ErrorCodes.ATT_INVALID_BOUNDVALUE;
          additionalInfo.append("value='" + boundedValues + "'");
          throw new BusinessObjectException();
        }
      }
      else 
        isBounded = false;

      DataRow row = AttributeTable.getInstance().getRow(attributeId);
      // IDs below 1 are refused as nonexistent even when a row is found.
      if ( (row == null) || (attributeId < 1) )
      {
        errorCode = ErrorCodes.ATT_DOES_NOT_EXIST;
        throw new BusinessObjectException();
      }
        
      attribute = new Attribute((AttributeRow)row);
	    
      try
      {
        attribute.setName(name);
      }
      catch(BusinessObjectException boe)
      {
        errorCode = ErrorCodes.ATT_DUPLICATE_NAME;
        additionalInfo.append(" ; name=" + name);
        throw new BusinessObjectException();
      }
          
      // Only row-per-attribute attributes may change datatype; for the others the datatype is
      // compared and must match the stored one.
      if (attribute.isRowPerAttribute())
      {
        switch(dataType)
        {
          case VARCHAR:
            attribute.setDataType(Types.VARCHAR);
            break;
          case DECIMAL:
            attribute.setDataType(Types.DECIMAL);
            break;
          case TIMESTAMP:
            attribute.setDataType(Types.TIMESTAMP);
            break;
          case CHAR:
            attribute.setDataType(Types.CHAR);
            break;
          default:
            errorCode = ErrorCodes.ATT_INVALID_DATATYPE;
            additionalInfo.append(" ; value=" + dataType);
            throw new BusinessObjectException();
        }
      }
      else
      {
        // Make sure that the datatype has not changed.
        int attType = attribute.getDataType();
        // A stored type outside the four mapped ones passes this check with any requested code.
        if ( (attType == Types.VARCHAR && dataType != VARCHAR) ||
             (attType == Types.DECIMAL && dataType != DECIMAL) ||
             (attType == Types.TIMESTAMP && dataType != TIMESTAMP) ||
             (attType == Types.CHAR && dataType != CHAR) )
        {
          errorCode = ErrorCodes.ATT_CANNOT_CHANGE_DATATYPE;
          additionalInfo.append("; old datatype=" + attType + ":new datatype=" + dataType);
          throw new BusinessObjectException();
        }
      }

      // An unbounded request clears any stored bounded values.
      if (isBounded)
        attribute.setBoundedValues(values);
      else
        attribute.setNonBoundedValues();
      attribute.update();
      // Returns the id that was passed in, not one read back from the attribute.
      return attributeId;
    }
    catch(Exception e)
    {
      if (e.getMessage() != null)
        additionalInfo.append(" ; " + e.getMessage());
      // Since we are using web service API throw a java runtime exception (SOAPFaultException).
      // The API client app should be able to catch the fault and look at it to find out what the fault is
      throw raiseSOAPException(e, errorCode, additionalInfo.toString());
    }
  }

  /**
   * <p>Deletes an attribute</p>
   * @param   attributeId The attribute ID specifying the attribute to be deleted
   * @return  The attribute ID
   * @exception RemoteException
   */
  public long deleteAttribute(long attributeId)
    throws RemoteException
  {
    int errorCode = ErrorCodes.UNKNOWN_EXCEPTION;
    StringBuffer additionalInfo = new StringBuffer("attribute id=" + attributeId);
    Attribute attribute = null;

    try
    {
      DataRow row = AttributeTable.getInstance().getRow(attributeId);
      if (row == null)
      {
        errorCode = ErrorCodes.ATT_DOES_NOT_EXIST;
        throw new BusinessObjectException();
      }
      attribute = new Attribute((AttributeRow)row);

      // An attribute that canDelete refuses, or whose ID is below 1 (as update refuses), stays.
      if ( (!attribute.canDelete()) || (attributeId < 1) )
      {
        errorCode = ErrorCodes.ATT_CANNOT_DELETE;
        throw new BusinessObjectException();
      }
      attribute.delete();
      return attributeId;
    }
    catch(Exception e)
    {
      if (e.getMessage() != null)
        additionalInfo.append(" ; " + e.getMessage());
      // Since we are using web service API throw a java runtime exception (SOAPFaultException).
      // The API client app should be able to catch the fault and look at it to find out what the fault is
      throw raiseSOAPException(e, errorCode, additionalInfo.toString());
    }

  }

  /**
   * Declared to return the exception so callers can write "throw raiseSOAPException(...)"; in fact
   * it always throws itself.
   */
  private SOAPFaultException raiseSOAPException(Exception e, int code, String additionalInfo)
  {
    Detail detail = null;
    // When the detail cannot be created it stays null and the fault is still raised without one.
    try
    {
      SOAPFactory soapFactory = SOAPFactory.newInstance();
      detail = soapFactory.createDetail();
    }
    catch (SOAPException soapexception)
    {
        // ignore
    }

    QName faultCode;
    SOAPFaultException ex;
    String faultString = ErrorCodes.getInstance().getErrorDescription(code);
    // A code with no description falls back to UNKNOWN_EXCEPTION, and the raw exception message is
    // added to the text.
    if (faultString == null)
    {
      code = ErrorCodes.UNKNOWN_EXCEPTION;
      faultString = ErrorCodes.getInstance().getErrorDescription(ErrorCodes.UNKNOWN_EXCEPTION) + " :" + e.getMessage();
    }

    faultString += ((additionalInfo != null) ? " {" + additionalInfo + "} " : "");
    // The fault code QName's local part is the decimal error code, e.g. "1".
    faultCode = new QName("" + code);
    ex = new SOAPFaultException(faultCode, faultString, null, detail);
    throw ex;
  }

  public AttributeBean getAttributeById(long attributeId)
    throws RemoteException
  {
    int errorCode = ErrorCodes.UNKNOWN_EXCEPTION;
    StringBuffer additionalInfo = new StringBuffer("attribute id=" + attributeId);
    Attribute attribute = null;
    AttributeBean bean = new AttributeBean();

    try
    {
      DataRow row = AttributeTable.getInstance().getRow(attributeId);
      if (row == null)
      {
        errorCode = ErrorCodes.ATT_DOES_NOT_EXIST;
        throw new BusinessObjectException();
      }
      attribute = new Attribute((AttributeRow)row);

      bean.setAttributeId("" + attribute.getID());
      bean.setName(attribute.getName());
      // Reverse of the write mapping; any other SQL type is returned as its raw java.sql.Types
      // number.
      switch(attribute.getDataType())
      {
        case Types.VARCHAR :
          bean.setType("1");
          break;
        case Types.DECIMAL:
          bean.setType("2");
          break;
        case Types.TIMESTAMP:
          bean.setType("3");
          break;
        case Types.CHAR:
          bean.setType("4");
          break;
        default:
          bean.setType("" + attribute.getDataType());
          break;
      }

      bean.setBounded(attribute.isBounded() ? "Y" : "N");
      if (attribute.isBounded())
      {
        VArray boundedValues = attribute.getBoundedValues() ;
        bean.setValue(convertToArray(boundedValues));
      }
      else
      {
        // Unbounded attributes return an empty array, while bounded attributes with no values get
        // null from convertToArray.
        bean.setValue(new String[0]);
      }
      return bean;
    }
    catch(Exception e)
    {
        if (e.getMessage() != null)
            additionalInfo.append(" ; " + e.getMessage());
        throw raiseSOAPException(e, errorCode, additionalInfo.toString());
    }
  }

  public AttributeBean getAttributeByName(String name)
    throws RemoteException
  {
    int errorCode = ErrorCodes.UNKNOWN_EXCEPTION;
    StringBuffer additionalInfo = new StringBuffer("attribute name=" + name);
    Attribute attribute = null;
    AttributeBean bean = new AttributeBean();

    try
    {
      // The lookup is scoped to the "Default" company resolved in the constructor.
      DataRow row = AttributeTable.getInstance().getRowByName(name, defaultCompany);
      if (row == null)
      {
        errorCode = ErrorCodes.ATT_DOES_NOT_EXIST;
        throw new BusinessObjectException();
      }
      attribute = new Attribute((AttributeRow)row);

      bean.setAttributeId("" + attribute.getID());
      bean.setName(attribute.getName());
      switch(attribute.getDataType())
      {
        case Types.VARCHAR :
          bean.setType("1");
          break;
        case Types.DECIMAL:
          bean.setType("2");
          break;
        case Types.TIMESTAMP:
          bean.setType("3");
          break;
        case Types.CHAR:
          bean.setType("4");
          break;
        default:
          bean.setType("" + attribute.getDataType());
          break;
      }

      bean.setBounded(attribute.isBounded() ? "Y" : "N");
      if (attribute.isBounded())
      {
        VArray boundedValues = attribute.getBoundedValues() ;
        bean.setValue(convertToArray(boundedValues));
      }
      else
      {
        bean.setValue(new String[0]);
      }
      return bean;
    }
    catch(Exception e)
    {
      if (e.getMessage() != null)
        additionalInfo.append(" ; " + e.getMessage());
      throw raiseSOAPException(e, errorCode, additionalInfo.toString());
    }
  }

  /**
   * Returns null, not an empty array, when there are no values; elements are cast to String.
   */
  private String[] convertToArray(VArray boundedValues)
  {
    if (boundedValues.size() == 0)
      return null;

    String[] values = new String[boundedValues.size()];
    for (int i = 0; i < boundedValues.size(); i++)
      values[i] = (String)boundedValues.elementAt(i);

    return values;
  }
}
